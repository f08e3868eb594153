package com.ralvalia.groot.device.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.media.AudioManager;
import android.os.Looper;
import android.provider.Settings;

import com.ralvalia.groot.camera.CameraForPhotoActivity;
import com.google.protobuf.InvalidProtocolBufferException;
import com.ralvalia.groot.core.CoreService;
import com.ralvalia.groot.device.model.SharedPrefsDevice;
import com.ralvalia.groot.global.AppRuntime;
import com.ralvalia.groot.global.model.entity.DevicePropValue;
import com.ralvalia.groot.lib.common.util.BleUtil;
import com.ralvalia.groot.notification.GrootNotificationListenerService;
import com.ralvalia.stub.device.watch.WatchStandIn;
import com.ralvalia.watch.protocol.pb.entity.PBProperty;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.time.Duration;

/**
 * Jobs 22 and 24: the watch controls the phone. Music control, on in its screen once the app may
 * read media sessions, lets the watch's volume keys turn the phone's music volume up and down; the
 * watch's shutter brings up the phone's camera (a notification that opens it); on the calling
 * watch, the remote camera switch pairs the phone with the watch and stays on.
 */
@RunWith(RobolectricTestRunner.class)
public class RemoteJobsTest {
    private DeviceRig rig;

    private WatchStandIn w1;

    @Before
    public void setUp() throws Exception {
        rig = new DeviceRig();
    }

    @After
    public void tearDown() {
        if (w1 != null) {
            DeviceRig.release(w1);
        }
        rig.stop();
    }

    @Test
    public void theWatchsVolumeKeysTurnTheMusicVolumeUpAndDown() {
        rig.bindWatch();
        // notification access granted in settings
        Settings.Secure.putString(rig.app.getContentResolver(), "enabled_notification_listeners",
                rig.app.getPackageName() + "/" + GrootNotificationListenerService.class.getName());
        MusicControlActivity screen = DeviceRig.tap(rig.openDeviceTab(), R.id.resId2131296719, MusicControlActivity.class).get();
        // on until the user turns it off, once notification access is granted
        DeviceRig.await(() -> screen.musicSwitch.isChecked());
        assertTrue(SharedPrefsDevice.isMusicControl());

        AudioManager audio = (AudioManager) rig.app.getSystemService(Context.AUDIO_SERVICE);
        audio.setStreamVolume(AudioManager.STREAM_MUSIC, 6, 0);
        rig.watch.pressPhoneKey(4);
        DeviceRig.await(() -> audio.getStreamVolume(AudioManager.STREAM_MUSIC) != 6);
        assertEquals("up", 7, audio.getStreamVolume(AudioManager.STREAM_MUSIC));
        rig.watch.pressPhoneKey(5);
        DeviceRig.await(() -> audio.getStreamVolume(AudioManager.STREAM_MUSIC) != 7);
        assertEquals("down", 6, audio.getStreamVolume(AudioManager.STREAM_MUSIC));
    }

    @Test
    public void theWatchsShutterOffersThePhonesCamera() {
        rig.bindWatch();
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

    @Test
    public void theCameraSwitchBondsTheCallingWatchAndStaysOn() {
        AppRuntime.devicePropValue = new DevicePropValue();
        w1 = new WatchStandIn("C8:47:8C:00:12:36", 23).install();
        rig.bindWatch(w1);
        RemoteCameraActivity camera = DeviceRig.tap(rig.openDeviceTab(), R.id.resId2131296740, RemoteCameraActivity.class).get();
        DeviceRig.layOut(camera);
        // the screen has read the watch's setting (its wait is over) before the wearer taps
        DeviceRig.await(() -> camera.loadingDialog == null);
        assertTrue(camera.enableSwitch.switchButton.isShown() && camera.enableSwitch.switchButton.getWidth() > 0);
        assertFalse(camera.enableSwitch.isChecked());
        camera.enableSwitch.switchButton.performClick();
        DeviceRig.await(() -> BleUtil.hasBond(w1.mac) && cameraControl(w1));
        // the watch's answer to the write has reached the app before the clock jumps past its wait
        w1.settle();
        DeviceRig.settleBle();
        // the bond wait is ten seconds: the switch is still on after it
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(11));
        assertTrue(camera.enableSwitch.isChecked());
        assertTrue(cameraControl(w1));
    }

    private static boolean cameraControl(WatchStandIn watch) {
        try {
            for (PBProperty.SwitchPropVal.Switch_t each : PBProperty.SwitchPropVal.parseFrom(watch.prop(PBProperty.PROP_ID.DEVICE_SETTING_SWITCH)).getSwitchValList()) {
                if (each.getType() == PBProperty.SwitchPropVal.Switch_t.Type.CAMERA_CONTROL) {
                    return each.getEnable();
                }
            }
            return false;
        } catch (InvalidProtocolBufferException e) {
            throw new AssertionError(e);
        }
    }
}
