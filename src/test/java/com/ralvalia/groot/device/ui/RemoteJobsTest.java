package com.ralvalia.groot.device.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.media.AudioManager;
import android.provider.Settings;

import com.ralvalia.groot.camera.CameraForPhotoActivity;
import com.ralvalia.groot.core.CoreService;
import com.ralvalia.groot.device.model.SharedPrefsDevice;
import com.ralvalia.groot.notification.GrootNotificationListenerService;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/**
 * Jobs 22 and 24: the watch controls the phone. Music control, on in its screen once the app may
 * read media sessions, lets the watch's volume key change the phone's music volume; the watch's
 * shutter brings up the phone's camera (a notification that opens it).
 */
@RunWith(RobolectricTestRunner.class)
public class RemoteJobsTest {
    private DeviceRig rig;

    @Before
    public void setUp() throws Exception {
        rig = new DeviceRig();
        rig.bindWatch();
    }

    @After
    public void tearDown() {
        rig.stop();
    }

    @Test
    public void theWatchTurnsTheMusicVolume() {
        // notification access granted in settings
        Settings.Secure.putString(rig.app.getContentResolver(), "enabled_notification_listeners",
                rig.app.getPackageName() + "/" + GrootNotificationListenerService.class.getName());
        MusicControlActivity screen = DeviceRig.tap(rig.openDeviceTab(), R.id.resId2131296719, MusicControlActivity.class).get();
        // on until the user turns it off, once notification access is granted
        DeviceRig.await(() -> screen.musicSwitch.isChecked());
        assertTrue(SharedPrefsDevice.isMusicControl());

        AudioManager audio = (AudioManager) rig.app.getSystemService(Context.AUDIO_SERVICE);
        audio.setStreamVolume(AudioManager.STREAM_MUSIC, 5, 0);
        rig.watch.pressPhoneKey(5);
        DeviceRig.await(() -> audio.getStreamVolume(AudioManager.STREAM_MUSIC) != 5);
        assertEquals(4, audio.getStreamVolume(AudioManager.STREAM_MUSIC));
    }

    @Test
    public void theWatchsShutterOffersThePhonesCamera() {
        // the app's start runs the core service
        Robolectric.buildService(CoreService.class).create();
        DeviceRig.idle();
        NotificationManager notifications = (NotificationManager) rig.app.getSystemService(Context.NOTIFICATION_SERVICE);
        int before = shadowOf(notifications).getAllNotifications().size();
        rig.watch.pressShutter();
        DeviceRig.await(() -> shadowOf(notifications).getAllNotifications().size() > before);
        Notification camera = shadowOf(notifications).getAllNotifications().get(before);
        assertEquals(CameraForPhotoActivity.class.getName(),
                shadowOf(camera.contentIntent).getSavedIntent().getComponent().getClassName());
    }
}
