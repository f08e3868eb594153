/*
 * Receives incoming SMS broadcasts, joins the message parts from one sender into a single body and
 * passes sender and body to AppNotificationManager as an "sms" notification. The parsing runs on
 * the global worker handler rather than in onReceive itself, and any exception there is logged
 * instead of thrown.
 */
package com.ralvalia.groot.device.notification.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.provider.Telephony;
import android.telephony.SmsMessage;
import android.text.TextUtils;

import com.ralvalia.groot.device.notification.AppNotificationManager;
import com.ralvalia.groot.lib.common.handler.GlobalHandler;
import com.ralvalia.groot.lib.common.util.StringFormat;
import com.ralvalia.groot.lib.log.Logger;

import java.util.Objects;

public class SmsListener extends BroadcastReceiver {


    @Override
    public void onReceive(Context context, final Intent intent) {

        if (Telephony.Sms.Intents.SMS_RECEIVED_ACTION.equals(intent.getAction())) {
            // The intent is read later on the worker thread, which is why it is declared final;
            // onReceive returns without waiting for this work.
            GlobalHandler.getGlobalWorkerHandler().post(new Runnable() {
                @Override
                public void run() {
                    String from = null;
                    try {
                        StringBuilder body = new StringBuilder();
                        // Only concatenate the parts that come from the first sender
                        for (SmsMessage message : Telephony.Sms.Intents.getMessagesFromIntent(intent)) {
                            // Once a sender is known, the first part from another address ends the
                            // loop, so parts from A, A, B give a body of the two A parts only;
                            // while the sender is still empty, the next part's address is taken
                            // instead.
                            if (!TextUtils.isEmpty(from) && !Objects.equals(from, message.getDisplayOriginatingAddress())) {
                                break;
                            }
                            from = TextUtils.isEmpty(from) ?
                                    message.getDisplayOriginatingAddress() : from;
                            body.append(message.getDisplayMessageBody());
                        }
                        // No notification is sent when no part carried a sender address, which
                        // includes an intent with no parts at all.
                        if (!TextUtils.isEmpty(from)) {
                            Logger.logInfo("groot-noti",
                                    "SmsListener.onReceive from：" + from + " content:" + StringFormat.toUnicode(body.toString()));
                            AppNotificationManager.getInstance().onSms(from, body.toString(), "sms");
                        }
                    } catch (Exception e) {
                        Logger.logError("groot-noti", "SmsListener.onReceive exception:" + e);
                    }
                }
            });
        }
    }
}
