/*
 * Runs the SMS-code login page, where the user enters a phone number and a verification code.
 * Tapping login or receiving an SMS code calls startLogin. If both inputs are non-empty,
 * startLogin queues a phone-info query behind blockingForCheckFindDevice. The query's callback
 * picks one outcome: log in with the returned ticket token, start registration, ask whether a
 * possibly recycled number belongs to the user, or show an error dialog. The license checkbox
 * enables or disables the three main buttons together.
 */
package com.xiaomi.passport.v2.ui;

import android.content.DialogInterface;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.TextView;

import com.xiaomi.accountsdk.account.data.PhoneTicketLoginParams;
import com.xiaomi.accountsdk.account.data.PhoneTokenRegisterParams;
import com.xiaomi.accountsdk.account.data.QueryPhoneInfoParams;
import com.xiaomi.accountsdk.account.data.RegisterUserInfo;
import com.xiaomi.accountsdk.account.data.SendPhoneTicketParams;
import com.xiaomi.accountsdk.utils.AccountLog;
import com.xiaomi.passport.R;
import com.xiaomi.passport.uicontroller.PhoneLoginController;
import com.xiaomi.passport.utils.PhoneNumUtil;
import com.xiaomi.passport.utils.SysHelper;
import com.xiaomi.passport.v2.manager.ErrorInfo;
import com.xiaomi.passport.v2.utils.UserLicenseUtils;

public class PhoneTicketLoginFragment extends PhoneTicketBaseFragment {

    private static final String TAG = "PhoneTicketLoginFragment";

    /**
     * phone and vCode are captured as finals, so the deferred query uses the values read when
     * login was started, even if the fields change while blockingForCheckFindDevice holds the
     * runnable.
     */
    private void blockingQueryPhoneUserInfo(final String phone, final String vCode) {
        blockingForCheckFindDevice(new Runnable() {
            @Override
            public void run() {
                queryPhoneUserInfo(phone, vCode);
            }
        });
    }

    /**
     * Goes through the same blockingForCheckFindDevice gate as login, so leaving for password
     * login waits on the same check.
     */
    private void blockingSwitchToPasswordLoginFragment() {
        blockingForCheckFindDevice(new Runnable() {
            @Override
            public void run() {
                switchToPasswordLoginFragment();
            }
        });
    }

