package com.ralvalia.groot.sport;

import com.ralvalia.groot.device.ui.DeviceRig;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.view.View;

import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.RecyclerView;

import com.ralvalia.groot.sport.ui.R;
import com.ralvalia.groot.sport.ui.RunDetailActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.time.ZoneId;
import java.time.ZonedDateTime;
import java.util.List;

/** Job 11: the sport tab lists the account's records by month and opens a record's detail screen. */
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

    @Test
    public void tabListsRecordsByMonthAndOpensTheRunDetail() throws Exception {
        // a March run (3 points, 0.002 degrees of latitude apart: 445 m in 150 s) and an April one
        long march = at(3, 14);
        rig.uploadRun(1, new double[][]{{48.1, 11.5, march}, {48.102, 11.5, march + 75}, {48.104, 11.5, march + 150}});
        long april = at(4, 2);
        rig.uploadRun(2, new double[][]{{48.2, 11.6, april}, {48.21, 11.6, april + 3000}});

        AppCompatActivity host = rig.openSportTab();
        DeviceRig.await(() -> SportRig.rows(host, R.id.rv_sport_history).size() == 4);
        List<String> rows = SportRig.rows(host, R.id.rv_sport_history);
        // newest first, each month under its own header
        assertEquals("2024-04", rows.get(0));
        assertTrue(rows.get(1), rows.get(1).contains("1.11 km"));
        assertEquals("2024-03", rows.get(2));
        assertTrue(rows.get(3), rows.get(3).contains("0.45 km"));
        assertTrue(rows.get(3), rows.get(3).contains("00:02:30"));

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
}
