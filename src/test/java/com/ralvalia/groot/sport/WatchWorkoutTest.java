package com.ralvalia.groot.sport;

import com.ralvalia.groot.device.ui.DeviceRig;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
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
import android.os.Looper;
import android.os.SystemClock;

import androidx.recyclerview.widget.RecyclerView;

import com.google.protobuf.MessageLite;
import com.ralvalia.groot.ShellActivity;
import com.ralvalia.groot.sport.map.SportManager;
import com.ralvalia.groot.sport.service.NotifySportService;
import com.ralvalia.groot.sport.service.SportLocationService;
import com.ralvalia.groot.sport.ui.MapViewActivity;
import com.ralvalia.groot.sport.ui.R;
import com.ralvalia.groot.sport.ui.RunDetailActivity;
import com.ralvalia.stub.device.watch.WatchStandIn;
import com.ralvalia.watch.protocol.pb.entity.PBRbp;
import com.ralvalia.watch.protocol.pb.entity.PBSport;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ServiceController;

import java.io.File;
import java.time.Duration;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

/**
 * Job 12: a workout started on the watch. The watch sends its start, pause, resume, update and
 * stop as it does; the sport notification opens the live map, which tracks the phone's location
 * (the platform's location shadow) while the sport runs, and again after a pause; the run is
 * uploaded when it stops and is a record in the shell's sport tab and its detail screen.
 */
@RunWith(RobolectricTestRunner.class)
public class WatchWorkoutTest {
    private SportRig rig;
    private WatchStandIn watch;
    private ServiceController<SportLocationService> locationService;
    private long fixTime = 1717225200000L;

    @Before
    public void setUp() throws Exception {
        rig = new SportRig();
        shadowOf(rig.app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION);
        watch = rig.bindWatch();
    }

    @After
    public void tearDown() {
        DeviceRig.release(watch);
        rig.stop();
    }

    /** The watch sends one workout command (session 7, an outdoor run) and waits for the phone's answer. */
    private PBRbp.RbpMsg_Res ask(PBRbp.CMD cmd, MessageLite param) {
        PBRbp.RbpMsg_Res before = watch.lastAnswer(cmd);
        watch.ask(cmd, param);
        DeviceRig.await(() -> watch.lastAnswer(cmd) != before);
        deliverStartedServices();
        return watch.lastAnswer(cmd);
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
        PBSport.SportStartParam start = PBSport.SportStartParam.newBuilder().setSessionId(7).setType(PBSport.Type.OUTDOOR_RUN).build();
        assertEquals(0, ask(PBRbp.CMD.APP_SPORT_START, start).getCode());
        assertNotNull("location service started", locationService);
        // the sport notification that opens the live map (/sport/map_view) is up
        NotificationManager notifications = (NotificationManager) rig.app.getSystemService(Context.NOTIFICATION_SERVICE);
        assertTrue(shadowOf(notifications).getAllNotifications().stream().anyMatch(n -> "notify_sport".equals(n.getChannelId())));
        // tapping it opens the live map
        PendingIntent tap = PendingIntent.getBroadcast(rig.app, 1, new Intent(NotifySportService.class.getCanonicalName()), PendingIntent.FLAG_NO_CREATE);
        assertNotNull(tap);
        tap.send();
        shadowOf(Looper.getMainLooper()).idle();
        MapViewActivity map = SportRig.startedActivity(MapViewActivity.class);

        fix(0); // the first fix picks the map provider for the region
        for (int i = 0; i <= 4; i++) {
            fix(11 * i); // 11 m every 4 s
        }
        awaitPoints(5);
        ask(PBRbp.CMD.APP_SPORT_PAUSE, PBSport.SportPauseParam.newBuilder().setSessionId(7).setType(PBSport.Type.OUTDOOR_RUN).build());
        fix(50); // moving while paused adds no point
        awaitPoints(5);
        ask(PBRbp.CMD.APP_SPORT_RESUME, PBSport.SportResumeParam.newBuilder().setSessionId(7).setType(PBSport.Type.OUTDOOR_RUN).build());
        fix(55);
        fix(66);
        fix(77);
        awaitPoints(8);
        // the watch reads the distance so far: 44 m before the pause and 33 m after it
        PBRbp.RbpMsg_Res update = ask(PBRbp.CMD.APP_SPORT_UPDATE, PBSport.SportUpdateParam.newBuilder().setSessionId(7).setType(PBSport.Type.OUTDOOR_RUN).build());
        assertEquals(77f, PBSport.SportUpdateResult.parseFrom(update.getVal()).getDistance(), 1f);
        ask(PBRbp.CMD.APP_SPORT_STOP, PBSport.SportStopParam.newBuilder().setSessionId(7).setType(PBSport.Type.OUTDOOR_RUN).build());
        assertTrue(map.isFinishing());

        // uploaded: the run is a record in the sport tab, and its detail screen shows it
        ShellActivity shell = rig.openSportTab();
        DeviceRig.await(() -> SportRig.rows(shell, R.id.rv_sport_history).size() == 2);
        assertTrue(SportRig.rows(shell, R.id.rv_sport_history).get(1).contains("0.08 km"));
        ((RecyclerView) shell.findViewById(R.id.rv_sport_history)).getChildAt(1).performClick();
        RunDetailActivity detail = SportRig.startedActivity(RunDetailActivity.class);
        DeviceRig.await(() -> detail.detail != null);
        assertEquals("0.08", detail.distanceText.getText().toString());
        assertEquals(8, detail.detail.getRun().getTrack().size());
    }

