/*
 * Base fragment for password login: it checks the typed account name, password and optional
 * captcha, then passes a password login to LoginUIController and handles each result it reports,
 * such as success, failure, a captcha request, a notification request or a second login step. The
 * public view fields are read here but never assigned in this class, so a subclass must set them
 * before the views are used. State passes between attempts through mCaptchaUrlPath and mIck: a
 * captcha download fills them and the next login sends them. After a login succeeds or needs
 * another step, the account name, region and phone number are written to a private preferences
 * file, and onViewCreated reads the name back. An SMS receiver is registered in onResume and
 * removed in onPause, but only during the setup guide, and onDestroy cancels the login controller
 * and any unfinished captcha download.
 */
package com.xiaomi.passport.ui;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.SharedPreferences.Editor;
import android.graphics.Bitmap;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.Pair;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.xiaomi.accountsdk.account.data.AccountInfo;
import com.xiaomi.accountsdk.account.data.MetaLoginData;
import com.xiaomi.accountsdk.account.data.PasswordLoginParams;
import com.xiaomi.accountsdk.account.data.Step2LoginParams;
import com.xiaomi.accountsdk.utils.AccountLog;
import com.xiaomi.passport.R;
import com.xiaomi.passport.data.AppConfigure;
import com.xiaomi.passport.task.DownloadCaptchaTask;
import com.xiaomi.passport.utils.AccountSmsVerifyCodeReceiver;
import com.xiaomi.passport.utils.PassportStatHelper;
import com.xiaomi.passport.utils.SysHelper;
import com.xiaomi.passport.utils.XiaomiPassportExecutor;
import com.xiaomi.passport.v2.ui.PhoneTicketLoginFragment;
import com.xiaomi.passport.v2.utils.LoginUIController;
import com.xiaomi.passport.widget.PassportSmsVerifyCodeMessageListener;

