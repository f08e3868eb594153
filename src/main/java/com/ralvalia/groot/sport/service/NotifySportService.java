/*
 * Shows and removes a custom sport notification and turns a tap on it into navigation to the
 * /sport/map_view route. It is an ARouter provider, and init registers the same object as a
 * broadcast receiver for its own action, so the notification's pending intent comes back to
 * onReceive. Each shown notification gets a new id from a counter and is recorded under the
 * caller's tag, which dismiss and dismissAll use to cancel it. init must run first, because the
 * notification manager, context and package data stay null until then.
 */
package com.ralvalia.groot.sport.service;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ApplicationInfo;
import android.net.Uri;
import android.os.Build;
import android.provider.Settings;
import android.widget.RemoteViews;

import androidx.core.app.NotificationChannelCompat;
import androidx.core.app.NotificationCompat;
import androidx.core.app.NotificationManagerCompat;

import com.alibaba.android.arouter.facade.annotation.Route;
import com.alibaba.android.arouter.facade.template.IProvider;
import com.alibaba.android.arouter.launcher.ARouter;
import com.ralvalia.groot.global.service.sport.INotifySportService;
import com.ralvalia.groot.sport.ui.R;

import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.atomic.AtomicInteger;

@Route(path = "/sport/service/float_map")
public class NotifySportService extends BroadcastReceiver implements IProvider, INotifySportService {

    private final static String channelId = "notify_sport";
    /**
     * The canonical class name serves as the broadcast action, matched both by the filter
     * registered in init and by the click intent built in show.
     */
    private final static String RECEIVER_ACTION = NotifySportService.class.getCanonicalName();

    private ApplicationInfo appInfo;
    private String packageName;
    private Context context;

    /**
     * Starts at 1 and advances on every show that passes the permission check, even when posting
     * then fails, so ids are not reused within this instance.
     */
    private final AtomicInteger ids = new AtomicInteger(1);
    private NotificationManagerCompat notificationManager = null;
    /**
     * Maps each tag to a notification id and holds at most one id per tag, because show dismisses
     * the old one first.
     */
    private final HashMap<String, Integer> notifies = new HashMap<>();

    private void createChannel() {
        // Creates the channel only if it does not exist yet, so settings the user changed on an
        // existing channel are left alone.
        NotificationChannelCompat channelCompat = notificationManager.getNotificationChannelCompat(channelId);
        if (channelCompat == null) {
            NotificationChannelCompat.Builder builder = new NotificationChannelCompat.Builder(channelId, NotificationManagerCompat.IMPORTANCE_MAX);
            builder.setName("运动通知通道");
            builder.setDescription("运动通知通道");
            NotificationChannelCompat channel = builder.build();
            notificationManager.createNotificationChannel(channel);
        }
    }


    public void dismiss(String tag) {
        // Unknown tags are ignored.
        Integer id = notifies.get(tag);
        if (id != null) {
            notificationManager.cancel(id);
            notifies.remove(tag);
        }
    }

    @Override
    public void dismissAll() {
        // Cancels every recorded id and clears the map after the loop, because removing entries
        // inside the loop would throw ConcurrentModificationException.
        for (Map.Entry<String, Integer> entry : notifies.entrySet()) {
            int id = entry.getValue();
            notificationManager.cancel(id);
        }
        notifies.clear();
    }

    public boolean hasPermission() {
        // A channel the user set to no importance counts as denied even when app notifications are
        // on; before the channel exists, only the app-wide switch decides.
        NotificationChannelCompat channelCompat = notificationManager.getNotificationChannelCompat(channelId);
        if (channelCompat != null && channelCompat.getImportance() == NotificationManager.IMPORTANCE_NONE) {
            return false;
        }
        return notificationManager.areNotificationsEnabled();
    }

    @Override
    public void init(Context context) {
        // The context, package name and app info are saved for later notifications and settings
        // intents.
        notificationManager = NotificationManagerCompat.from(context);
        packageName = context.getPackageName();
        appInfo = context.getApplicationInfo();
        this.context = context;
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction(RECEIVER_ACTION);
        context.registerReceiver(this, intentFilter);
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        // Only the action set on the click intent triggers navigation; null or other intents are
        // ignored.
        if (intent == null) return;
        String action = intent.getAction();
        if (RECEIVER_ACTION.equals(action)) {
            openMapViewActivity();
        }
    }

    public void openMapViewActivity() {
        ARouter.getInstance().build("/sport/map_view").navigation();
    }

    public void requestNotificationPermission() {
        try {
            Intent intent = new Intent();
            // On API 26 and up the standard notification settings action and package extra are
            // used; below it the same action string is set literally. The app_package and app_uid
            // extras are added on every version.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                intent.setAction(Settings.ACTION_APP_NOTIFICATION_SETTINGS);
            } else {
                intent.setAction("android.settings.APP_NOTIFICATION_SETTINGS");
            }
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                intent.putExtra(Settings.EXTRA_APP_PACKAGE, packageName);
            }
            intent.putExtra("app_package", packageName);
            intent.putExtra("app_uid", appInfo.uid);
            // FLAG_ACTIVITY_NEW_TASK lets the settings screen start from a context that is not an
            // Activity.
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            context.startActivity(intent);
        } catch (Exception e) {
            // If starting the notification settings screen throws, this falls back to the app
            // details screen for this package.
            Intent intent = new Intent();
            intent.setAction("android.settings.APPLICATION_DETAILS_SETTINGS");
            intent.setData(Uri.fromParts("package", packageName, null));
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            context.startActivity(intent);
        }
    }

    public boolean show(String tag) {
        // Returns false before anything else when notifications are blocked, so the tag keeps
        // whatever id it had.
        if (!hasPermission()) {
            return false;
        }

        createChannel();

        // Any notification already shown under this tag is cancelled first, so a tag maps to one
        // visible notification.
        dismiss(tag);

        Notification notification;
        int id = ids.getAndAdd(1);
        RemoteViews contentView = new RemoteViews(packageName, R.layout.x);
        Intent clickIntent = new Intent();
        clickIntent.setAction(RECEIVER_ACTION);
        // Request code 1 with FLAG_CANCEL_CURRENT means each show cancels the previous pending
        // intent and replaces it, so all notifications share one click broadcast.
        PendingIntent pendingIntent = PendingIntent.getBroadcast(context, 1, clickIntent, PendingIntent.FLAG_CANCEL_CURRENT);
        contentView.setOnClickPendingIntent(R.id.o, pendingIntent);
        NotificationCompat.Builder builder = new NotificationCompat.Builder(context, channelId);
        // The same remote view is used for both the collapsed and the expanded layout.
        builder.setCustomContentView(contentView);
        builder.setCustomBigContentView(contentView);
        builder.setSmallIcon(R.mipmap.a);
        builder.setAutoCancel(true);
        notification = builder.build();

        // The tag is recorded only after notify succeeds; on failure the method returns false and
        // the tag has no entry, since its old one was removed above.
        try {
            notificationManager.notify(id, notification);
            notifies.put(tag, id);
            return true;
        } catch (Exception e) {
            e.printStackTrace();
        }

        return false;
    }

}
