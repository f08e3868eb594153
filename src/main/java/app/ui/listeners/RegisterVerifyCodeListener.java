/*
 * Relays events from a verification-code input view to a RegisterCheckFragment: every text change
 * goes, with the held fragment, to that class's static forwardVerifyCodeText.
 */
package app.ui.listeners;

import android.text.Editable;
import android.view.View;

import com.ralvalia.groot.base.ui.widgets.VerifiCodeInputView;
import com.ralvalia.groot.base.ui.widgets.FocusHelper;
import com.ralvalia.groot.user.ui.fragment.RegisterCheckFragment;

public final class RegisterVerifyCodeListener implements VerifiCodeInputView.Listener {
    /**
     * Fixed at construction, so each callback targets the same fragment.
     */
    public final RegisterCheckFragment fragment;

    public RegisterVerifyCodeListener(RegisterCheckFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public final void onInputChanged(Editable editable) {
        // The Editable is handed over exactly as received.
        RegisterCheckFragment.forwardVerifyCodeText(fragment, editable);
    }

    // Uses the listener's default focus handling.
    @Override
    public void onFocusChanged(View view, boolean hasFocus) {
        FocusHelper.onFocusChanged(this, view, hasFocus);
    }
}
