/*
 * Holds one notification slot whose id and channel are fixed by its type, and shows, updates or
 * removes it through NotificationHelper. The first showNotification builds a builder and keeps it;
 * later calls reuse it and post again under the same id, so the shown notification is replaced
 * rather than duplicated. Type 1 is posted as a foreground notification when shown from a Service,
 * and removeNotification undoes that before cancelling.
 */
package com.ralvalia.groot.base.ui.notification;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.Build;

import androidx.core.app.NotificationCompat;

import com.ralvalia.groot.base.ui.utils.NotificationHelper;
import com.ralvalia.groot.global.AppRuntime;
import com.ralvalia.groot.lib.log.Logger;

public class NotificationWrapper {

    public int notificationId;
    public String channelId;//渠道id
    public Intent intent;
    public int type;//区分notification类型：1 ongoing，2 sport，3 important，其他为default

    public NotificationCompat.Builder builder;

    public NotificationWrapper(int type, Intent intent) {
        this.type = type;
        this.intent = intent;
        // Ids are versionCode × 1000 plus a slot per type. With versionCode 25, type 2 gets 25002,
        // and any unknown type, e.g. 7, falls to slot 0 and gets 25000 on the default channel. Two
        // wrappers of the same type therefore share one id.
        if (type == 1) {
            notificationId = AppRuntime.versionCode * 1000 + 1;
            channelId = NotificationHelper.getChannelId(".ongoing");
        } else if (type == 2) {
            notificationId = AppRuntime.versionCode * 1000 + 2;
            channelId = NotificationHelper.getChannelId(".sport");
        } else if (type == 3) {
            notificationId = AppRuntime.versionCode * 1000 + 3;
            channelId = NotificationHelper.getChannelId(".important");
        } else {
            notificationId = AppRuntime.versionCode * 1000 + 0;
            channelId = NotificationHelper.getChannelId(".default");
        }
    }

    /**
     * 获取notification唯一的channelId
     */
    public String getChannelId() {
        return channelId == null ? "" : channelId;//android8.0开始时，必须配置channelId
    }

    public int getNotificationId() {
        return notificationId;
    }

    public int getType() {
        return type;
    }

    public void removeNotification(Context context) {
        Logger.logInfo("NotificationWrapper", "removeNotification NotificationId=" + getNotificationId());
        if (getType() == 1) {
            // stopForeground(true) also removes the foreground notification; below API 24 or
            // outside a Service, only the cancel below runs.
            if (context instanceof Service && Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                ((Service) context).stopForeground(true);
                Logger.logInfo("NotificationWrapper", "stopForeground");
            }
        }
        NotificationHelper.getNotificationManager(context).cancel(getNotificationId());
    }

    public void showNotification(Context context, String title, String content) {
        // Later calls keep the builder's other settings and only swap title and text. For type 1
        // this posts again through notify, because startForeground is called only on the first
        // show.
        if (builder != null) {
            builder.setContentTitle(title);
            builder.setContentText(content);
            NotificationHelper.getNotificationManager(context).notify(getNotificationId(), builder.build());
        } else {
            builder = NotificationHelper.createBuilder(context, this, intent);
            builder.setContentTitle(title);
            builder.setContentText(content);

            if (getType() == 1) {
                if (context instanceof Service) {
                    ((Service) context).startForeground(getNotificationId(), builder.build());
                } else {
                    NotificationHelper.getNotificationManager(context).notify(getNotificationId(), builder.build());
                }
            } else {
                NotificationHelper.getNotificationManager(context).notify(getNotificationId(), builder.build());
            }
        }
    }
}
