package com.ralvalia.groot.device.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Notification;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.os.Process;
import android.provider.Settings;
import android.provider.Telephony;
import android.service.notification.StatusBarNotification;
import android.telecom.TelecomManager;
import android.telephony.TelephonyManager;
import android.view.View;

import com.ralvalia.groot.base.ui.widgets.FeatureItemSwitch;
import com.ralvalia.groot.device.notification.AppNotificationManager;
import com.ralvalia.groot.lib.common.handler.GlobalHandler;
import com.ralvalia.groot.notification.GrootNotificationListenerService;
import com.ralvalia.groot.notification.PhoneStateListenerService;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowTelecomManager;

import java.io.ByteArrayOutputStream;
import java.util.Collections;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

/**
 * Job 17, from the device tab's notification screen (its settings kept on the server): with SMS
 * on, an SMS the phone receives is shown on the watch; with calls on, a ringing call is shown on
 * the watch, and the watch's reject key ends it on the phone; of an app's notifications, only those
 * of an app turned on that pass the notification filters reach the watch. Among the other apps, one
 * the server does not save is switched back, and one turned on stays on when its row is reused.
 */
@RunWith(RobolectricTestRunner.class)
public class NotificationJobsTest {
    private DeviceRig rig;

    @Before
    public void setUp() throws Exception {
        rig = new DeviceRig();
        rig.bindWatch();
        AppNotificationManager.instance = null;
        CallEnder.ended = 0;
    }

    @After
    public void tearDown() {
        rig.stop();
        AppNotificationManager.instance = null;
    }

    @Test
    public void anSmsIsShownOnTheWatch() {
        shadowOf(rig.app).grantPermissions(Manifest.permission.RECEIVE_SMS, Manifest.permission.READ_SMS,
                Manifest.permission.READ_CONTACTS);
        NotificationActivity screen = openWithNotificationsOn();
        screen.smsSwitch.switchButton.performClick();
        DeviceRig.await(() -> AppNotificationManager.getInstance().isSmsEnabled());
        settle();
        assertTrue(AppNotificationManager.getInstance().isSmsEnabled());

        Intent sms = new Intent(Telephony.Sms.Intents.SMS_RECEIVED_ACTION);
        sms.putExtra("pdus", new Object[]{deliverPdu("8613800000000", "see you at 8")});
        sms.putExtra("format", "3gpp");
        rig.app.sendBroadcast(sms);
        DeviceRig.await(() -> !rig.watch.messages.isEmpty());
        assertEquals(Collections.singletonList("see you at 8"), rig.watch.messages);
    }

    @Test
    @Config(shadows = CallEnder.class)
    public void aRingingCallIsShownOnTheWatchWhichRejectsIt() {
        shadowOf(rig.app).grantPermissions(AppNotificationManager.getInstance().getPhonePermissions());
        NotificationActivity screen = openWithNotificationsOn();
        screen.phoneSwitch.switchButton.performClick();
        DeviceRig.await(() -> AppNotificationManager.getInstance().isPhoneEnabled());
        settle();
        Intent listener = shadowOf(rig.app).getNextStartedService();
        while (!PhoneStateListenerService.class.getName().equals(listener.getComponent().getClassName())) {
            listener = shadowOf(rig.app).getNextStartedService();
        }
        Robolectric.buildService(PhoneStateListenerService.class, listener).create();

        TelephonyManager telephony = (TelephonyManager) rig.app.getSystemService(Context.TELEPHONY_SERVICE);
        shadowOf(telephony).setCallState(TelephonyManager.CALL_STATE_RINGING, "13800000000");
        DeviceRig.await(() -> rig.watch.callAlert);
        assertEquals(Collections.singletonList("13800000000"), rig.watch.messages);
        rig.watch.pressPhoneKey(3);
        DeviceRig.await(() -> CallEnder.ended == 1);
    }

    @Test
    public void anAppsMessagePassesTheFiltersToTheWatch() {
        PackageInfo whatsApp = new PackageInfo();
        whatsApp.packageName = "com.whatsapp";
        whatsApp.applicationInfo = new ApplicationInfo();
        whatsApp.applicationInfo.packageName = "com.whatsapp";
        shadowOf(rig.app.getPackageManager()).installPackage(whatsApp);
        NotificationActivity screen = openWithNotificationsOn();
        // the user turns WhatsApp on in the screen's list of the phone's apps
        DeviceRig.await(() -> screen.installedApps.size() == 2);
        DeviceRig.layOut(screen);
        ((FeatureItemSwitch) screen.appRecyclerView.getChildAt(0).findViewById(R.id.item_view)).switchButton.performClick();
        DeviceRig.await(() -> AppNotificationManager.getInstance().isPackageEnabled("com.whatsapp"));

        GrootNotificationListenerService listener = Robolectric.buildService(GrootNotificationListenerService.class).create().get();
        listener.onNotificationPosted(posted("com.whatsapp", null, false, "no tag"));
        listener.onNotificationPosted(posted("com.whatsapp", "chat", true, "ongoing"));
        listener.onNotificationPosted(posted("org.example.chat", "chat", false, "not turned on"));
        listener.onNotificationPosted(posted("com.whatsapp", "chat", false, "lunch?"));
        DeviceRig.await(() -> !rig.watch.messages.isEmpty());
        settle();
        assertEquals(Collections.singletonList("lunch?"), rig.watch.messages);
        assertEquals(Collections.singletonList(4), rig.watch.messageTypes);
    }

