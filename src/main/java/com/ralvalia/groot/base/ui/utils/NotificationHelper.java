/*
 * Creates the app's notification channels and builds notifications bound to them. On Android 8.0
 * and later, createNotificationChannels must run before createBuilder, because createBuilder looks
 * up the wrapper's channel and throws if it is absent. Channel ids are the package name plus a
 * suffix. Each content PendingIntent gets its own request code from a shared counter.
 */
package com.ralvalia.groot.base.ui.utils;

import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Build;

import androidx.core.app.NotificationCompat;

import com.ralvalia.groot.base.ui.R;
import com.ralvalia.groot.base.ui.notification.NotificationWrapper;
import com.ralvalia.groot.base.ui.theme.ResourceLoader;
import com.ralvalia.groot.global.AppRuntime;

import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.atomic.AtomicInteger;

public class NotificationHelper {
    /**
     * Starts at 100 and rises by one for each PendingIntent. Each notification therefore gets its
     * own request code, so FLAG_UPDATE_CURRENT does not overwrite the extras of an earlier
     * notification that uses an equal Intent.
     */
    private static final AtomicInteger sRequestCode = new AtomicInteger(100);
    public static NotificationCompat.Builder createBuilder(Context context, NotificationWrapper wrapper, Intent intent) {
        final NotificationCompat.Builder builder;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            // The lookup uses wrapper.getChannelId() exactly as returned, so that value must equal
            // an id that was already created.
            NotificationChannel channel = getNotificationManager(context).getNotificationChannel(wrapper.getChannelId());
            if (channel == null) {
                throw new RuntimeException("init notificationChannel first!");
            }
            builder = new NotificationCompat.Builder(context, channel.getId());
        } else {
            // Channels do not exist below Android 8.0, so the builder is created without one.
            builder = new NotificationCompat.Builder(context);
        }

        // Type 3 notifications cancel themselves when tapped. Type 1 notifications are ongoing, so
        // the user cannot swipe them away. The timestamp is set but not shown.
        builder.setSmallIcon(R.drawable.f).setColor(Color.parseColor("#151515")).setShowWhen(false).setWhen(System.currentTimeMillis()).setAutoCancel(wrapper.getType() == 3).setOngoing(
            wrapper.getType() == 1);

        if (intent != null) {
            PendingIntent contentIntent;
            int requestCode = sRequestCode.getAndIncrement();
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
                // Android 12 起 PendingIntent 需要显式指定可变性
                contentIntent = PendingIntent.getActivity(context, requestCode, intent, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_MUTABLE);
            } else {
                contentIntent = PendingIntent.getActivity(context, requestCode, intent, PendingIntent.FLAG_UPDATE_CURRENT);
            }

            builder.setContentIntent(contentIntent);
        }

        return builder;
    }

    /**
     * 使用包名+channelId 作为区分
     */
    public static String getChannelId(String channelId) {
        // Example: with package com.example.app and suffix ".default", the id is
        // com.example.app.default.
        return AppRuntime.application.getPackageName() + channelId;
    }

    public static android.app.NotificationManager getNotificationManager(Context context) {
        return (android.app.NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
    }

    /**
     * 创建或更新 default、ongoing、sport、important 四个通知渠道
     *
     * @param context
     */
    public static void createNotificationChannels(Context context) {
        // Channels exist only from Android 8.0, so earlier versions have nothing to create.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.O) return;
        // HashMap iteration has no fixed order, so the four channels may be created or updated in
        // any order.
        Map<String, String> notificationChannelInfo = new HashMap<>();
        notificationChannelInfo.put(getChannelId(".default"), ResourceLoader.getString(context, R.string.j));
        notificationChannelInfo.put(getChannelId(".ongoing"), ResourceLoader.getString(context, R.string.l));
        notificationChannelInfo.put(getChannelId(".sport"), ResourceLoader.getString(context, R.string.m));
        notificationChannelInfo.put(getChannelId(".important"), ResourceLoader.getString(context, R.string.k));
        NotificationManager notificationManager = getNotificationManager(context);
        if (notificationManager != null) {
            for (String key : notificationChannelInfo.keySet()) {
                NotificationChannel channel = notificationManager.getNotificationChannel(key);
                // Re-submitting an existing channel updates its name to the current string. Its
                // importance, sound and vibration settings are not changed here.
                if (channel != null) {
                    channel.setName(notificationChannelInfo.get(key));
                    notificationManager.createNotificationChannel(channel);
                } else {
                    //创建通知通道
                    int importance = NotificationManager.IMPORTANCE_DEFAULT;
                    // New channels have no sound, lights or badge. Only the .important channel
                    // gets high importance and vibration.
                    boolean vibration = false;
                    if (android.text.TextUtils.equals(key, getChannelId(".important"))) {
                        //重要通知
                        importance = NotificationManager.IMPORTANCE_HIGH;
                        vibration = true;
                    }
                    channel = new NotificationChannel(key, notificationChannelInfo.get(key), importance);
                    channel.setSound(null, null);
                    channel.enableLights(false);
                    channel.enableVibration(vibration);
                    channel.setShowBadge(false);
                    notificationManager.createNotificationChannel(channel);
                }
            }
        }
    }
}
