/*
 * Forwards every input change from the verification code widget to LoginAccountActivity's static
 * onVerifiCodeChanged, together with the activity given to the constructor.
 */
package com.ralvalia.groot.user.ui;

import android.text.Editable;

import com.ralvalia.groot.base.ui.widgets.VerifiCodeInputView;

public final class VerifiCodeListener implements VerifiCodeInputView.Listener {

    public final LoginAccountActivity activity;

    public VerifiCodeListener(LoginAccountActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void onInputChanged(Editable editable) {
        LoginAccountActivity.onVerifiCodeChanged(activity, editable);
    }
}
