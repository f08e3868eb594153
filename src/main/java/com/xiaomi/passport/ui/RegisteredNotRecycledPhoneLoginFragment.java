/*
 * Shows the account already tied to a phone number (user ID, name and avatar) and lets the user
 * sign in to it with a password, plus a captcha when one is shown. newInstance packs the user,
 * phone and uplink flag into arguments, onCreate copies them into fields, and onCreateView renders
 * them. The forgot-password path seeds WebView cookies with the user ID and ticket token and opens
 * a reset-password page with request 256. On a complete result it launches the register activity
 * with reset-password extras under request 16. Login validation ends in loginByPassword with the
 * stored user ID, not the phone number.
 */
package com.xiaomi.passport.ui;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.CookieManager;
import android.webkit.CookieSyncManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.xiaomi.accountsdk.account.XMPassport;
import com.xiaomi.accountsdk.account.data.NotificationAuthResult;
import com.xiaomi.accountsdk.account.data.RegisterUserInfo;
import com.xiaomi.passport.R;
import com.xiaomi.passport.utils.AuthenticatorUtil;
import com.xiaomi.passport.utils.SysHelper;

public class RegisteredNotRecycledPhoneLoginFragment extends PasswordLoginBaseFragment {

    private static final String TAG = "RegisteredNotRecycledPhoneLoginFragment";

    private String mPhoneNum;
    private boolean mIsUpLinkReg;
    private String mUserId;
    private String mUserName;

    private boolean mShowPassword = false;

    public RegisteredNotRecycledPhoneLoginFragment() {
    }

    /**
     * Caller args are copied first, so the user, phone and uplink keys written next replace any
     * same-named keys in them; user is dereferenced directly and must not be null.
     */
    public static RegisteredNotRecycledPhoneLoginFragment newInstance(
            String phone, RegisterUserInfo user, boolean upLinkReg, Bundle args,
            BaseFragment.OnLoginInterface onLoginInterface) {
        Bundle fragmentArgs = new Bundle();
        if (args != null) {
            fragmentArgs.putAll(args);
        }
        fragmentArgs.putString("extra_user_id", user.userId);
        fragmentArgs.putString("extra_username", user.userName);
        fragmentArgs.putString("extra_ticket_token", user.ticketToken);
        fragmentArgs.putString("extra_phone", phone);
        fragmentArgs.putBoolean("extra_is_uplink_reg", upLinkReg);
        RegisteredNotRecycledPhoneLoginFragment loginFragment = new RegisteredNotRecycledPhoneLoginFragment();
        loginFragment.setArguments(fragmentArgs);
        loginFragment.setOnLoginInterface(onLoginInterface);
        return loginFragment;
    }

