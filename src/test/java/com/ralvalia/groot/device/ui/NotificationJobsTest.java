package com.ralvalia.groot.device.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.Intent;
import android.provider.Settings;
import android.provider.Telephony;

import com.ralvalia.groot.device.notification.AppNotificationManager;
import com.ralvalia.groot.notification.GrootNotificationListenerService;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.ByteArrayOutputStream;
import java.util.Collections;

/**
 * Job 17: with SMS turned on in the notification screen (from the device tab) (the setting kept on the server), an SMS
 * the phone receives is shown on the watch.
 */
@RunWith(RobolectricTestRunner.class)
public class NotificationJobsTest {
    private DeviceRig rig;

    @Before
    public void setUp() throws Exception {
        rig = new DeviceRig();
        rig.bindWatch();
        AppNotificationManager.instance = null;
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
        // the user has granted the app notification access in the system settings
        Settings.Secure.putString(rig.app.getContentResolver(), "enabled_notification_listeners",
                rig.app.getPackageName() + "/" + GrootNotificationListenerService.class.getName());
        NotificationActivity screen = DeviceRig.tap(rig.openDeviceTab(), R.id.resId2131296721, NotificationActivity.class).get();
        // notifications are on for the account: the screen shows them on, and the user turns SMS on
        DeviceRig.await(() -> screen.notificationSwitch.isChecked() && AppNotificationManager.getInstance().isNotificationEnable2());
        settle(); // the screen saves the switch it has just shown as on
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
