/*
 * Pairs a single-line password field, whose hint comes from the layout's android:hint, with a
 * ToggleButton: checked shows the text, unchecked masks it. Each finished edit and each focus
 * change of the field is passed to the Listener if one is set. The view calls the Listener's
 * onTextChanged, which by default forwards to afterTextChanged, so a caller may implement either
 * one.
 */
package com.ralvalia.groot.user.widgets;

import android.content.Context;
import android.content.res.TypedArray;
import android.text.Editable;
import android.text.InputType;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ToggleButton;

/**
 * Password input: a masked text field and a toggle that shows or hides the password. Edits and
 * focus changes go to the Listener.
 */
public class RyPasswdInputView extends LinearLayout {

    public final EditText editText;
    public final ToggleButton visibilityToggle;
    public Listener listener;

    public RyPasswdInputView(Context context) {
        this(context, null);
    }

    public RyPasswdInputView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(HORIZONTAL);
        editText = new EditText(context);
        editText.setSingleLine(true);
        editText.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
        // the layout names the field with android:hint
        TypedArray attributes = context.obtainStyledAttributes(attrs, new int[]{android.R.attr.hint});
        editText.setHint(attributes.getText(0));
        // Released right after the hint is read; the array must not be used afterwards.
        attributes.recycle();
        // Zero width with weight 1 lets the field take all the width the toggle leaves.
        addView(editText, new LayoutParams(0, LayoutParams.WRAP_CONTENT, 1f));
        visibilityToggle = new ToggleButton(context);
        addView(visibilityToggle, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
        visibilityToggle.setOnCheckedChangeListener((button, checked) -> {
            // Changing the input type can move the cursor, so its position is saved first.
            int selection = editText.getSelectionStart();
            editText.setInputType(checked
                    ? InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD
                    : InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
            // Restores the cursor. getSelectionStart gives -1 when the field has no selection, and
            // that becomes 0 here.
            editText.setSelection(Math.max(selection, 0));
        });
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
                    // This calls onTextChanged, not afterTextChanged. An override of onTextChanged
                    // that doesn't call the default keeps the edit from reaching afterTextChanged.
                    listener.onTextChanged(s);
                }
            }
        });
        editText.setOnFocusChangeListener((v, hasFocus) -> {
            if (listener != null) {
                // Without a listener, focus changes only affect the field itself.
                listener.onFocusChange(v, hasFocus);
            }
        });
    }

    public String getCommonText() {
        return editText.getText().toString();
    }

    public void setValue(String value) {
        // This fires the text watcher, so the listener hears the change too.
        editText.setText(value);
    }

    public void setListener(Listener listener) {
        this.listener = listener;
    }

    /**
     * Callers override afterTextChanged or onTextChanged (both receive each edit) and may override
     * onFocusChange.
     */
    public interface Listener {
        default void onTextChanged(Editable s) {
            // The default chain that lets callers that only implement afterTextChanged still
            // receive every edit.
            afterTextChanged(s);
        }

        default void afterTextChanged(Editable s) {
        }

        default void onFocusChange(View view, boolean hasFocus) {
        }
    }
}
