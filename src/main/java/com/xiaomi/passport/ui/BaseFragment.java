/*
 * Provides shared behaviour for the passport login and registration fragments. In onCreate it
 * reads caller settings from the fragment arguments, and while resumed it registers itself as the
 * activity's back listener and records page statistics. Login results leave through
 * OnLoginInterface, either directly from an AccountInfo or after a notification activity returns
 * its result. A failed notification result shows a dialog and notifies OnLoginBySNSInterface.
 * Finishing the activity also answers any AccountAuthenticatorResponse carried by its intent.
 * Subclasses supply a page name and may override the action bar title.
 */
package com.xiaomi.passport.ui;

import android.accounts.AccountAuthenticatorResponse;
import android.accounts.AccountManager;
import android.app.ActionBar;
import android.app.Activity;
import android.app.Fragment;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import com.xiaomi.accountsdk.account.data.AccountInfo;
import com.xiaomi.accountsdk.account.data.ExtendedAuthToken;
import com.xiaomi.accountsdk.account.stat.AccountStatInterface;
import com.xiaomi.passport.R;
import com.xiaomi.passport.data.AppConfigure;
import com.xiaomi.passport.utils.AccountHelper;
import com.xiaomi.passport.utils.AuthenticatorUtil;
import com.xiaomi.passport.utils.PassportStatHelper;
import com.xiaomi.passport.utils.SystemBarTintManager;

import java.util.Locale;

public abstract class BaseFragment extends Fragment implements OnBackListener {

    /**
     * Request code that onActivityResult matches to recognise the return from the activity started
     * by startNotificationActivityForResult.
     */
    private static final int REQUEST_NOTIFICATION_LOGIN = 1;

    /**
     * Callbacks supplied by the host; when none is set, login results are dropped and
     * blockingForCheckFindDevice runs its action at once.
     */
    public interface OnLoginInterface {
        void onLoginSuccess(String userId,
                            String token, boolean needGetIcFromNotification);

        void onCheckPhoneIsActivated(PhoneActivatedResultRunnable callback);

        void blockingForCheckFindDevice(Runnable onResolveFinish);
    }

    /**
     * Set from the "service_id" argument, falling back to "passportapi" when that argument is
     * absent or empty.
     */
    public String mServiceId;
    /**
     * True when the arguments set "extra_show_skip_login". It reveals the provision back buttons
     * and is passed to every stat helper and to the notification intent.
     */
    public boolean mOnSetupGuide;
    public OnLoginInterface mOnLoginInterface;
    public String mCallerPackageName;
    public String mLocaleRegion;
    /**
     * Holds needGetIcFromNotification between startNotificationActivityForResult and
     * onActivityResult, so the flag can be handed to onLoginSuccess when the result arrives.
     */
    private boolean mPasswordLoginNotification;
    public OnLoginBySNSInterface mOnLoginBySNSInterface;

    public interface OnLoginBySNSInterface {
        public void onLoginFailed();

        public void onLoginSuccess(AccountInfo accountInfo);

        public void onConfirmBindCompleted();

        public void onNeedReLogin();
    }

    public void setOnLoginBySNSInterface(OnLoginBySNSInterface listener) {
        mOnLoginBySNSInterface = listener;
    }

    public interface PhoneActivatedResultRunnable {
        void run(boolean resume);
    }

    public void setOnLoginInterface(OnLoginInterface listener) {
        mOnLoginInterface = listener;
    }