public abstract class PasswordLoginBaseFragment extends BaseFragment
        implements View.OnClickListener {
    private static final String TAG = "LoginBaseFragment";

    /**
     * Name of the private preferences file for the last login. saveLastLoginAccountName writes the
     * three keys below and the getLastLogin methods read them.
     */
    private static final String PREF_NAME = "passport_login_account";
    private static final String PREF_LAST_LOGIN_ACCOUNT_NAME_KEY = "last_login_account_name";
    private static final String PREF_LAST_LOGIN_PHONE_NUM_KEY = "last_login_phone_num";
    private static final String PREF_LAST_LOGIN_COUNTRY_ISO_KEY = "last_login_country_iso";

    public static final int REQUEST_CODE_FOREIGN_LOGIN = 0x1000;
    public static final int REQUEST_DO_FORGOT_PASSWORD_IDENTITY = 0x100;
    public static final int REQUEST_FOR_REGISTER_ACTIVITY = 0x10;

    public PassportGroupEditText mAccountNameView;
    public PassportGroupEditText mAccountPwdView;
    public ImageView mShowPwdImageView;
    /**
     * Starts false and is flipped by each click on mShowPwdImageView before being passed to
     * updateShowPasswordState.
     */
    public boolean mShowPassword;

    public TextView mLoginPromptView;
    public TextView mForgotPasswordView;

    private View mShowPwdImgArea;
    public TextView mRegionIsoView;
    public EditText mPhoneAccountNameView;
    public View mPhoneAccountNameAreaView;

    public View mCaptchaLayoutView;
    public EditText mCaptchaCodeView;
    public ImageView mCaptchaIckView;
    /**
     * Last non-empty captcha URL, kept so that tapping the captcha image can download a fresh
     * image from the same address.
     */
    public String mCaptchaUrlPath;
    /**
     * Value that came with the most recent captcha image, sent as captIck together with the typed
     * code on the next login.
     */
    public String mIck;
    /**
     * Read from the arguments in onCreate and attached to every PasswordLoginParams built here. It
     * stays null when there are no arguments.
     */
    public String mTicketToken;

    public Button mLoginButton;

    /**
     * Holds the latest captcha download, so that downloadCaptchaCode can skip while one is running
     * and onDestroy can cancel it.
     */
    private DownloadCaptchaTask mDownloadCaptchaTask;

    /**
     * Non-null only between onResume and onPause, and only while mOnSetupGuide is true.
     */
    private AccountSmsVerifyCodeReceiver mSmsReceiver;

    /**
     * Chooses between the web dialog and GetBackPasswordExecutor when forgot-password is clicked.
     * It is read from the arguments only when auto-login is off, so during auto-login it stays
     * false.
     */
    private boolean mFindPasswordOnPc;

    /**
     * Created in onCreate and cleared in onDestroy. loginByPassword uses it without a null check,
     * so a login must start between those two calls.
     */
    private LoginUIController mLoginUIController;

    private boolean mAutoLogin = false;

    /**
     * Switches the forgot-password and show-password views as the password text changes.
     */
    public final TextWatcher mTextWatcher = new TextWatcher() {
        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {
        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
        }

        @Override
        public void afterTextChanged(Editable s) {
            // Reads the password field instead of s; the text is the same because this watcher is
            // attached only to mAccountPwdView.
            updatePwdTextChangedViewStats(TextUtils.isEmpty(mAccountPwdView.getText().toString()));
        }
    };

    /**
     * Logs in with the credentials passed in from a successful registration. It first removes the
     * three auto-login keys from the arguments Bundle, so a fragment recreated with the same
     * Bundle reads extra_auto_login as false and does not log in again. It runs from onCreate,
     * before any view exists.
     */
    private void autoLoginForRegisterSuccess() {
        statPasswordLoginCountEvent("visit_login_page_from_reg_success");
        Bundle arguments = getArguments();
        String accountName = arguments.getString("extra_auto_login_name");
        String accountPwd = arguments.getString("extra_auto_login_pwd");
        arguments.remove("extra_auto_login");
        arguments.remove("extra_auto_login_name");
        arguments.remove("extra_auto_login_pwd");
        loginByPassword(accountName, accountPwd, null, null, mServiceId);
    }

    @Override
    public int getActionBarTitle() {
        return R.string.passport_login_title;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Must be created before autoLoginForRegisterSuccess below, which logs in through this
        // controller.
        mLoginUIController = new LoginUIController(getActivity());
        Bundle arguments = getArguments();
        if (arguments != null) {
            mTicketToken = arguments.getString("extra_ticket_token");
            mAutoLogin = arguments.getBoolean("extra_auto_login", false);
            if (mAutoLogin) {
                autoLoginForRegisterSuccess();
            } else {
                mFindPasswordOnPc = arguments.getBoolean("extra_find_pwd_on_pc", false);
            }
        }
    }

    @Override
    public void onDestroy() {
        // Cancels the controller and any unfinished captcha download, so their callbacks cannot
        // reach a destroyed fragment.
        GetBackPasswordExecutor.stopIfNeeded();
        if (mLoginUIController != null) {
            mLoginUIController.cancel();
            mLoginUIController = null;
        }
        if (null != mDownloadCaptchaTask &&
                mDownloadCaptchaTask.getStatus() != AsyncTask.Status.FINISHED) {
            mDownloadCaptchaTask.cancel(true);
            mDownloadCaptchaTask = null;
        }
        super.onDestroy();
    }

    @Override
    public void onPause() {
        super.onPause();
        if (mSmsReceiver != null) {
            getActivity().unregisterReceiver(mSmsReceiver);
            mSmsReceiver = null;
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // Listens for incoming SMS only in the setup guide; onPause always removes the receiver
        // again.
        if (mOnSetupGuide) {
            IntentFilter filter = new IntentFilter("android.provider.Telephony.SMS_RECEIVED");
            mSmsReceiver = new AccountSmsVerifyCodeReceiver(
                    new PassportSmsVerifyCodeMessageListener(getActivity()));
            getActivity().registerReceiver(mSmsReceiver, filter);
        }
    }

    /**
     * Restores the account name of the last login.
     */
    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Prefills the last account name and puts the cursor after it: for "abc" the selection is
        // 3.
        String accountName = getLastLoginAccountName();
        if (!TextUtils.isEmpty(accountName)) {
            if (mAccountNameView != null) {
                mAccountNameView.setText(accountName);
                mAccountNameView.setSelection(accountName.length());
            }
        }
        updateAppConfig();
        mShowPwdImgArea = view.findViewById(R.id.show_password_img_area);
        /**
         * In setup guide, follow the password text to switch the password views.
         */
        if (mOnSetupGuide && mAccountPwdView != null && mShowPwdImgArea != null) {
            // Starts in the empty-password state, so forgot-password is shown and the
            // show-password area is hidden until text is typed.
            updatePwdTextChangedViewStats(true);
            mAccountPwdView.addTextChangedListener(mTextWatcher);
        }
    }

    /**
     * Handles clicks on the login views.
     */
    @Override
    public void onClick(View v) {
        if (v == mShowPwdImageView) {
            mShowPassword = !mShowPassword;
            updateShowPasswordState(mShowPassword);
        } else if (v == mLoginButton) {
            statClickLoginBtnCount();
            checkLoginParamsAndStartLogin();
        } else if (v == mForgotPasswordView) {
            statPasswordLoginCountEvent("click_forgot_password_btn");
            // mFindPasswordOnPc, taken from the arguments, decides whether the user is sent to the
            // web dialog or into the in-app recovery flow.
            if (mFindPasswordOnPc) {
                showFindPasswordOnWebDialog();
            } else {
                GetBackPasswordExecutor.execute(getActivity());
            }
        } else if (v == mCaptchaIckView) {
            // Tapping the captcha image downloads a new one from the saved URL, and
            // applyCaptchaUrl also clears the typed code.
            applyCaptchaUrl(mCaptchaUrlPath);
        }
    }

    public void checkLoginParamsAndStartLogin() {
        final String username = mAccountNameView.getText().toString();
        final String pwd = mAccountPwdView.getText().toString();
        // The captcha code is null while its field is hidden. In that case loginByPassword sends a
        // null captCode but still sends the current mIck.
        final String captchaCode = (mCaptchaCodeView.getVisibility() == View.VISIBLE ? mCaptchaCodeView.getText().toString() : null);

        if (TextUtils.isEmpty(username)) {
            mAccountNameView.setError(getString(R.string.passport_error_empty_username));
            return;
        }
        if (TextUtils.isEmpty(pwd)) {
            mAccountPwdView.setError(getString(R.string.passport_error_empty_pwd));
            return;
        }
        // A visible captcha layout needs a non-empty code. A hidden code field gives null here,
        // which also stops the login.
        if (mCaptchaLayoutView.getVisibility() == View.VISIBLE && TextUtils.isEmpty(captchaCode)) {
            mCaptchaCodeView.setError(getString(R.string.passport_error_empty_captcha_code));
            return;
        }
        // The login runs inside the Runnable given to blockingForCheckFindDevice. The text values
        // are captured now, but mIck is read only when the Runnable runs.
        blockingForCheckFindDevice(new Runnable() {
            @Override
            public void run() {
                loginByPassword(username, pwd, captchaCode, mIck, mServiceId);
            }
        });
    }

    /**
     * Each key is written only when its source is non-null, so a key whose view or region is
     * missing keeps its earlier value. apply() writes to storage in the background.
     */
    private void saveLastLoginAccountName() {
        Activity activity = getActivity();
        SharedPreferences sp = activity.getSharedPreferences(PREF_NAME, Activity.MODE_PRIVATE);
        Editor edit = sp.edit();
        if (mAccountNameView != null) {
            edit.putString(PREF_LAST_LOGIN_ACCOUNT_NAME_KEY, mAccountNameView.getText().toString());
        }
        if (mLocaleRegion != null) {
            edit.putString(PREF_LAST_LOGIN_COUNTRY_ISO_KEY, mLocaleRegion);
        }
        if (mPhoneAccountNameView != null) {
            edit.putString(PREF_LAST_LOGIN_PHONE_NUM_KEY, mPhoneAccountNameView.getText().toString());
        }
        edit.apply();
    }

    /**
     * Returns null if no login was ever saved. getActivity() must be non-null here, so the
     * fragment must be attached.
     */
    public String getLastLoginAccountName() {
        Activity activity = getActivity();
        SharedPreferences sp = activity.getSharedPreferences(PREF_NAME, Activity.MODE_PRIVATE);
        return sp.getString(PREF_LAST_LOGIN_ACCOUNT_NAME_KEY, null);
    }

    public String getLastLoginCountryISO() {
        Activity activity = getActivity();
        SharedPreferences sp = activity.getSharedPreferences(PREF_NAME, Activity.MODE_PRIVATE);
        return sp.getString(PREF_LAST_LOGIN_COUNTRY_ISO_KEY, null);
    }

    public String getLastLoginPhoneNum() {
        Activity activity = getActivity();
        SharedPreferences sp = activity.getSharedPreferences(PREF_NAME, Activity.MODE_PRIVATE);
        return sp.getString(PREF_LAST_LOGIN_PHONE_NUM_KEY, null);
    }

    /**
     * Clears the typed code in both cases. An empty or null URL hides the captcha area and leaves
     * mCaptchaUrlPath unchanged. A non-empty URL is saved, its download is started, and the area
     * is shown.
     */
    public void applyCaptchaUrl(String captchaUrlPath) {
        mCaptchaCodeView.setText(null);
        if (TextUtils.isEmpty(captchaUrlPath)) {
            mCaptchaLayoutView.setVisibility(View.GONE);
        } else {
            mCaptchaUrlPath = captchaUrlPath;
            downloadCaptchaCode(mCaptchaUrlPath);
            mCaptchaLayoutView.setVisibility(View.VISIBLE);
        }
    }

    public void downloadCaptchaCode(String captchaUrlPath) {
        // Only a RUNNING task blocks a new download; a PENDING or FINISHED task is replaced by a
        // new one.
        if (mDownloadCaptchaTask != null &&
                mDownloadCaptchaTask.getStatus() == AsyncTask.Status.RUNNING) {
            AccountLog.i(TAG, "download captcha task is running");
            return;
        }
        mDownloadCaptchaTask = new DownloadCaptchaTask.Builder()
                .setCaptchaUrlPath(captchaUrlPath)
                .setOnPostExecuteRunnable(new DownloadCaptchaTask.OnPostExecuteRunnable() {
                    @Override
                    public void run(Pair<Bitmap, String> captchaIck) {
                        // A null result leaves the previous image and mIck as they were.
                        if (captchaIck != null) {
                            mCaptchaIckView.setImageBitmap(captchaIck.first);
                            mIck = captchaIck.second;
                        }
                    }
                }).build();
        // Runs on the shared passport executor rather than the AsyncTask default.
        mDownloadCaptchaTask.executeOnExecutor(XiaomiPassportExecutor.getSingleton());
    }

    /**
     * Sends one password login through the controller. Every callback below checks
     * checkAttachedActivityAlive before touching the UI, but the statistics calls placed before
     * that check are recorded even when the activity is gone.
     */
    public void loginByPassword(String userId, String password, String captCode, String captIck, String serviceId) {
        PasswordLoginParams params = new PasswordLoginParams.Builder()
                .setUserId(userId)
                .setCaptCode(captCode)
                .setCaptIck(captIck)
                .setPassword(password)
                .setServiceId(serviceId)
                .setTicketToken(mTicketToken)
                .build();
        mLoginUIController.loginByPassword(params, new LoginUIController.PasswordLoginCallback() {
            @Override
            public void onLoginSuccess(AccountInfo accountInfo) {
                statPasswordLoginSuccessCount();
                if (!checkAttachedActivityAlive()) {
                    AccountLog.d(TAG, "attached activity is not alive");
                    return;
                }
                // The account name is saved only after the host has handled success.
                PasswordLoginBaseFragment.this.onLoginSuccess(accountInfo, true);
                // 登陆成功
                saveLastLoginAccountName();
            }

            @Override
            public void onLoginFailed(int reason) {
                if (!checkAttachedActivityAlive()) {
                    AccountLog.d(TAG, "attached activity is not alive");
                    return;
                }
                // A user without a password gets a dialog offering phone-code login. Any other
                // reason is a string resource id shown as the message text.
                if (reason == R.string.passport_error_no_password_user) {
                    showNoPwdUserDialog();
                } else {
                    showDetailMsgDialog(R.string.passport_login_failed, reason);
                }
            }

            @Override
            public void onNeedCaptchaCode(String captchaUrl) {
                if (!checkAttachedActivityAlive()) {
                    AccountLog.d(TAG, "attached activity is not alive");
                    return;
                }
                // If the captcha area was already visible, the server asking again means the typed
                // code was rejected, so an error is shown before the new image is loaded.
                if (mCaptchaLayoutView.getVisibility() == View.VISIBLE) {
                    showDetailMsgDialog(R.string.passport_login_failed, R.string.passport_wrong_captcha);
                }
                applyCaptchaUrl(captchaUrl);
            }

            @Override
            public void onNeedNotification(String statusCode, String notificationAuthUrl) {
                statPasswordLoginCountEvent("need_notification");
                if (!checkAttachedActivityAlive()) {
                    AccountLog.d(TAG, "attached activity is not alive");
                    return;
                }
                // The account name is saved here too, so it is prefilled when the login screen is
                // shown again.
                startNotificationActivityForResult(notificationAuthUrl, statusCode, true);
                saveLastLoginAccountName();
            }

            @Override
            public void onLoginByStep2(Step2LoginParams step2LoginParams) {
                statPasswordLoginCountEvent("need_step2");
                if (!checkAttachedActivityAlive()) {
                    AccountLog.d(TAG, "attached activity is not alive");
                    return;
                }
                gotoLoginStep2(step2LoginParams.userId, step2LoginParams.serviceId,
                        step2LoginParams.metaLoginData, step2LoginParams.step1Token);
                saveLastLoginAccountName();
            }
        });
    }

    public void gotoLoginStep2(String userId, final String serviceId, MetaLoginData metaLoginData,
            String step1Token) {
        statPasswordLoginCountEvent("need_step2");
        // Passes the sign, qs and callback values from metaLoginData, together with the step-1
        // token, to the step-2 input fragment.
        LoginStep2InputFragment step2InputFragment = LoginStep2InputFragment.getLoginStep2InputFragment(userId,
                serviceId, metaLoginData.sign, metaLoginData.qs, metaLoginData.callback, step1Token,
                mOnLoginInterface, mOnSetupGuide);

        // Replaces the fragment in the container that holds this fragment's view, so getView()
        // must be non-null here.
        SysHelper.replaceToFragment(getActivity(), step2InputFragment, false, ((ViewGroup) getView()
                .getParent())
                .getId());
    }

    private void showFindPasswordOnWebDialog() {
        SimpleDialogFragment forgotPwdOnWebDialog = new SimpleDialogFragment.AlertDialogFragmentBuilder(1)
                .setTitle(getString(R.string.passport_forget_password))
                .setMessage(getString(R.string.passport_find_password_on_web_msg))
                .create();
        // The negative button only closes the dialog, because its listener is null. The positive
        // button finishes with RESULT_OK, which skips the login.
        forgotPwdOnWebDialog.setNegativeButton(R.string.passport_relogin, null);
        forgotPwdOnWebDialog.setPositiveButton(R.string.passport_skip_login, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                finishOnResult(Activity.RESULT_OK);
            }

        });
        forgotPwdOnWebDialog.showAllowingStateLoss(getFragmentManager(), "FindPassword");
    }

    private void showNoPwdUserDialog() {
        SimpleDialogFragment noPwdUserDialog = new SimpleDialogFragment.AlertDialogFragmentBuilder(1)
                .setTitle(getString(R.string.passport_login_failed))
                .setMessage(getString(R.string.passport_error_no_password_user))
                .create();
        // The positive button opens phone-code login, passing this fragment's arguments and
        // mOnLoginInterface.
        noPwdUserDialog.setPositiveButton(R.string.passport_phone_ticket_login, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                BaseFragment ticketLoginFragment = PhoneTicketLoginFragment.newInstance(getArguments());
                ticketLoginFragment.setOnLoginInterface(mOnLoginInterface);
                SysHelper.replaceToFragment(getActivity(), ticketLoginFragment, false);
            }
        });
        noPwdUserDialog.setNegativeButton(android.R.string.cancel, null);
        // Shown through the activity's fragment manager, whereas showFindPasswordOnWebDialog uses
        // getFragmentManager().
        noPwdUserDialog.showAllowingStateLoss(getActivity().getFragmentManager(), "no password user");
    }

    public void updateShowPasswordState(boolean isShow) {
        // Passes the password field, its toggle icon, the resources and the setup-guide flag to
        // SysHelper.
        SysHelper.updateShowPasswordState(mAccountPwdView, mShowPwdImageView, isShow, getResources(), mOnSetupGuide);
    }

    public void updateAppConfig() {
        // Applies app configuration to the prompt text, the forgot-password link and the login
        // button.
        setupTextViewByAppConfig(mLoginPromptView, AppConfigure.ConfigureId.LOGIN_PROMPT, true);
        setupTextViewByAppConfig(mForgotPasswordView, AppConfigure.ConfigureId.FORGOT_PASSWORD, true);
        setupTextViewByAppConfig(mLoginButton, AppConfigure.ConfigureId.LOGIN_BUTTON, true);
    }

    /**
     * Shows the forgot-password view while the password is empty, the show-password view otherwise.
     *
     * @param isEmpty The text of password is empty or not.
     */
    private void updatePwdTextChangedViewStats(boolean isEmpty) {
        // Neither view is null-checked here. Both callers sit behind onViewCreated's check on
        // mAccountPwdView and mShowPwdImgArea, but mForgotPasswordView must also be set.
        mForgotPasswordView.setVisibility(isEmpty ? View.VISIBLE : View.GONE);
        mShowPwdImgArea.setVisibility(isEmpty ? View.GONE : View.VISIBLE);
    }

    public void statPasswordLoginCountEvent(final String event) {
        // Each event is tagged with the setup-guide flag and the caller package name.
        PassportStatHelper.statPasswordLoginCountEvent(event, mOnSetupGuide, mCallerPackageName);
    }

    public void statClickLoginBtnCount() {
        // One login click is counted under both the password-login and the add-account statistics.
        statPasswordLoginCountEvent("click_login_btn");
        statAddAccountCountEvent("click_login_btn");
    }

    public void statPasswordLoginSuccessCount() {
        statPasswordLoginCountEvent("login_success");
    }

    @Override
    public void statProvisionClickSkipLoginBtn() {
        // The base statistics are recorded first, then this fragment's own password-login event.
        super.statProvisionClickSkipLoginBtn();
        statPasswordLoginCountEvent("provision_click_skip_login_btn");
    }

    @Override
    public void statProvisionClickConfirmSkipLoginBtn() {
        super.statProvisionClickConfirmSkipLoginBtn();
        statPasswordLoginCountEvent("provision_click_confirm_skip_login_btn");
    }
}
