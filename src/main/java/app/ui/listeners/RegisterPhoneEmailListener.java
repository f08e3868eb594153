/*
 * Relays events from a phone-or-email input view to a RegisterCheckFragment: every text change
 * goes, with the held fragment, to that class's static forwardAccountText.
 */
package app.ui.listeners;

import android.text.Editable;
import android.view.View;

import com.ralvalia.groot.user.ui.fragment.RegisterCheckFragment;
import com.ralvalia.groot.user.widgets.RyPhoneAndEmailInputView;
import com.ralvalia.groot.user.widgets.RyFocusHelper;

public final class RegisterPhoneEmailListener implements RyPhoneAndEmailInputView.Listener {
    /**
     * Fixed at construction, so each callback targets the same fragment.
     */
    public final RegisterCheckFragment fragment;

    public RegisterPhoneEmailListener(RegisterCheckFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public final void onInputChanged(Editable editable) {
        // The Editable is handed over exactly as received.
        RegisterCheckFragment.forwardAccountText(fragment, editable);
    }

    // Uses the listener's default focus handling.
    @Override
    public void onFocusChanged(View view, boolean hasFocus) {
        RyFocusHelper.onFocusChanged(this, view, hasFocus);
    }
}
