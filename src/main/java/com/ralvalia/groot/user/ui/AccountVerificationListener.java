/*
 * Forwards each input change from the verification code widget to AccountVerificationActivity's
 * static onTextChanged handler, together with the activity given to the constructor.
 */
package com.ralvalia.groot.user.ui;

import android.text.Editable;

import com.ralvalia.groot.base.ui.widgets.VerifiCodeInputView;

public final class AccountVerificationListener implements VerifiCodeInputView.Listener {

    public final AccountVerificationActivity activity;

    public AccountVerificationListener(AccountVerificationActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void onInputChanged(Editable editable) {
        AccountVerificationActivity.onTextChanged(activity, editable);
    }
}
