package com.ralvalia.groot.user.model.entity;

import android.text.Editable;
import android.text.TextWatcher;

/**
 * A TextWatcher whose callers only override afterTextChanged; the other two callbacks do nothing.
 */
public class SimpleTextWatcher implements TextWatcher {

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {
    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
    }

    @Override
    public void afterTextChanged(Editable s) {
    }
}
