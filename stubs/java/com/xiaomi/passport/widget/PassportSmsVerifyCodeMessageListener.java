/*
 * Plain stand-in of the account (sign-in) SDK, which isn't rebuilt: sign-in services get a plain
 * stand-in that lets the app's SDK screens run. Only the members those screens call; network calls
 * go to the app's server setting (Api.buildApiUrl), never a fixed host.
 */
package com.xiaomi.passport.widget;

import android.app.Activity;
import android.app.Fragment;

import com.xiaomi.passport.utils.AccountSmsVerifyCodeReceiver;
import com.xiaomi.passport.v2.ui.PhoneTicketBaseFragment;

/** Hands a received SMS code to the phone-code screen the activity shows. */
public class PassportSmsVerifyCodeMessageListener implements AccountSmsVerifyCodeReceiver.SmsVerifyCodeMessageListener {
    private final Activity activity;

    public PassportSmsVerifyCodeMessageListener(Activity activity) {
        this.activity = activity;
    }

    @Override
    public void onReceived(String sender, String verifyCode) {
        Fragment fragment = activity.getFragmentManager().findFragmentById(android.R.id.content);
        if (fragment instanceof PhoneTicketBaseFragment) {
            ((PhoneTicketBaseFragment) fragment).receiveSmsCode(verifyCode);
        }
    }
}
