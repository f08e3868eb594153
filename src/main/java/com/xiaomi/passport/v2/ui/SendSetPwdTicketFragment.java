/*
 * Shows the verify-code screen used when setting a password, built with the phone number and the
 * already chosen password as arguments. When a code is requested, it asks the host activity to
 * send a set-password ticket. Once a code is verified, it hands the stored password and the ticket
 * back to the activity. The host activity must implement SetPasswordInterface, because both
 * callbacks cast getActivity() to it.
 */
package com.xiaomi.passport.v2.ui;

import android.os.Bundle;
import android.view.View;

import com.xiaomi.passport.ui.AbstractVerifyCodeFragment;

public class SendSetPwdTicketFragment extends AbstractVerifyCodeFragment {
    private static final String EXTRA_ACCOUNT_PASSWORD = "account_password";

    private static final String TAG = "SendSetPwdTicketFragment";

    public interface SetPasswordInterface {
        void onSetPassword(String password, String ticket);
        void sendSetPasswordTicket(SendSetPwdTicketFragment.OnSetTicketSuccessRunnable onSuccessRunnable);
    }

    public static interface OnSetTicketSuccessRunnable {
        void run(String phoneNum);
    }

    public static SendSetPwdTicketFragment newInstance(String phoneNum, String pwd) {
        Bundle bundle = new Bundle();
        bundle.putString("phone", phoneNum);
        bundle.putString(EXTRA_ACCOUNT_PASSWORD, pwd);
        SendSetPwdTicketFragment fragment = new SendSetPwdTicketFragment();
        fragment.setArguments(bundle);
        return fragment;
    }

    /**
     * The phone number and checkbox state are ignored; only the stored password and the new ticket
     * go to the activity.
     */
    @Override
    public void doAfterGetVerifyCode(String phoneNum, String ticket, boolean checkboxChecked) {
        ((SetPasswordInterface) getActivity()).onSetPassword(getArguments().getString(EXTRA_ACCOUNT_PASSWORD), ticket);
    }

    @Override
    public String getPageName() {
        return TAG;
    }

    /**
     * Passes a null runnable because this screen is already showing, so nothing needs to happen
     * after a resend.
     */
    @Override
    public void sendVerifyCode(String phoneNum) {
        ((SetPasswordInterface) getActivity()).sendSetPasswordTicket(null);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // The trust-device option is hidden because its state is never used here.
        if (mTrustDeviceCheckBox != null)
            mTrustDeviceCheckBox.setVisibility(View.GONE);
    }
}
