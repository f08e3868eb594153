/*
 * Relays events from a phone-or-email input view to a ForgotVertifyAccountFragment: every text
 * change goes, with the held fragment, to that class's static forwardAccountText.
 */
package app.ui.listeners;

import android.text.Editable;
import android.view.View;

import com.ralvalia.groot.user.ui.fragment.ForgotVertifyAccountFragment;
import com.ralvalia.groot.user.widgets.RyPhoneAndEmailInputView;
import com.ralvalia.groot.user.widgets.RyFocusHelper;

public final class ForgotPhoneEmailListener implements RyPhoneAndEmailInputView.Listener {
    /**
     * Fixed at construction, so each callback targets the same fragment.
     */
    public final ForgotVertifyAccountFragment fragment;

    public ForgotPhoneEmailListener(ForgotVertifyAccountFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public final void onInputChanged(Editable editable) {
        // The Editable is handed over exactly as received.
        ForgotVertifyAccountFragment.forwardAccountText(fragment, editable);
    }

    // Uses the listener's default focus handling.
    @Override
    public void onFocusChanged(View view, boolean hasFocus) {
        RyFocusHelper.onFocusChanged(this, view, hasFocus);
    }
}