    /**
     * Joins the service token and security into an ExtendedAuthToken and passes its plain form on;
     * without a listener nothing happens.
     */
    public void onLoginSuccess(AccountInfo accountInfo, boolean needGetIcFromNotification) {
        if (mOnLoginInterface != null) {
            ExtendedAuthToken extendedAuthToken = ExtendedAuthToken.build(accountInfo.getServiceToken(), accountInfo.getSecurity());
            mOnLoginInterface.onLoginSuccess(accountInfo.getUserId(),
                    extendedAuthToken.toPlain(), needGetIcFromNotification);
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        final Bundle args = getArguments();
        if (args != null) {
            mOnSetupGuide = args.getBoolean("extra_show_skip_login", false);
            mCallerPackageName = args.getString("androidPackageName");
            mServiceId = args.getString("service_id");
            // When the key is absent, the region defaults to China's country code.
            mLocaleRegion = args.getString("extra_build_region_info", Locale.CHINA.getCountry());
        }

        // These defaults apply even when there are no arguments. The caller package falls back to
        // the hosting activity's own package name.
        mServiceId = TextUtils.isEmpty(mServiceId) ? "passportapi" : mServiceId;
        mCallerPackageName = !TextUtils.isEmpty(mCallerPackageName) ? mCallerPackageName : getActivity().getPackageName();
    }

    @Override
    public void onResume() {
        super.onResume();
        // Registration here pairs with the removal in onPause, so back presses reach this fragment
        // only while it is resumed.
        if (getActivity() instanceof OnBackNotifier) {
            ((OnBackNotifier) getActivity()).setOnBackListener(this);
        }

        // Starts page timing under the subclass's page name; statPageEnd in onPause closes it.
        AccountStatInterface.getInstance().statPageStart(getActivity(), getPageName());
    }

    public abstract String getPageName();

    @Override
    public void onPause() {
        // Clears the listener only if it is still this fragment, so a fragment that registered
        // later is not unset.
        if (getActivity() instanceof OnBackNotifier && equals(((OnBackNotifier) getActivity()).getOnBackListener())) {
            ((OnBackNotifier) getActivity()).setOnBackListener(null);
        }

        AccountStatInterface.getInstance().statPageEnd();
        super.onPause();
    }

    @Override
    public boolean onBackPressed() {
        // With an empty back stack this fragment is the root, so back cancels the whole flow.
        // Otherwise it returns false and leaves handling to the caller.
        if (getFragmentManager().getBackStackEntryCount() == 0) {
            finishOnResult(Activity.RESULT_CANCELED);
            return true;
        }
        return false;
    }

    public void finishOnResult(int resultCode) {
        Activity activity = getActivity();
        // A detached fragment has no activity, and then no result is reported.
        if (activity == null) {
            return;
        }

        // Answers the AccountManager caller that launched this activity, with a result bundle
        // built from resultCode alone, before the activity's own result is set and it finishes.
        AccountAuthenticatorResponse respone =
                (AccountAuthenticatorResponse) activity.getIntent().getParcelableExtra(AccountManager.KEY_ACCOUNT_AUTHENTICATOR_RESPONSE);
        Bundle result = AccountHelper.getAccountAuthenticatorResponseResult(resultCode, null, null);
        AuthenticatorUtil.handleAccountAuthenticatorResponse(respone, result);

        activity.setResult(resultCode);
        activity.finish();
    }

    public static void setInsets(Activity activity, View view) {
        // Before KitKat no padding is added.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.KITKAT) {
            return;
        }

        SystemBarTintManager systemBarTintManager = new SystemBarTintManager(activity);
        SystemBarTintManager.SystemBarConfig systemBarConfig = systemBarTintManager.getConfig();
        // Adds the system bar's top inset to the existing top padding. For example, a top padding
        // of 16px and an inset of 72px give 88px.
        view.setPadding(
                view.getPaddingLeft(),
                view.getPaddingTop() + systemBarConfig.getPixelInsetTop(true),
                view.getPaddingRight(),
                view.getPaddingBottom());
    }

    public int getActionBarTitle() {
        return R.string.passport_title_reg;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        if (getActivity() instanceof BaseActivity) {
            BaseActivity activity = (BaseActivity) getActivity();
            if (activity.isTranslucentStatusBar()) {
                setInsets(activity, view);
            }
        }

        if (mOnSetupGuide) {

            // The text back button is shown when the default language is Chinese, and the image
            // button otherwise, so at most one of them is visible.
            boolean isLangChina = TextUtils.equals(Locale.getDefault().getLanguage(), Locale.CHINA.getLanguage());

            View btnBack = view.findViewById(R.id.btn_miui_provision_back);
            updateMiuiProvisionBackViews(btnBack, isLangChina);

            View imageBtnBack = view.findViewById(R.id.image_btn_miui_provision_back);
            updateMiuiProvisionBackViews(imageBtnBack, !isLangChina);
        }

        final ActionBar actionBar = getActivity().getActionBar();
        if (actionBar != null) {
            actionBar.setTitle(getActionBarTitle());
        }
    }

