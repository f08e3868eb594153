/*
 * Hosts the account login screen. onCreate picks one login fragment from the intent extras and the
 * default locale, attaches it to the content view, and registers itself as that fragment's login
 * callback. Work that needs the device identifier goes through newLoginRunnableWrapper, and the
 * single stored wrapper also receives permission results, so only the latest request gets them. A
 * successful login sets mLoginSuccess, which stops onResume from checking for an existing account
 * again, and finishes with RESULT_OK carrying the user id and pass token.
 */
package com.xiaomi.passport.ui;

import android.app.ActionBar;
import android.os.Bundle;
import android.os.Looper;
import android.text.TextUtils;

import com.xiaomi.accountsdk.utils.ParcelableAttackGuardian;
import com.xiaomi.passport.Build;
import com.xiaomi.passport.R;
import com.xiaomi.passport.data.SetupData;
import com.xiaomi.passport.task.DownLoadAppConfigRunnable;
import com.xiaomi.passport.utils.DeviceIdRunnableWrapper;
import com.xiaomi.passport.utils.FriendlyFragmentUtils;
import com.xiaomi.passport.utils.SysHelper;
import com.xiaomi.passport.utils.XiaomiPassportExecutor;
import com.xiaomi.passport.v2.ui.GetActivatorPhoneFragment;
import com.xiaomi.passport.v2.ui.PasswordLoginFragment;

import java.util.Locale;

public class LoginActivity extends BaseActivity implements BaseFragment.OnLoginInterface {
    /**
     * Set by onLoginSuccess; once it is true, onResume no longer calls finishIfAccountExist.
     */
    private boolean mLoginSuccess;

    /**
     * Latest wrapper built by newLoginRunnableWrapper. onRequestPermissionsResult forwards to it,
     * so it must stay set while a permission request is pending; onDestroy drops it.
     */
    private DeviceIdRunnableWrapper loginRunnableWrapper;

    private final int REQUEST_CODE_DEVICE_ID_PERMISSION = 1;

    /**
     * Must run on the main thread, which keeps replacement of the shared field on one thread. Each
     * call replaces the previous wrapper, so a permission result for an earlier runnable is no
     * longer delivered to it.
     */
    private DeviceIdRunnableWrapper newLoginRunnableWrapper(Runnable r) {
        if (Looper.getMainLooper() != Looper.myLooper()) {
            throw new IllegalStateException("newLoginRunnableWrapper should only be called from main thread.");
        }

        if (loginRunnableWrapper != null) {
            loginRunnableWrapper = null;
        }

        loginRunnableWrapper = new DeviceIdRunnableWrapper.Builder()
                .requestCode(REQUEST_CODE_DEVICE_ID_PERMISSION)
                .runnable(r)
                .activity(this)
                .build();
        return loginRunnableWrapper;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // If the intent check fails, the activity finishes before any fragment is added.
        if (!new ParcelableAttackGuardian().safeCheck(this)) {
            finish();
            return;
        }
        if (finishIfAccountExist()) {
            return;
        }
        ActionBar actionBar = getActionBar();
        if (actionBar != null) {
            actionBar.setTitle(R.string.passport_login_title);
        }
        addAccountLoginFragment();
        SetupData.setRegAccount(null);
    }

    @Override
    public void onResume() {
        super.onResume();
        // After a successful login the existing-account check is skipped, so the login result is
        // what ends the activity.
        if (!mLoginSuccess && finishIfAccountExist()) {
            return;
        }
        if (!Build.IS_TABLET) {
            SysHelper.setOrientationPortrait(this);
        }
    }

    private void addAccountLoginFragment() {
        // The config download runs through the device-id wrapper, so it starts only after the
        // wrapper's permission handling; the download itself is queued on XiaomiPassportExecutor.
        downLoadAppConfig();

        BaseFragment fragment = getLoginFragment();
        Bundle bundle = getIntent().getExtras();
        if (bundle == null) {
            bundle = new Bundle();
        }
        // The fragment gets the launching intent's extras plus the device locale's country code,
        // for example "CN" under Locale.CHINA.
        bundle.putString("extra_build_region_info", Locale.getDefault().getCountry());
        fragment.setArguments(bundle);
        // The returned fragment may be one already in android.R.id.content, so the callback is set
        // on the returned fragment rather than on the one just built.
        fragment = (BaseFragment) FriendlyFragmentUtils.addFragmentIfNonExist(this.getFragmentManager(), android.R.id.content, fragment);
        fragment.setOnLoginInterface(this);
    }

    private void downLoadAppConfig() {
        onRequestDeviceId(new Runnable() {
            @Override
            public void run() {
                XiaomiPassportExecutor.getSingleton().execute(new DownLoadAppConfigRunnable(getApplication()));
            }
        });
    }

    /**
     * Reads and then removes the extra, so it is true at most once per intent; a later call falls
     * through to the locale choice.
     */
    private boolean isRegisteredButNotRecycledPhoneLogin() {
        boolean registered = getIntent().getBooleanExtra("registered_but_not_recycled_phone", false);
        getIntent().removeExtra("registered_but_not_recycled_phone");
        return registered;
    }

    private boolean isAutoLoginByRegSuccess(){
        boolean autoLogin = getIntent().getBooleanExtra("extra_auto_login", false);
        return autoLogin;
    }

    /**
     * Order matters: the auto-login extra wins, and the registered-not-recycled flag is only read
     * and consumed when auto-login is false. Otherwise a "CN" locale gets
     * GetActivatorPhoneFragment and any other locale gets PhonePasswordLoginFragment.
     */
    private BaseFragment getLoginFragment() {
        BaseFragment fragment;
        if (isAutoLoginByRegSuccess()) {
            fragment = new PasswordLoginFragment();
        } else if (isRegisteredButNotRecycledPhoneLogin()) {
            fragment = new RegisteredNotRecycledPhoneLoginFragment();
        } else {
            String countryCode = Locale.getDefault().getCountry();
            if (TextUtils.equals(countryCode, Locale.CHINA.getCountry())){
                fragment = new GetActivatorPhoneFragment();
            } else {
                fragment = new PhonePasswordLoginFragment();
            }
        }
        return fragment;
    }

    @Override
    public void onLoginSuccess(String userId, String passToken, boolean isPhoneNumber) {
        mLoginSuccess = true;
        processLoginResult(userId, passToken);
    }

    /**
     * Runs the runnable at once on the calling thread; a null runnable is ignored.
     */
    @Override
    public void blockingForCheckFindDevice(Runnable r) {
        if (r != null) {
            r.run();
        }
    }

    public void onRequestDeviceId(Runnable r) {
        newLoginRunnableWrapper(r).run();
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        if (loginRunnableWrapper != null) {
            loginRunnableWrapper.onRequestPermissionsResult(requestCode, permissions, grantResults);
        }
    }

    private void processLoginResult(String userId, String passToken) {
        finishOnResult(RESULT_OK, userId, passToken);
    }

    /**
     * Does nothing, so gotCallBack is never invoked from here.
     */
    @Override
    public void onCheckPhoneIsActivated(BaseFragment.PhoneActivatedResultRunnable gotCallBack) {

    }

    @Override
    public void onDestroy() {
        if (loginRunnableWrapper != null) {
            loginRunnableWrapper = null;
        }
        super.onDestroy();
    }
}