    @Override
    public String getPageName() {
        return "RegisteredNotRecycledPhoneLoginFragment";
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle args = getArguments();
        // Without arguments the fields keep their defaults (null and false), and the summary and
        // title strings are formatted with null.
        if (args != null) {
            mUserId = args.getString("extra_user_id");
            mUserName = args.getString("extra_username");
            mPhoneNum = args.getString("extra_phone");
            mIsUpLinkReg = args.getBoolean("extra_is_uplink_reg");
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        int fragmentLayout = R.layout.passport_registered_not_recycle_phone_login;
        // Setup-guide mode uses its own layout and leaves the password field's style alone;
        // otherwise the field is styled as a single item.
        if (mOnSetupGuide) {
            fragmentLayout = R.layout.passport_miui_provision_registered_not_recycle_phone_login;
        }
        View view = inflater.inflate(fragmentLayout, container, false);

        mLoginButton = (Button) view.findViewById(R.id.btn_login);
        mLoginButton.setOnClickListener(this);
        mForgotPasswordView = (TextView) view.findViewById(R.id.forgot_pwd);
        mForgotPasswordView.setOnClickListener(this);
        mAccountPwdView = (PassportGroupEditText) view.findViewById(R.id.et_account_password);
        if (!mOnSetupGuide) {
            mAccountPwdView.setStyle(PassportGroupEditText.Style.SingleItem);
        }

        mShowPwdImageView = (ImageView) view.findViewById(R.id.show_password_img);
        mShowPwdImageView.setOnClickListener(this);
        // Applies the initial state once the views exist; mShowPassword starts false, so the
        // password begins hidden.
        updateShowPasswordState(mShowPassword);

        mCaptchaCodeView = (EditText) view.findViewById(R.id.et_captcha_code);
        mCaptchaIckView = (ImageView) view.findViewById(R.id.et_captcha_image);
        mCaptchaIckView.setOnClickListener(this);
        mCaptchaLayoutView = view.findViewById(R.id.et_captcha_area);
        final TextView tvPhoneSummary = (TextView) view.findViewById(R.id.phone_summary);
        tvPhoneSummary.setText(getString(R.string.passport_registered_phone_user_ID, mUserId));
        final TextView tvPhoneTitle = (TextView) view.findViewById(R.id.phone_title);
        tvPhoneTitle.setText(getString(R.string.passport_registered_phone_user_name, mUserName));
        ImageView imageView = (ImageView) view.findViewById(R.id.phone_icon);
        // The avatar is looked up by the same user ID that the summary line shows.
        imageView.setImageBitmap(SysHelper.getAvatarBitmap(getActivity(), mUserId));
        return view;
    }

    @Override
    public void statClickLoginBtnCount() {
        super.statClickLoginBtnCount();
        statPasswordLoginCountEvent("login_by_registered_not_recycled_phone");
        statAddAccountCountEvent("login_by_registered_not_recycled_phone");
    }

    @Override
    public void statPasswordLoginSuccessCount() {
        super.statPasswordLoginSuccessCount();
        statPasswordLoginCountEvent("login_success_by_registered_not_recycled_phone");
    }

    /**
     * Builds a cookie string. For example, key "userId" and value "123" give "userId=123; "
     * followed by the domain and root-path attributes. Returns null when either part is null.
     */
    private String getCookie(String key, String value) {
        if (key != null && value != null) {
            return key + "=" + value + "; domain = account.xiaomi.com; path=/";
        }
        return null;
    }

    private void onForgotPassword() {
        // userId ticketToken

        CookieSyncManager.createInstance(getActivity());
        // Every stored WebView cookie is cleared before the two new ones are set, so the reset
        // page starts from just this user ID and ticket token.
        CookieManager cookieManager = CookieManager.getInstance();
        cookieManager.removeAllCookie();
        String domain = XMPassport.URLs.URL_ACCOUNT_BASE;
        String cookieId = getCookie("userId", mUserId);
        String cookieToken = getCookie("ticketToken", mTicketToken);
        cookieManager.setCookie(domain, cookieId);
        cookieManager.setCookie(domain, cookieToken);
        // The sync flushes the cookie changes before the reset page is opened.
        CookieSyncManager.getInstance().sync();

        String url = "https://account.xiaomi.com/pass/auth/resetPassword";
        // The phone number is passed as the user query parameter.
        url += "?user=" + mPhoneNum;

        Intent intent = AuthenticatorUtil.getNotificationIntent(getActivity(), url, mServiceId, false, null, mOnSetupGuide);
        // Request 256 is matched in onActivityResult to pick up the outcome of the reset page.
        startActivityForResult(intent, 256);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Any other request code, including 16 from the reset launch below, only reaches the
        // superclass call.
        if (requestCode == 256 && resultCode == Activity.RESULT_OK) {
            // onSuccess
            NotificationAuthResult authResult = (NotificationAuthResult) data.getParcelableExtra("notification_auth_end");
            if (authResult == null) {
                return;
            }
            String userId = authResult.userId;
            String authResultServiceToken = authResult.serviceToken;
            String pSecurity_ph = authResult.pSecurity_ph;
            String pSecurity_slh = authResult.pSecurity_slh;
            // All four values must be non-empty; a partial result falls through and nothing is
            // launched.
            if (!TextUtils.isEmpty(userId) && !TextUtils.isEmpty(authResultServiceToken) && !TextUtils.isEmpty(pSecurity_ph) && !TextUtils.isEmpty(pSecurity_slh)) {

                Bundle resetPwdArguments = InputRegisterPasswordFragment.getResetPasswordExtras(userId, mTicketToken, authResultServiceToken, pSecurity_ph, pSecurity_slh, getArguments());
                // Setting the package keeps the action inside this app; the extras come from
                // getResetPasswordExtras, which combines the auth result, the ticket token and
                // this fragment's own arguments.
                Intent intent = new Intent("com.xiaomi.account.action.XIAOMI_ACCOUNT_REG");
                intent.putExtras(resetPwdArguments);
                intent.setPackage(getActivity().getPackageName());
                startActivityForResult(intent, 16);
            }
        }
    }

    @Override
    public void checkLoginParamsAndStartLogin() {
        String password = mAccountPwdView.getText().toString();
        // The captcha text is read only while its field is visible; otherwise null is passed to
        // the login call.
        String captchaCode = mCaptchaCodeView.getVisibility() == View.VISIBLE ? mCaptchaCodeView.getText().toString() : null;

        // The empty password is checked first, so when both fields are empty only the password
        // error is shown.
        if (TextUtils.isEmpty(password)) {
            mAccountPwdView.setError(getString(R.string.passport_error_empty_pwd));
            return;
        } else if (mCaptchaLayoutView.getVisibility() == View.VISIBLE && TextUtils.isEmpty(captchaCode)) {
            mCaptchaCodeView.setError(getString(R.string.passport_error_empty_captcha_code));
            return;
        }

        // Signs in with the stored user ID as the account, along with mIck and mServiceId.
        loginByPassword(mUserId, password, captchaCode, mIck, mServiceId);
    }

    @Override
    public void onClick(View v) {
        if (v == mForgotPasswordView) {
            // The click is counted with the uplink flag before the reset flow starts.
            statPhoneRegisterCountEvent("click_forgot_password_btn", mIsUpLinkReg);
            onForgotPassword();
        } else {
            super.onClick(v);
        }
    }
}
