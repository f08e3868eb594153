/*
 * Relays events from a verification-code input view to a ForgotVertifyAccountFragment: every text
 * change goes, with the held fragment, to that class's static forwardVerifyCodeText.
 */
package app.ui.listeners;

import android.text.Editable;
import android.view.View;

import com.ralvalia.groot.base.ui.widgets.VerifiCodeInputView;
import com.ralvalia.groot.base.ui.widgets.FocusHelper;
import com.ralvalia.groot.user.ui.fragment.ForgotVertifyAccountFragment;

public final class ForgotVerifyCodeListener implements VerifiCodeInputView.Listener {
    /**
     * Fixed at construction, so each callback targets the same fragment.
     */
    public final ForgotVertifyAccountFragment fragment;

    public ForgotVerifyCodeListener(ForgotVertifyAccountFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public final void onInputChanged(Editable editable) {
        // The Editable is handed over exactly as received.
        ForgotVertifyAccountFragment.forwardVerifyCodeText(fragment, editable);
    }

    // Uses the listener's default focus handling.
    @Override
    public void onFocusChanged(View view, boolean hasFocus) {
        FocusHelper.onFocusChanged(this, view, hasFocus);
    }
}
