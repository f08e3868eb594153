/*
 * Activity that hosts SNSLoginFragment and turns the fragment's login outcomes into this
 * activity's result. onCreate finishes at once if the ParcelableAttackGuardian check on the intent
 * fails, and returns early when finishIfAccountExist reports true; otherwise it adds the fragment,
 * using the launching intent's extras as the fragment's arguments. When LoginActivity, started by
 * SNSManager for bind confirmation, returns RESULT_OK, the activity calls the fragment's
 * confirmBind. The activity later ends through finishOnResult, passing a userId and passToken on
 * success.
 */
package com.xiaomi.passport.sns;

import android.accounts.Account;
import android.app.ActionBar;
import android.app.Fragment;
import android.content.Intent;
import android.os.Bundle;

import com.xiaomi.accounts.AccountAuthenticatorResponse;
import com.xiaomi.accountsdk.account.data.AccountInfo;
import com.xiaomi.accountsdk.utils.ParcelableAttackGuardian;
import com.xiaomi.passport.R;
import com.xiaomi.passport.accountmanager.MiAccountManager;
import com.xiaomi.passport.ui.BaseActivity;
import com.xiaomi.passport.ui.BaseFragment;
import com.xiaomi.passport.ui.LoginActivity;
import com.xiaomi.passport.utils.FriendlyFragmentUtils;
import com.xiaomi.passport.v2.ui.SNSLoginFragment;

public class SNSLoginActivity extends BaseActivity implements BaseFragment.OnLoginBySNSInterface {

    /**
     * The fragment that must receive confirmBind. It is set when a new fragment is created and
     * then replaced by the fragment that is actually attached, if that one is an SNSLoginFragment.
     */
    private SNSLoginFragment mFragment;
    /**
     *  自动使用第三方授权返回的信息登录
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // A failed check ends the activity before any fragment or action bar setup takes place.
        if (!new ParcelableAttackGuardian().safeCheck(this)) {
            finish();
            return;
        }
        if (finishIfAccountExist()) {
            return;
        }
        ActionBar ab = getActionBar();
        if (ab != null) {
            ab.setTitle(R.string.passport_login_title);
        }
        addSNSLoginFragment();

    }

    private void addSNSLoginFragment() {
        Fragment fragment = getSNSLoginFragment();
        // Extras can be null when the activity is started without any, so an empty Bundle is used
        // to give the fragment non-null arguments.
        Bundle args = getIntent().getExtras();
        if (args == null) {
            args = new Bundle();
        }
        fragment.setArguments(args);
        // The fragment that comes back is not necessarily the one just created, so the listener is
        // set on the returned fragment, and mFragment is rebound only when that fragment is an
        // SNSLoginFragment.
        BaseFragment loginFragment = (BaseFragment) FriendlyFragmentUtils.addFragmentIfNonExist(getFragmentManager(), android.R.id.content, fragment);
        loginFragment.setOnLoginBySNSInterface(this);
        if (loginFragment instanceof SNSLoginFragment) {
            mFragment = (SNSLoginFragment) loginFragment;
        }
    }

    private BaseFragment getSNSLoginFragment() {
        // Assigns mFragment as a side effect, so confirmBind has a target even before
        // addSNSLoginFragment rebinds the field.
        mFragment = new SNSLoginFragment();
        return mFragment;
    }

    @Override
    public void onResume() {
        super.onResume();

    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        switch (requestCode) {
            // SNSManager starts LoginActivity with this code when a bind needs confirmation.
            // RESULT_OK hands the work to the fragment's confirmBind, which finishes through
            // onConfirmBindCompleted; any other result cancels the whole SNS login.
            case SNSManager.REQUEST_SNS_LOGIN: {
                if (resultCode == RESULT_OK) {
                    if (mFragment != null) {
                        mFragment.confirmBind();
                    } else {
                        throw new IllegalArgumentException("mFragment is null");
                    }
                } else {
                    finishOnResult(RESULT_CANCELED);
                }
            }
            break;

            // onNeedReLogin starts LoginActivity with this code, and this activity finishes
            // whatever that activity returns.
            case SNSManager.REQUEST_SNS_RELOGIN:
                finish();
                break;
        }
    }

    @Override
    public void onLoginSuccess(AccountInfo accountInfo) {
        // A null accountInfo is treated as a programming error and thrown, not reported as a
        // failed login.
        if (accountInfo == null) {
            throw new IllegalArgumentException("accountInfo is null");
        }
        finishOnResult(RESULT_OK, accountInfo.getUserId(), accountInfo.getPassToken());
    }

    @Override
    public void onLoginFailed() {
        finishOnResult(RESULT_CANCELED);
    }

    @Override
    public void onConfirmBindCompleted() {
        // Takes the first account of type "com.xiaomi" and returns its "extra_user_id" user data
        // and its password as the passToken. When no such account exists, the activity stays open
        // and sets no result.
        MiAccountManager accountManager = MiAccountManager.get(this.getApplicationContext());
        Account[] accounts = accountManager.getAccountsByType("com.xiaomi");
        if (accounts.length > 0) {
            Account account = accounts[0];
            String userId = accountManager.getUserData(account, "extra_user_id");
            String passToken = accountManager.getPassword(account);
            finishOnResult(RESULT_OK, userId, passToken);
        }

    }

    @Override
    public void onNeedReLogin() {
        // Requires the "accountAuthenticatorResponse" extra from the launching intent and throws
        // if it is missing. The same response is passed on so that LoginActivity can complete the
        // authenticator request.
        AccountAuthenticatorResponse response = getIntent().getParcelableExtra("accountAuthenticatorResponse");
        if (response == null) {
            throw new IllegalArgumentException("response is null");
        }
        Intent i = new Intent(this, LoginActivity.class);
        i.putExtra("accountAuthenticatorResponse", response);
        startActivityForResult(i, SNSManager.REQUEST_SNS_RELOGIN);
    }


    @Override
    public void onDestroy() {
        super.onDestroy();
    }

}
