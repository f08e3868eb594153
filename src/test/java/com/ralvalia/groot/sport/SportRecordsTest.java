package com.ralvalia.groot.sport;

import com.ralvalia.groot.device.ui.DeviceRig;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.View;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import com.ralvalia.groot.ShellActivity;
import com.ralvalia.groot.main.MainTabSyncTest;
import com.ralvalia.groot.main.model.SharedPrefsMain;
import com.ralvalia.groot.main.ui.databinding.MainFraDataHeaderBinding;
import com.ralvalia.groot.main.ui.fragment.DataFragment;
import com.ralvalia.groot.main.ui.fragment.DataHeader;
import com.ralvalia.groot.sport.ui.R;
import com.ralvalia.groot.sport.ui.RunDetailActivity;
import com.ralvalia.stub.device.watch.WatchStandIn;
import com.ralvalia.stub.server.SportEndpoints;
import com.ralvalia.stub.server.StubServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.lang.reflect.Field;
import java.time.Duration;
import java.time.LocalDate;
import java.time.ZoneId;
import java.time.ZonedDateTime;
import java.util.List;
import java.util.Map;
import java.util.concurrent.atomic.AtomicBoolean;

/**
 * Job 11: the sport tab lists the account's records by month and opens a record's detail screen;
 * the watch's main tab shows the day's active time of those records against the account's target.
 */
@RunWith(RobolectricTestRunner.class)
public class SportRecordsTest {
    private SportRig rig;

    @Before
    public void setUp() throws Exception {
        rig = new SportRig();
    }

    @After
    public void tearDown() {
        rig.stop();
    }

    private static long at(int month, int day) {
        return ZonedDateTime.of(2024, month, day, 7, 30, 0, 0, ZoneId.systemDefault()).toEpochSecond();
    }

    /** Today (or a day before) at the given minute past midnight. */
    private static long today(int daysBack, int minute) {
        return LocalDate.now().minusDays(daysBack).atStartOfDay(ZoneId.systemDefault()).toEpochSecond() + minute * 60L;
    }

    @Test
    public void tabListsRecordsByMonthAndOpensTheRunDetail() throws Exception {
        // a March run (3 points, 0.002 degrees of latitude apart: 445 m in 150 s) and an April one
        long march = at(3, 14);
        rig.uploadRun(1, new double[][]{{48.1, 11.5, march}, {48.102, 11.5, march + 75}, {48.104, 11.5, march + 150}});
        long april = at(4, 2);
        rig.uploadRun(2, new double[][]{{48.2, 11.6, april}, {48.21, 11.6, april + 3000}});

        ShellActivity host = rig.openSportTab();
        DeviceRig.await(() -> SportRig.rows(host, R.id.rv_sport_history).size() == 4);
        List<String> rows = SportRig.rows(host, R.id.rv_sport_history);
        // newest first, each month under its own header
        assertEquals("2024-04", rows.get(0));
        assertTrue(rows.get(1), rows.get(1).contains("1.11 km"));
        assertEquals("2024-03", rows.get(2));
        assertTrue(rows.get(3), rows.get(3).contains("0.45 km"));
        assertTrue(rows.get(3), rows.get(3).contains("00:02:30"));

        // a month title opens nothing
        ((RecyclerView) host.findViewById(R.id.rv_sport_history)).getChildAt(2).performClick();
        assertNull(shadowOf(rig.app).getNextStartedActivity());
        ((RecyclerView) host.findViewById(R.id.rv_sport_history)).getChildAt(3).performClick();
        RunDetailActivity detail = SportRig.startedActivity(RunDetailActivity.class);
        DeviceRig.await(() -> detail.map != null && detail.detail != null);
        assertEquals("0.45", detail.distanceText.getText().toString());
        assertEquals("00:02:30", detail.durationText.getText().toString());
        // 150 s over 0.445 km: 5 min 37 s per km
        assertEquals("05'37''", detail.paceText.getText().toString());
        // the track is on the map, between a start and an end marker
        com.amap.api.maps.AMap map = ((com.amap.api.maps.MapView) detail.mapView.getChildAt(0)).getMap();
        assertEquals(1, map.getPolylines().size());
        assertEquals(2, map.getMapScreenMarkers().size());
        assertEquals(View.VISIBLE, detail.mapView.getVisibility());
    }

    @Test
    public void aSecondPageThatFailsOnceComesUnderTheSameMonthTitle() throws Exception {
        // 11 March runs: 10 on the first page, 1 on the second
        for (int i = 1; i <= 11; i++) {
            long start = at(3, i);
            rig.uploadRun(i, new double[][]{{48.1, 11.5, start}, {48.101, 11.5, start + 60}});
        }
        // the server fails the first request of the second page
        Field routes = StubServer.class.getDeclaredField("routes");
        routes.setAccessible(true);
        StubServer.Handler list = ((Map<String, StubServer.Handler>) routes.get(rig.server)).get("api/v1/user/get_sport_history_list");
        AtomicBoolean failed = new AtomicBoolean();
        rig.server.route("api/v1/user/get_sport_history_list", c -> {
            if (c.intParam("p", 1) == 2 && failed.compareAndSet(false, true)) {
                throw new StubServer.Fail(503, "busy");
            }
            return list.handle(c);
        });
        ShellActivity host = rig.openSportTab();
        DeviceRig.await(() -> SportRig.rows(host, R.id.rv_sport_history).size() >= 12);
        DeviceRig.idle();
        List<String> rows = SportRig.rows(host, R.id.rv_sport_history);
        assertEquals(rows.toString(), 12, rows.size());
        assertEquals(1, rows.stream().filter("2024-03"::equals).count());
        assertTrue(failed.get());
    }

    @Test
    public void mainTabShowsTodaysActiveTimeAgainstTheAccountsTarget() throws Exception {
        // two runs today (10 and 5 minutes) and one yesterday (20 minutes); the account's target is 45 minutes
        rig.uploadRun(1, new double[][]{{48.1, 11.5, today(0, 10)}, {48.11, 11.5, today(0, 20)}});
        rig.uploadRun(2, new double[][]{{48.1, 11.5, today(0, 30)}, {48.105, 11.5, today(0, 35)}});
        rig.uploadRun(3, new double[][]{{48.1, 11.5, today(1, 600)}, {48.12, 11.5, today(1, 620)}});
        SportEndpoints.setActiveTarget(rig.server, rig.uid, 45);
        WatchStandIn watch = rig.bindWatch();
        try {
            // the watch's main tab, pulled down once it has settled, reads the day's active time (s)
            // and target (min) from the sport summary
            ShellActivity shell = rig.openShell();
            Fragment tab = shell.getSupportFragmentManager().findFragmentByTag("tag_fra_main");
            DeviceRig.await(() -> SharedPrefsMain.getLastSyncTime() > 0);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(4));
            MainTabSyncTest.pullDown(tab.getView().findViewById(R.id.refresh_layout));
            DataFragment data = (DataFragment) tab.getChildFragmentManager().getFragments().stream()
                    .filter(f -> f instanceof DataFragment).findFirst().get();
            MainFraDataHeaderBinding header = ((DataHeader) data.dataHeaderFragment).binding;
            // 15 of 45 minutes (yesterday's run is not today's)
            DeviceRig.await(() -> "15".contentEquals(header.distanceText.getText()));
            assertTrue(header.distanceLabel.getText().toString().startsWith("/45"));
        } finally {
            DeviceRig.release(watch);
        }
    }
}
