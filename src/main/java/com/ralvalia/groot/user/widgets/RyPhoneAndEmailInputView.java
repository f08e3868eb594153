/*
 * Wraps one single-line text field typed for email input and passes each finished edit and each
 * focus change to the Listener if one is set. The view calls the Listener's onTextChanged, which
 * by default forwards to onInputChanged, so callers may implement either one. Focus changes go to
 * onFocusChanged, whose default hands them on to RyFocusHelper.
 */
package com.ralvalia.groot.user.widgets;

import android.content.Context;
import android.text.Editable;
import android.text.InputType;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.widget.EditText;
import android.widget.LinearLayout;

/**
 * Input for a phone number or an email (register, password reset, new email): one text field whose
 * edits and focus changes go to the Listener.
 */
public class RyPhoneAndEmailInputView extends LinearLayout {

    public final EditText editText;
    public Listener listener;

    public RyPhoneAndEmailInputView(Context context) {
        this(context, null);
    }

    public RyPhoneAndEmailInputView(Context context, AttributeSet attrs) {
        super(context, attrs);
        editText = new EditText(context);
        editText.setSingleLine(true);
        editText.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_EMAIL_ADDRESS);
        addView(editText, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
        editText.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                if (listener != null) {
                    // An override of onTextChanged that skips the default keeps the edit from
                    // reaching onInputChanged.
                    listener.onTextChanged(s);
                }
            }
        });
        editText.setOnFocusChangeListener((v, hasFocus) -> {
            if (listener != null) {
                listener.onFocusChanged(v, hasFocus);
            }
        });
    }

    public String getCommonText() {
        return editText.getText().toString();
    }

    public void setValue(String value) {
        // This goes through the text watcher, so the listener hears the change just like a typed
        // one.
        editText.setText(value);
    }

    public void setListener(Listener listener) {
        this.listener = listener;
    }

    /**
     * Callers override onInputChanged or onTextChanged (both receive each edit) and may override
     * onFocusChanged.
     */
    public interface Listener {
        default void onTextChanged(Editable s) {
            onInputChanged(s);
        }

        default void onInputChanged(Editable s) {
        }

        default void onFocusChanged(android.view.View view, boolean hasFocus) {
            // The shared default in RyFocusHelper has an empty body, so without an override the
            // only focus handling is the view's own.
            RyFocusHelper.onFocusChanged(this, view, hasFocus);
        }
    }
}