    @Test
    public void distanceAfterAnAppRestartLeavesOutMovingWhilePaused() throws Exception {
        ask(PBRbp.CMD.APP_SPORT_START, PBSport.SportStartParam.newBuilder().setSessionId(7).setType(PBSport.Type.OUTDOOR_RUN).build());
        fix(0); // picks the map provider
        fix(0);
        fix(11);
        fix(22);
        awaitPoints(3);
        ask(PBRbp.CMD.APP_SPORT_PAUSE, PBSport.SportPauseParam.newBuilder().setSessionId(7).setType(PBSport.Type.OUTDOOR_RUN).build());
        fix(40); // moving while paused: the point is kept, its 18 m are not counted
        ask(PBRbp.CMD.APP_SPORT_RESUME, PBSport.SportResumeParam.newBuilder().setSessionId(7).setType(PBSport.Type.OUTDOOR_RUN).build());
        fix(51);
        fix(62);
        awaitPoints(6);
        // the app restarts mid-workout and rebuilds the session from its files
        SportManager.instance = null;
        PBRbp.RbpMsg_Res update = ask(PBRbp.CMD.APP_SPORT_UPDATE, PBSport.SportUpdateParam.newBuilder().setSessionId(7).setType(PBSport.Type.OUTDOOR_RUN).build());
        assertEquals(44f, PBSport.SportUpdateResult.parseFrom(update.getVal()).getDistance(), 1f);
    }

    @Test
    public void aFixAfterTheStopLeavesNoSessionToUploadAgain() throws Exception {
        ask(PBRbp.CMD.APP_SPORT_START, PBSport.SportStartParam.newBuilder().setSessionId(7).setType(PBSport.Type.OUTDOOR_RUN).build());
        PendingIntent.getBroadcast(rig.app, 1, new Intent(NotifySportService.class.getCanonicalName()), PendingIntent.FLAG_NO_CREATE).send();
        shadowOf(Looper.getMainLooper()).idle();
        SportRig.startedActivity(MapViewActivity.class);
        fix(0);
        fix(0);
        fix(11);
        fix(22);
        awaitPoints(3);
        ask(PBRbp.CMD.APP_SPORT_STOP, PBSport.SportStopParam.newBuilder().setSessionId(7).setType(PBSport.Type.OUTDOOR_RUN).build());
        DeviceRig.await(() -> SportManager.getInstance().sportRecordMap.isEmpty());
        fix(33); // the live map is still closing
        assertFalse(new File(SportManager.getInstance().sportDir, "7").exists());
    }
}
