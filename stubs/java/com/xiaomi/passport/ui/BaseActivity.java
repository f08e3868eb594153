/*
 * Plain stand-in of the account (sign-in) SDK, which isn't rebuilt: sign-in services get a plain
 * stand-in that lets the app's SDK screens run. Only the members those screens call; network calls
 * go to the app's server setting (Api.buildApiUrl), never a fixed host.
 */
package com.xiaomi.passport.ui;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.xiaomi.passport.accountmanager.MiAccountManager;
import com.xiaomi.passport.utils.AccountHelper;
import com.xiaomi.passport.utils.AuthenticatorUtil;

/** The SDK screens' activity: back goes to the showing fragment first; results go to the caller. */
public class BaseActivity extends Activity implements OnBackNotifier {
    private OnBackListener onBackListener;

    @Override
    public void setOnBackListener(OnBackListener listener) {
        onBackListener = listener;
    }

    @Override
    public OnBackListener getOnBackListener() {
        return onBackListener;
    }

    @Override
    public void onBackPressed() {
        if (onBackListener == null || !onBackListener.onBackPressed()) {
            super.onBackPressed();
        }
    }

    public boolean isTranslucentStatusBar() {
        return false;
    }

    /** An account is already on the phone: answer with it and close. */
    public boolean finishIfAccountExist() {
        Account account = AccountHelper.getXiaomiAccount(this);
        if (account == null) {
            return false;
        }
        MiAccountManager manager = MiAccountManager.get(this);
        finishOnResult(RESULT_OK, manager.getUserData(account, "extra_user_id"), manager.getPassword(account));
        return true;
    }

    public void finishOnResult(int resultCode) {
        finishOnResult(resultCode, null, null);
    }

    public void finishOnResult(int resultCode, String userId, String passToken) {
        Bundle result = AccountHelper.getAccountAuthenticatorResponseResult(resultCode, null, null);
        if (userId != null) {
            result.putString(AccountManager.KEY_ACCOUNT_NAME, userId);
            result.putString(AccountManager.KEY_ACCOUNT_TYPE, MiAccountManager.ACCOUNT_TYPE);
        }
        android.accounts.AccountAuthenticatorResponse response =
                getIntent().getParcelableExtra(AccountManager.KEY_ACCOUNT_AUTHENTICATOR_RESPONSE);
        AuthenticatorUtil.handleAccountAuthenticatorResponse(response, result);
        setResult(resultCode, new Intent().putExtra("extra_user_id", userId).putExtra("extra_authtoken", passToken));
        finish();
    }
}
