/*
 * Builds a compound input row from view_verifi_code_input: a text field, which the comments
 * describe as an email or phone number field, plus a button that requests a verification code.
 * Text and focus changes on the field are passed to one optional Listener. setCodeBtnText restyles
 * the button each time its label changes. It uses the normal look only when the text equals the
 * label captured at construction and the button is enabled. In every other case, such as a
 * countdown, it uses the disabled look.
 */
package com.ralvalia.groot.user.widgets;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Color;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.ralvalia.groot.lib.common.util.EmailUtil;
import com.ralvalia.groot.lib.common.util.PhoneUtil;
import com.ralvalia.groot.user.ui.R;

/**
 * @desc：验证码input输入,通用View
 */
public class VerifiCodeInputView extends LinearLayout {

    public View rootView;

    //  输入的公共EdiText(邮箱或手机号)
    public EditText inputEditText;

    //  获取验证码btn
    public TextView codeButton;

    /**
     * A single callback target that setListener replaces; it may be null, and both forwarding
     * paths check for that.
     */
    public Listener listener;

    /**
     * Captured after inflation, so it holds the button label from the layout; setCodeBtnText
     * compares against it.
     */
    public String initialCodeText;


    public VerifiCodeInputView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public VerifiCodeInputView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        // Inflated without a parent and then attached with explicit match-parent width and
        // wrap-content height.
        View rootView = LayoutInflater.from(getContext()).inflate(R.layout.view_verifi_code_input, null);
        this.rootView = rootView;
        addView(rootView, new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT,
                RelativeLayout.LayoutParams.WRAP_CONTENT));

        inputEditText = rootView.findViewById(R.id.input_edit_text);
        codeButton = rootView.findViewById(R.id.code_button);

        inputEditText.addTextChangedListener(new TextWatcher() {
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            public void afterTextChanged(Editable editable) {
                try {
                    editable.toString();
                } finally {
                    if (listener != null) {
                        // This fires after every edit, including changes made through
                        // setCommonText and setValue, because setText also triggers the watcher.
                        listener.onTextChanged2(editable);
                    }
                }
            }
        });

        inputEditText.setOnFocusChangeListener(new OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if (!hasFocus) {
                    String account = inputEditText.getText().toString();
                    if (PhoneUtil.isPhoneNumber(account)) {

                    } else if (EmailUtil.isEmail(account)) {

                    }
                }
                // The listener is notified on both gaining and losing focus.
                if (listener != null) {
                    listener.onFocusChanged(v, hasFocus);
                }
            }
        });

        initialCodeText = codeButton.getText().toString();
    }

    public TextView getCodeBtn() {
        return codeButton;
    }

    public String getCodeBtnText() {
        return codeButton.getText().toString();
    }

    public String getCommonText() {
        return inputEditText.getText().toString();
    }

    public void setCodeBtnClickListener(OnClickListener listener) {
        codeButton.setOnClickListener(listener);
    }

    /**
     * This method does not change the enabled state, so callers must set it first. Example:
     * showing "59s" gives the disabled style. Restoring the initial label while the button is
     * still disabled also keeps the disabled style. The normal style returns only after the button
     * is enabled again.
     */
    @SuppressLint("UseCompatLoadingForDrawables")
    public void setCodeBtnText(String text) {
        if (text.equals(initialCodeText) && codeButton.isEnabled()) {
            codeButton.setBackground(getResources().getDrawable(R.drawable.code_btn_bg_normal));
            codeButton.setTextColor(Color.parseColor("#33C9FF"));
        } else {
            codeButton.setBackground(getResources().getDrawable(R.drawable.code_btn_bg_disabled));
            codeButton.setTextColor(Color.parseColor("#FFFFFF"));
        }
        codeButton.setText(text);
    }

    public void setCommonText(String string) {
        inputEditText.setText(string);
    }

    public void setListener(Listener listener) {
        this.listener = listener;
    }

    public interface Listener {
        void onTextChanged2(Editable s);

        void onFocusChanged(View v, boolean hasFocus);
    }

    /**
     * Behaves the same as setCommonText but accepts any CharSequence.
     */
    public void setValue(CharSequence oldValue) {
        inputEditText.setText(oldValue);
    }

}
