/*
 * Plain stand-in of the account (sign-in) SDK, which isn't rebuilt: sign-in services get a plain
 * stand-in that lets the app's SDK screens run. Only the members those screens call; network calls
 * go to the app's server setting (Api.buildApiUrl), never a fixed host.
 */
package com.xiaomi.passport.utils;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.provider.Telephony;
import android.telephony.SmsMessage;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

/** Picks the verification code (4 to 8 digits) out of an incoming SMS. */
public class AccountSmsVerifyCodeReceiver extends BroadcastReceiver {
    public interface SmsVerifyCodeMessageListener {
        void onReceived(String sender, String verifyCode);
    }

    private static final Pattern CODE = Pattern.compile("\\b(\\d{4,8})\\b");
    private final SmsVerifyCodeMessageListener listener;

    public AccountSmsVerifyCodeReceiver(SmsVerifyCodeMessageListener listener) {
        this.listener = listener;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        for (SmsMessage message : Telephony.Sms.Intents.getMessagesFromIntent(intent)) {
            Matcher m = CODE.matcher(String.valueOf(message.getMessageBody()));
            if (m.find()) {
                listener.onReceived(message.getOriginatingAddress(), m.group(1));
                return;
            }
        }
    }
}
