/*
 * Starts the shell with a gyroscope sensor present and the keyguard locked, then feeds the sensor
 * listener three seconds of movement. It advances the main looper by ten minutes and reads the
 * server's stored uploads, checking the per-minute still-or-moving points and the time zone
 * deviation sent with them.
 */
package com.ralvalia.groot.main;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.KeyguardManager;
import android.content.Context;
import android.hardware.Sensor;
import android.hardware.SensorManager;

import androidx.test.core.app.ApplicationProvider;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.ralvalia.groot.ShellActivity;
import com.ralvalia.groot.global.model.GlobalSharedPrefs;
import com.ralvalia.groot.lib.common.util.SystemUtil;
import com.ralvalia.stub.server.StubServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.SensorEventBuilder;
import org.robolectric.shadows.ShadowSensor;

import java.time.Duration;
import java.util.List;
import java.util.Map;

/**
 * The phone's own sleep sampling: the main tab listens to the gyroscope at night, counts a minute
 * as still or moving, and uploads ten minutes of samples to the server (/device/app_sleep_data).
 * The listener's package is instrumented so it reads Robolectric's clock (midnight UTC, a night
 * hour) instead of the machine's.
 */
@RunWith(RobolectricTestRunner.class)
@Config(instrumentedPackages = "com.ralvalia.groot.main.model.listener")
public class SleepSamplingTest {
    /**
     * A new server for each test; no watch is bound here.
     */
    private StubServer server;

    @Before
    public void setUp() throws Exception {
        server = HealthTestSupport.start();
    }

    @After
    public void tearDown() {
        HealthTestSupport.stop(server);
    }

    @Test
    public void tenNightMinutesOfTheGyroscopeAreUploaded() throws Exception {
        Application app = ApplicationProvider.getApplicationContext();
        SensorManager sensors = (SensorManager) app.getSystemService(Context.SENSOR_SERVICE);
        // The gyroscope is added to the shadow sensor manager before the shell starts, so the tab
        // has a sensor to listen to.
        Sensor gyroscope = ShadowSensor.newInstance(Sensor.TYPE_GYROSCOPE);
        shadowOf(sensors).addSensor(gyroscope);
        shadowOf((KeyguardManager) app.getSystemService(Context.KEYGUARD_SERVICE)).setKeyguardLocked(true);
        GlobalSharedPrefs.setAgreePersonalPrivacy(true);
        GlobalSharedPrefs.setAgreePersonalPrivacyVersion(SystemUtil.getVersionCode(app));
        Robolectric.buildActivity(ShellActivity.class).setup();
        // Events sent before a listener registers would be lost, so the test waits for one first.
        assertTrue(HealthTestSupport.waitFor(() -> !shadowOf(sensors).getListeners().isEmpty()));

        // the phone turns in the first minute, then lies still
        for (int i = 1; i <= 150; i++) {
            // There are 150 identical readings with timestamps 20 ms apart in nanoseconds,
            // spanning 20 ms to 3 s, all within the first minute.
            shadowOf(sensors).sendSensorEventToListeners(SensorEventBuilder.newBuilder()
                    .setSensor(gyroscope).setValues(new float[]{1f, 1f, 1f}).setTimestamp(i * 20_000_000L).build());
        }
        // Advancing the main looper's clock by ten minutes runs whatever the sampler has scheduled
        // for that span.
        shadowOf(android.os.Looper.getMainLooper()).idleFor(Duration.ofMinutes(10));
        Map<String, List<String>> uploads = server.store("health.app_sleep");
        // The store maps keys to lists of raw bodies, and the wait ends once any list holds a
        // body.
        assertTrue(HealthTestSupport.waitFor(() -> uploads.values().stream().anyMatch(l -> !l.isEmpty())));

        JsonObject sent = JsonParser.parseString(uploads.values().iterator().next().get(0)).getAsJsonObject();
        // Ten minutes give ten points: the first minute is marked moving, and the nine after it
        // with no events are marked still.
        assertEquals("[1,0,0,0,0,0,0,0,0,0]", sent.get("point").toString());
        // The deviation is the default zone's current offset in seconds; for example, a UTC+8
        // offset of 28,800,000 ms becomes 28,800.
        assertEquals(java.util.TimeZone.getDefault().getOffset(System.currentTimeMillis()) / 1000, sent.get("deviation").getAsInt());
    }
}