    @Test
    public void anOtherAppTheServerDoesNotSaveIsSwitchedBack() throws Exception {
        NotificationOtherAppActivity other = openOtherApps();
        FeatureItemSwitch row = (FeatureItemSwitch) other.recyclerView.getChildAt(0).findViewById(R.id.itemSwitch);
        String app = other.installedApps.get(0).getAppId();
        // the server declines the setting: the row shows the app off again
        rig.server.route("user/set_notification_setting", c -> false);
        row.switchButton.performClick();
        settle();
        assertFalse(row.isChecked());
        assertFalse(AppNotificationManager.getInstance().isPackageEnabled(app));
    }

    @Test
    public void anOtherAppTurnedOnStaysOnWhenItsRowIsReused() throws Exception {
        NotificationOtherAppActivity other = openOtherApps();
        String app = other.installedApps.get(0).getAppId();
        ((FeatureItemSwitch) other.recyclerView.getChildAt(0).findViewById(R.id.itemSwitch)).switchButton.performClick();
        DeviceRig.await(() -> AppNotificationManager.getInstance().isPackageEnabled(app));
        // the user scrolls down the list: the rows that leave are bound again to apps that are off
        other.recyclerView.scrollBy(0, 5000);
        settle();
        assertTrue(AppNotificationManager.getInstance().isPackageEnabled(app));
    }

    /** Opens the other apps from the notification screen, with a dozen apps on the phone, and shows a few rows of them. */
    private NotificationOtherAppActivity openOtherApps() throws Exception {
        for (int i = 0; i < 12; i++) {
            PackageInfo app = new PackageInfo();
            app.packageName = "org.example.app" + i;
            app.applicationInfo = new ApplicationInfo();
            app.applicationInfo.packageName = app.packageName;
            shadowOf(rig.app.getPackageManager()).installPackage(app);
        }
        NotificationActivity screen = openWithNotificationsOn();
        DeviceRig.await(() -> screen.installedApps.size() == 1);
        DeviceRig.layOut(screen);
        screen.appRecyclerView.getChildAt(0).performClick();
        NotificationOtherAppActivity other = DeviceRig.next(screen, NotificationOtherAppActivity.class).get();
        // the screen reads the phone's apps on the worker thread, then shows them
        CountDownLatch read = new CountDownLatch(1);
        GlobalHandler.getGlobalWorkerHandler().post(read::countDown);
        assertTrue(read.await(10, TimeUnit.SECONDS));
        DeviceRig.idle();
        assertTrue(other.installedApps.size() >= 12);
        other.recyclerView.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(120, View.MeasureSpec.EXACTLY));
        other.recyclerView.layout(0, 0, 1080, 120);
        return other;
    }

    private StatusBarNotification posted(String packageName, String tag, boolean ongoing, String text) {
        Notification notification = new Notification.Builder(rig.app, "chat").setContentTitle("Ann")
                .setContentText(text).setOngoing(ongoing).build();
        return new StatusBarNotification(packageName, packageName, 1, tag, 10100, 0, notification,
                Process.myUserHandle(), null, System.currentTimeMillis());
    }

    /** Opens the notification screen from the device tab once notifications are on for the account. */
    private NotificationActivity openWithNotificationsOn() {
        // the user has granted the app notification access in the system settings
        Settings.Secure.putString(rig.app.getContentResolver(), "enabled_notification_listeners",
                rig.app.getPackageName() + "/" + GrootNotificationListenerService.class.getName());
        NotificationActivity screen = DeviceRig.tap(rig.openDeviceTab(), R.id.resId2131296721, NotificationActivity.class).get();
        // notifications are on for the account: the screen shows them on
        DeviceRig.await(() -> screen.notificationSwitch.isChecked() && AppNotificationManager.getInstance().isNotificationEnable());
        settle(); // the screen saves the switch it has just shown as on
        return screen;
    }

    /** The phone's telecom service, counting the calls it is asked to end. */
    @Implements(TelecomManager.class)
    public static class CallEnder extends ShadowTelecomManager {
        static int ended;

        @Implementation
        @Override
        public boolean endCall() {
            ended++;
            return true;
        }
    }

    /** Lets the screen's saves to the server come back, as a user's next tap comes later. */
    private static void settle() {
        for (int i = 0; i < 10; i++) {
            try {
                Thread.sleep(100);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
            DeviceRig.idle();
        }
    }

    /** A GSM SMS-DELIVER PDU from an international number, text in the 7-bit default alphabet. */
    private static byte[] deliverPdu(String number, String text) {
        ByteArrayOutputStream pdu = new ByteArrayOutputStream();
        pdu.write(0x00); // no service centre
        pdu.write(0x04); // SMS-DELIVER, no more messages
        pdu.write(number.length());
        pdu.write(0x91);
        String digits = number.length() % 2 == 0 ? number : number + "F";
        for (int i = 0; i < digits.length(); i += 2) {
            pdu.write(Integer.parseInt("" + digits.charAt(i + 1) + digits.charAt(i), 16));
        }
        pdu.write(0x00); // protocol
        pdu.write(0x00); // 7-bit alphabet
        byte[] stamp = {0x62, 0x21, 0x51, 0x71, 0x53, 0x00, 0x00};
        pdu.write(stamp, 0, stamp.length);
        pdu.write(text.length());
        int bits = 0;
        int carry = 0;
        for (char c : text.toCharArray()) {
            carry |= (c & 0x7f) << bits;
            bits += 7;
            while (bits >= 8) {
                pdu.write(carry & 0xff);
                carry >>= 8;
                bits -= 8;
            }
        }
        if (bits > 0) {
            pdu.write(carry & 0xff);
        }
        return pdu.toByteArray();
    }
}