    private void updateMiuiProvisionBackViews(View button, boolean isVisible) {
        // findViewById returns null when the layout lacks that id, and then the view is skipped.
        if (button == null) {
            return;
        }

        button.setVisibility(isVisible ? View.VISIBLE : View.GONE);
        button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Routes the button through the activity's back handling, which reaches
                // onBackPressed here via the registered listener.
                getActivity().onBackPressed();
            }
        });
    }

    public void setupTextViewByAppConfig(TextView textView, AppConfigure.ConfigureId id, boolean defValueIfNoConfig) {
        // Does nothing when either the view or the configuration id is null.
        if (textView == null || id == null) {
            return;
        }

        AppConfigure appConfig = AppConfigure.getInstance();
        setupTextView(textView, appConfig.getText(id), appConfig.getDisplay(id, defValueIfNoConfig));
    }

    /**
     * @param text    为空不修改text文字
     */
    public static void setupTextView(TextView textView, String text, boolean display) {
        // Empty text leaves the current text unchanged, but visibility is still applied.
        if (!TextUtils.isEmpty(text)) {
            textView.setText(text);
        }
        textView.setVisibility(display ? View.VISIBLE : View.GONE);
    }

    public boolean getConfigureDisplay(AppConfigure.ConfigureId id, boolean defValueIfNoConfig) {
        return AppConfigure.getInstance().getDisplay(id, defValueIfNoConfig);
    }

    /**
     * 跳转结果在onActivityResult中处理
     */
    public void startNotificationActivityForResult(String notificationUrl, String st,
                                                   boolean needGetIcFromNotification) {
        // Stores the flag before launching, because the result comes back later in
        // onActivityResult.
        statAddAccountCountEvent("need_notification");
        mPasswordLoginNotification = needGetIcFromNotification;

        Intent notificationIntent = AuthenticatorUtil.getNotificationIntent(getActivity(),
                notificationUrl, st, true, null, mOnSetupGuide);
        startActivityForResult(notificationIntent, REQUEST_NOTIFICATION_LOGIN);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (requestCode == REQUEST_NOTIFICATION_LOGIN) {
            // This statistic is recorded on every return with this request code, whether or not
            // the result is OK.
            statAddAccountCountEvent("do_identification_success");

            if (Activity.RESULT_OK == resultCode) {
                // 登录成功，调用onLoginSuccess
                if (mOnLoginInterface != null) {
                    // The result intent may be null, and then both the user id and the token are
                    // passed on as null.
                    String userId = data != null ? data.getStringExtra("extra_user_id") : null;
                    String authtoken = data != null ? data.getStringExtra("extra_authtoken") : null;
                    mOnLoginInterface.onLoginSuccess(userId, authtoken, mPasswordLoginNotification);
                }
            } else {
                // 未成功，需要重新登录
                showDetailMsgDialog(R.string.passport_login_failed, R.string.passport_relogin_notice);
                if (null != mOnLoginBySNSInterface) {
                    mOnLoginBySNSInterface.onNeedReLogin();
                }
            }
        }
    }

    /**
     * Display detail message dialog.
     *
     * @param titleResId   dialog title resId
     * @param messageResId dialog content resId
     */
    public void showDetailMsgDialog(int titleResId, int messageResId) {
        // showAllowingStateLoss lets the dialog appear even after the activity has saved its
        // state.
        SimpleDialogFragment dialogFragment = new SimpleDialogFragment.AlertDialogFragmentBuilder(1)
                .setTitle(getString(titleResId)).setMessage(getString(messageResId)).create();
        dialogFragment.setPositiveButton(android.R.string.ok, null);
        dialogFragment.showAllowingStateLoss(getActivity().getFragmentManager(), "detail message");
    }

    public void statAddAccountCountEvent(String action) {
        PassportStatHelper.statAddAccountCountEvent(action, mOnSetupGuide, mCallerPackageName);
    }

    public void statPhoneRegisterCountEvent(String action, boolean failureWithException) {
        PassportStatHelper.statPhoneRegisterCountEvent(action, failureWithException, mOnSetupGuide, mCallerPackageName);
    }

    public void statEmailRegisterCountEvent(String action) {
        PassportStatHelper.statEmailRegisterCountEvent(action, mOnSetupGuide, mCallerPackageName);
    }

    public void statProvisionClickSkipLoginBtn() {
        statAddAccountCountEvent("provision_click_skip_login_btn");
    }

    public void statProvisionClickConfirmSkipLoginBtn() {
        statAddAccountCountEvent("provision_click_confirm_skip_login_btn");
    }

    private void showMIUIProvisionSkipSignInDialog() {
        SimpleDialogFragment dialogFragment = new SimpleDialogFragment.AlertDialogFragmentBuilder(1)
                .setTitle(getString(R.string.passport_skip_setup_account_title))
                .setMessage(getString(R.string.passport_skip_setup_account_msg))
                .create();

        dialogFragment.setNegativeButton(android.R.string.cancel, null);
        // Confirming the skip finishes the activity with RESULT_OK, so the caller sees a
        // successful result without a login.
        dialogFragment.setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                statProvisionClickConfirmSkipLoginBtn();
                getActivity().setResult(Activity.RESULT_OK);
                getActivity().finish();
            }
        });
        dialogFragment.showAllowingStateLoss(getFragmentManager(), "SkipAlert");
    }

    public void blockingSkipLoginDialogForFindDevice() {
        // The skip click is recorded at once, while the dialog waits until the find-device check
        // resolves.
        statProvisionClickSkipLoginBtn();

        blockingForCheckFindDevice(new Runnable() {
            @Override
            public void run() {
                showMIUIProvisionSkipSignInDialog();
            }
        });
    }

    public void blockingForCheckFindDevice(Runnable action) {
        if (action == null) {
            return;
        }

        // With a host listener, the host decides when the action runs. Otherwise it runs
        // immediately on the calling thread.
        if (mOnLoginInterface != null) {
            mOnLoginInterface.blockingForCheckFindDevice(action);
        } else {
            action.run();
        }
    }

    public boolean checkAttachedActivityAlive() {
        Activity attachedActivity = getActivity();
        // Returns true only when the fragment is attached and its activity is not finishing.
        return attachedActivity != null && !attachedActivity.isFinishing();
    }
}
