/*
 * Wraps one single-line text field typed for email input, takes its hint from the layout's
 * android:hint, and passes each finished edit to the Listener if one is set. getCommonText reads
 * the current text and setValue replaces it. Because setValue goes through the same field, its
 * change also reaches the Listener.
 */
package com.ralvalia.groot.user.widgets;

import android.content.Context;
import android.content.res.TypedArray;
import android.text.Editable;
import android.text.InputType;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.widget.EditText;
import android.widget.LinearLayout;

/**
 * Input for an account name (phone number or email) on the sign-in and bind screens: one text
 * field whose edits go to the Listener.
 */
public class RyAccountInputView extends LinearLayout {

    public final EditText editText;
    public Listener listener;

    public RyAccountInputView(Context context) {
        this(context, null);
    }

    public RyAccountInputView(Context context, AttributeSet attrs) {
        super(context, attrs);
        editText = new EditText(context);
        editText.setSingleLine(true);
        editText.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_EMAIL_ADDRESS);
        // the layout names the field with android:hint
        TypedArray attributes = context.obtainStyledAttributes(attrs, new int[]{android.R.attr.hint});
        editText.setHint(attributes.getText(0));
        // The attribute array is released right after the hint is read and must not be used
        // afterwards.
        attributes.recycle();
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
                // With no listener set, edits are only kept in the field.
                if (listener != null) {
                    listener.afterTextChanged(s);
                }
            }
        });
    }

    public String getCommonText() {
        return editText.getText().toString();
    }

    public void setValue(String value) {
        // This fires the text watcher, so a listener hears the change just like a typed one.
        editText.setText(value);
    }

    public void setListener(Listener listener) {
        this.listener = listener;
    }

    public interface Listener {
        void afterTextChanged(Editable s);
    }
}
