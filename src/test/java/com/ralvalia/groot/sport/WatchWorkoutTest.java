package com.ralvalia.groot.sport;

import com.ralvalia.groot.device.ui.DeviceRig;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;
import android.os.Bundle;
import android.os.Looper;
import android.os.SystemClock;

import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.RecyclerView;

import com.ralvalia.groot.device.DeviceCenter;
import com.ralvalia.groot.global.device.DeviceCmd;
import com.ralvalia.groot.global.device.listener.OnDeviceCommandListener;
import com.ralvalia.groot.global.device.model.Sport;
import com.ralvalia.groot.sport.map.SportManager;
import com.ralvalia.groot.sport.service.NotifySportService;
import com.ralvalia.groot.sport.service.SportLocationService;
import com.ralvalia.groot.sport.ui.MapViewActivity;
import com.ralvalia.groot.sport.ui.R;
import com.ralvalia.groot.sport.ui.RunDetailActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ServiceController;

import java.time.Duration;
import java.util.ArrayList;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicReference;

/**
 * Job 12: a workout started on the watch. The device commands reach the sport module through the
 * device module's command listeners; the sport notification opens the live map; the app tracks the
 * phone's location (the platform's location shadow) while the sport runs, uploads the run when it stops, and the run is a record in the sport
 * tab and its detail screen.
 */
@RunWith(RobolectricTestRunner.class)
public class WatchWorkoutTest {
    private SportRig rig;
    private ServiceController<SportLocationService> locationService;
    private long fixTime = 1717225200000L;

    @Before
    public void setUp() throws Exception {
        rig = new SportRig();
        shadowOf(rig.app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION);
    }

    @After
    public void tearDown() {
        rig.stop();
    }

    /** Sends one command as the watch does, and waits for the sport module's answer. */
    private Object command(DeviceCmd cmd, Sport sport) {
        sport.sessionId = 7;
        sport.type = 1;
        AtomicReference<Object> answer = new AtomicReference<>();
        // DeviceCenter hands a device's command to its command listeners, as it does from a driver
        for (OnDeviceCommandListener listener : new ArrayList<>(DeviceCenter.getInstance().commandListeners)) {
            listener.onReceive(cmd, sport, DeviceRig.done(answer));
        }
        DeviceRig.await(() -> answer.get() != null);
        deliverStartedServices();
        return answer.get();
    }

    /** Runs the location service the app started, with each intent it was sent. */
    private void deliverStartedServices() {
        Intent intent;
        while ((intent = shadowOf(rig.app).getNextStartedService()) != null) {
            assertEquals(SportLocationService.class.getName(), intent.getComponent().getClassName());
            if (locationService == null) {
                locationService = Robolectric.buildService(SportLocationService.class, intent).create();
            }
            locationService.withIntent(intent).startCommand(0, 1);
        }
    }

    /** A GPS fix 4 s after the last one, north of the start by the given metres. */
    private void fix(double northMeters) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(4));
        fixTime += 4000;
        Location location = new Location(LocationManager.GPS_PROVIDER);
        location.setLatitude(48.1 + northMeters / 111195.0);
        location.setLongitude(11.5);
        location.setAccuracy(5f);
        location.setSpeed(2.75f);
        location.setTime(fixTime);
        location.setElapsedRealtimeNanos(SystemClock.elapsedRealtimeNanos());
        shadowOf((LocationManager) rig.app.getSystemService(Context.LOCATION_SERVICE)).simulateLocation(location);
        shadowOf(Looper.getMainLooper()).idle();
        // the sport worker keeps the point before the next fix comes, as it does with fixes 4 s apart
        CountDownLatch saved = new CountDownLatch(1);
        SportManager.getInstance().workerHandler.post(saved::countDown);
        try {
            assertTrue(saved.await(10, TimeUnit.SECONDS));
        } catch (InterruptedException e) {
            throw new AssertionError(e);
        }
    }

    private void awaitPoints(int count) {
        assertEquals(count, SportManager.getInstance().currentRecord.getLocationPoints().size());
    }

    @Test
    public void watchStartedWorkoutEndsAsARecordInTheSportTab() throws Exception {
        assertEquals("ok", command(DeviceCmd.APP_SPORT_START, new Sport.Start()));
        assertNotNull("location service started", locationService);
        // the sport notification that opens the live map (/sport/map_view) is up
        NotificationManager notifications = (NotificationManager) rig.app.getSystemService(Context.NOTIFICATION_SERVICE);
        assertTrue(shadowOf(notifications).getAllNotifications().stream().anyMatch(n -> "notify_sport".equals(n.getChannelId())));
        // tapping it opens the live map
        PendingIntent tap = PendingIntent.getBroadcast(rig.app, 1, new Intent(NotifySportService.class.getCanonicalName()), PendingIntent.FLAG_NO_CREATE);
        assertNotNull(tap);
        tap.send();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(MapViewActivity.class.getName(), shadowOf(rig.app).getNextStartedActivity().getComponent().getClassName());

        fix(0); // the first fix picks the map provider for the region
        for (int i = 0; i <= 4; i++) {
            fix(11 * i); // 11 m every 4 s
        }
        awaitPoints(5);
        command(DeviceCmd.APP_SPORT_PAUSE, new Sport.Pause());
        fix(55); // moving while paused adds no distance
        awaitPoints(6);
        command(DeviceCmd.APP_SPORT_RESUME, new Sport.Resume());
        fix(66);
        fix(77);
        awaitPoints(8);
        Bundle update = (Bundle) command(DeviceCmd.APP_SPORT_UPDATE, new Sport.Update());
        // 44 m before the pause and 22 m after it
        assertEquals(66f, update.getFloat("distance"), 1f);
        command(DeviceCmd.APP_SPORT_STOP, new Sport.Stop());

        // uploaded: the run is a record in the sport tab, and its detail screen shows it
        AppCompatActivity host = rig.openSportTab();
        DeviceRig.await(() -> SportRig.rows(host, R.id.rv_sport_history).size() == 2);
        assertTrue(SportRig.rows(host, R.id.rv_sport_history).get(1).contains("0.07 km"));
        ((RecyclerView) host.findViewById(R.id.rv_sport_history)).getChildAt(1).performClick();
        RunDetailActivity detail = SportRig.startedActivity(RunDetailActivity.class);
        DeviceRig.await(() -> detail.detail != null);
        assertEquals("0.07", detail.distanceText.getText().toString());
        assertEquals(8, detail.detail.getRun().getTrack().size());
    }
}