    /**
     * Opens the base class's confirmation dialog for a number the server marks as possibly
     * recycled. The passport_login_recycle_account_yes button logs in, and the
     * passport_login_recycle_account_no button opens registration. Both branches reuse the ticket
     * token from userInfo, so the SMS code is not checked again.
     */
    private void confirmIsYourAccount(final String phoneNum, final RegisterUserInfo userInfo) {
        confirmIsYourAccount(phoneNum, userInfo, R.string.passport_login_recycle_account_yes,
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        statPhoneTicketEvent("recycled_page_click_login_btn");
                        PhoneTicketLoginParams phoneTicketLoginParams = new PhoneTicketLoginParams.Builder()
                                .phoneTicketToken(phoneNum, userInfo.ticketToken).build();
                        loginByPhone(phoneTicketLoginParams);
                    }
                }, R.string.passport_login_recycle_account_no, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        statPhoneTicketEvent("recycled_page_click_reg_btn");
                        // The current arguments and mOnLoginInterface are handed on, so the
                        // register page keeps this page's setup and login callback.
                        ActivatorPhoneRegisterFragment registerFragment = ActivatorPhoneRegisterFragment.newInputPhoneInstance(phoneNum, userInfo, getArguments(),
                                mOnLoginInterface);
                        SysHelper.replaceToFragment(getActivity(), registerFragment, false);
                    }
                });
    }

    /**
     * The given bundle is set as it is, with no copy and no login interface.
     * PhoneTicketRegisterFragment.newInstance does both.
     */
    public static PhoneTicketLoginFragment newInstance(Bundle arguments) {
        PhoneTicketLoginFragment fragment = new PhoneTicketLoginFragment();
        fragment.setArguments(arguments);
        return fragment;
    }

    private void queryPhoneUserInfo(final String phone, final String vCode) {
        AccountLog.d(TAG, "start to query phone user info");
        // The phone number and the typed SMS code together form the phone ticket that the server
        // checks.
        QueryPhoneInfoParams queryPhoneInfoParams = new QueryPhoneInfoParams.Builder().phoneTicket(phone, vCode).build();
        // Each callback handles one server verdict. The registered-and-not-recycled case logs in,
        // the possibly-recycled case asks the user, and the recycled-or-unregistered case
        // registers. The remaining cases show an error under the login-failed title.
        mLoginUIController.queryPhoneUserInfo(queryPhoneInfoParams, new PhoneLoginController.PhoneUserInfoCallback() {
            @Override
            public void onNotRecycledRegisteredPhone(RegisterUserInfo userInfo) {
                statPhoneTicketEvent("registered_not_recycled_phone");
                AccountLog.d(TAG, "registered but recycled phone, go to login");
                // A registered number that is not recycled logs in straight away with the token
                // the query returned. No dialog is shown.
                PhoneTicketLoginParams phoneTicketLoginParams = new PhoneTicketLoginParams.Builder().phoneTicketToken(phone, userInfo.ticketToken).build();
                loginByPhone(phoneTicketLoginParams);
            }

            @Override
            public void onPhoneNumInvalid() {
                AccountLog.i(TAG, "queryPhoneUserInfo: phone invalid");
                showDetailMsgDialog(R.string.passport_login_failed, ErrorInfo.ERROR_INVALID_PHONE_NUM.errorMessageId);
            }

            @Override
            public void onProbablyRecycleRegisteredPhone(RegisterUserInfo userInfo) {
                statPhoneTicketEvent("registered_possibly_recycled_phone");
                AccountLog.d(TAG, "probably recycled but registered phone");
                // Whether to log in or register is left to the user through the dialog built
                // above.
                confirmIsYourAccount(phone, userInfo);
            }

            @Override
            public void onQueryFailed(PhoneLoginController.ErrorCode errorCode, String errorMsg) {
                AccountLog.i(TAG, "queryPhoneUserInfo:" + errorMsg);
                // The controller's error code is turned into a message resource id by ErrorInfo,
                // so each failure type gets its own text.
                showDetailMsgDialog(R.string.passport_login_failed,
                        ErrorInfo.getMsgIdGivenErrorCode(errorCode));
            }

            @Override
            public void onRecycledOrNotRegisteredPhone(RegisterUserInfo userInfo) {
                statPhoneTicketEvent("not_registered_phone");
                AccountLog.d(TAG, "recycled phone or not registered phone, go to register");
                // For a recycled or unregistered number the ticket token is reused to build
                // register params instead of login params.
                PhoneTokenRegisterParams phoneTokenRegisterParams = new PhoneTokenRegisterParams.Builder()
                        .phoneTicketToken(phone, userInfo.ticketToken).build();
                registerGivenNeedPwdConfigure(userInfo.phone, phoneTokenRegisterParams);
            }

            @Override
            public void onTicketOrTokenInvalid() {
                AccountLog.i(TAG, "queryPhoneUserInfo: ticket invalid");
                // A rejected ticket or token gets its own phone-ticket message rather than the
                // generic mapped error.
                showDetailMsgDialog(R.string.passport_login_failed, ErrorInfo.ERROR_PHONE_TICKET.errorMessageId);
            }
        }, true);
    }

    /**
     * Builds the login code request from the phone number and mServiceId only, with no captcha or
     * region. On success, onVCodeSentSuccess runs from the Runnable.
     */
    private void sendVerifyCode(final String phone) {
        sendPhoneVerifyCode(new SendPhoneTicketParams.Builder()
                        .phone(phone).serviceId(mServiceId).build(), null,
                new Runnable() {
                    @Override
                    public void run() {
                        onVCodeSentSuccess();
                    }
                });
    }

    /**
     * An empty phone number or code ends the flow here, so nothing reaches the server without both
     * values.
     */
    private void startLogin() {
        final String phone = getPhoneNumber();
        if (TextUtils.isEmpty(phone)) {
            return;
        }
        final String vCode = getPhoneVCode();
        if (TextUtils.isEmpty(vCode)) {
            return;
        }
        blockingQueryPhoneUserInfo(phone, vCode);
    }

    /**
     * Left empty because this page's send-code request carries no captcha code.
     */
    @Override
    public void downLoadCaptchaIck() {
    }

    @Override
    public String getPageName() {
        return TAG;
    }

    @Override
    public void onClick(View view) {
        // Views are matched by id. Any id not listed here falls through to the base class handler.
        final int viewId = view.getId();
        if (viewId == R.id.btn_login_or_register) {
            // The login button records both an add-account count event and a phone-ticket event
            // before it starts.
            statAddAccountCountEvent("click_login_btn");
            statPhoneTicketEvent("click_login_btn");
            startLogin();
        } else if (viewId == R.id.entry_to_password_login) {
            statPhoneTicketEvent("click_go_password_login_btn");
            blockingSwitchToPasswordLoginFragment();
        } else if (viewId == R.id.entry_to_quick_register) {
            statPhoneTicketEvent("click_downLink_reg_btn");
            blockingSwitchToInputPhoneRegisterFragment();
        } else if (viewId == R.id.btn_skip_login) {
            blockingSkipLoginDialogForFindDevice();
        } else {
            super.onClick(view);
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Country phone data is loaded with the application context each time the fragment is
        // created.
        PhoneNumUtil.initializeCountryPhoneData(getActivity().getApplicationContext());
        statPhoneTicketEvent("visit_sms_login_page");
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The setup-guide flag chooses between the provision layout and the normal layout.
        final int layoutId = mOnSetupGuide ? R.layout.passport_miui_provision_phone_ticket_login : R.layout.passport_phone_ticket_login;
        View rootView = inflater.inflate(layoutId, container, false);
        TextView skipLogin = (TextView) rootView.findViewById(R.id.btn_skip_login);
        // The skip button is null-checked because the chosen layout may not contain it. When
        // present, it is visible only during the setup guide.
        if (skipLogin != null) {
            skipLogin.setVisibility(mOnSetupGuide ? View.VISIBLE : View.GONE);
            skipLogin.setOnClickListener(this);
        }

        // Both layouts must contain the login, password-entry and register-entry views, because
        // these are used without null checks.
        final Button loginRegBtn = (Button) rootView.findViewById(R.id.btn_login_or_register);
        loginRegBtn.setOnClickListener(this);

        final Button entryLoginBtn = (Button) rootView.findViewById(R.id.entry_to_password_login);
        entryLoginBtn.setOnClickListener(this);

        final TextView entryRegBtn = (TextView) rootView.findViewById(R.id.entry_to_quick_register);
        entryRegBtn.setOnClickListener(this);

        CheckBox checkBox = (CheckBox) rootView.findViewById(R.id.license);
        UserLicenseUtils userLicenseUtils = new UserLicenseUtils();

        // Checking or unchecking the license enables or disables login and both entry links
        // together. The skip button is not affected.
        userLicenseUtils.initLicenseCheckBox(getActivity(), checkBox,
                new CompoundButton.OnCheckedChangeListener() {
                    @Override
                    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                        loginRegBtn.setEnabled(isChecked);
                        entryLoginBtn.setEnabled(isChecked);
                        entryRegBtn.setEnabled(isChecked);
                    }
                });
        return rootView;
    }

    @Override
    public void onReceivedSmsCode(String verifyCode) {
        // The received code is not used directly. startLogin reads the code from the input again.
        startLogin();
    }

    @Override
    public void sendPhoneVCode(String phoneNum, String captchaCode, String captchaIck) {
        // The captcha arguments are ignored because the login code request takes none.
        sendVerifyCode(phoneNum);
    }

    @Override
    public void statProvisionClickConfirmSkipLoginBtn() {
        // The parent's stat is recorded first, then the phone-ticket event for the same click.
        super.statProvisionClickConfirmSkipLoginBtn();
        statPhoneTicketEvent("provision_click_confirm_skip_login_btn");
    }

    @Override
    public void statProvisionClickSkipLoginBtn() {
        super.statProvisionClickSkipLoginBtn();
        statPhoneTicketEvent("provision_click_skip_login_btn");
    }
}
