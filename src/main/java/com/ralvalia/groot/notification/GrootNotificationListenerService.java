/*
 * Receives notifications posted on the device, pulls out their title, text and sub text, lets
 * AppNotificationManager decide whether each should be forwarded, and if so hands the details to
 * onAppMessage on the global worker handler. When the listener is disconnected it asks the system
 * to rebind it on API 24 and above; removals are ignored.
 */
package com.ralvalia.groot.notification;

import android.app.Notification;
import android.content.ComponentName;
import android.os.Build;
import android.os.Bundle;
import android.service.notification.NotificationListenerService;
import android.service.notification.StatusBarNotification;

import com.ralvalia.groot.device.notification.AppNotificationManager;
import com.ralvalia.groot.lib.common.handler.GlobalHandler;
import com.ralvalia.groot.lib.log.Logger;

import java.util.Objects;

public class GrootNotificationListenerService extends NotificationListenerService {

    @Override
    public void onListenerConnected() {
        super.onListenerConnected();
        Logger.logInfo("groot-noti", "GrootNotificationListenerService.onListenerConnected");
    }

    @Override
    public void onListenerDisconnected() {
        super.onListenerDisconnected();
        Logger.logInfo("groot-noti", "GrootNotificationListenerService.onListenerDisconnected");
        // requestRebind exists only from API 24, so older systems get no automatic rebind.
        if (Build.VERSION.SDK_INT >= 24) {
            NotificationListenerService.requestRebind(new ComponentName(getApplicationContext(), this.getClass()));
        }
    }

    @Override
    public void onNotificationPosted(final StatusBarNotification statusBarNotification) {
        super.onNotificationPosted(statusBarNotification);

        final String packageName = statusBarNotification.getPackageName();

        Notification androidNotification = statusBarNotification.getNotification();
        Bundle extras = androidNotification.extras;
        // Without extras there is no title or text to forward, so the notification is dropped.
        if (extras == null) {
            Logger.logError("groot-noti", "notification.extras is null and return");
            return;
        }
        final CharSequence titleCS = extras.getCharSequence(Notification.EXTRA_TITLE);
        final CharSequence textCS = extras.getCharSequence(Notification.EXTRA_TEXT);
        final CharSequence subTextCS;
        // For this one package the sub text is filled from EXTRA_TEXT, so text and sub text carry
        // the same value.
        if (packageName.equals("com.twitter.android")) {
            subTextCS = extras.getCharSequence(Notification.EXTRA_TEXT);
        } else {
            subTextCS = extras.getCharSequence(Notification.EXTRA_SUB_TEXT);
        }

        // Missing fields become empty strings so the filter and the later toString() calls never
        // see null; a notification with only a title is checked and forwarded as that title plus
        // two empty strings.
        final CharSequence titleFinal = titleCS == null ? "" : titleCS;
        final CharSequence textFinal = textCS == null ? "" : textCS;
        final CharSequence subTextFinal = subTextCS == null ? "" : subTextCS;
        if (!AppNotificationManager.getInstance().shouldPostNotification(statusBarNotification, titleFinal, textFinal, subTextFinal)) {
            return;
        }

        final long when = androidNotification.when;
        final String groupKey = androidNotification.getGroup();
        final boolean msgCategory;
        // Notification.category is only read from API 21; earlier systems always report a
        // non-message notification.
        if (Build.VERSION.SDK_INT >= 21) {
            msgCategory = Objects.equals(androidNotification.category, Notification.CATEGORY_MESSAGE);
        } else {
            msgCategory = false;
        }

        // Everything the task needs is captured in final locals first, so forwarding runs on the
        // worker thread instead of this callback.
        GlobalHandler.getGlobalWorkerHandler().post(new Runnable() {
            @Override
            public void run() {
                AppNotificationManager.getInstance().onAppMessage(packageName, titleFinal.toString(), textFinal.toString(), subTextFinal.toString(), when, groupKey, msgCategory);
            }
        });
    }

    @Override
    public void onNotificationRemoved(StatusBarNotification notification) {
    }
}
