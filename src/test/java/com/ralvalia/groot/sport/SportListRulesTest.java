package com.ralvalia.groot.sport;

import com.ralvalia.groot.device.ui.DeviceRig;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.ralvalia.groot.ShellActivity;
import com.ralvalia.groot.sport.ui.fragment.SportFragment;
import com.ralvalia.groot.sport.ui.fragment.WalkSportFragment;
import com.ralvalia.groot.sport.ui.R;
import com.ralvalia.groot.user.model.SharedPrefsUser;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.List;
import java.util.Map;

/** The rules the record list rests on: units of distance and pace, an empty history, and the walk tab's level ring. */
@RunWith(RobolectricTestRunner.class)
public class SportListRulesTest {
    private SportRig rig;

    @Before
    public void setUp() throws Exception {
        rig = new SportRig();
    }

    @After
    public void tearDown() {
        rig.stop();
    }

    @Test
    public void imperialUnitShowsMilesAndPacePerMile() throws Exception {
        // 445 m in 150 s: 0.445 km at 337 s per km
        rig.uploadRun(1, new double[][]{{48.1, 11.5, 1710401400}, {48.102, 11.5, 1710401475}, {48.104, 11.5, 1710401550}});
        SharedPrefsUser.setLengthUnit(2);
        ShellActivity host = rig.openSportTab();
        DeviceRig.await(() -> SportRig.rows(host, R.id.rv_sport_history).size() == 2);
        String row = SportRig.rows(host, R.id.rv_sport_history).get(1);
        // 0.445 km is 0.2765 mi; 337 s per km is 542 s, 9 min 2 s, per mile
        assertTrue(row, row.contains("0.28 mi"));
        assertTrue(row, row.contains("09'02''"));
    }

    @Test
    public void emptyHistoryShowsTheEmptyView() {
        ShellActivity host = rig.openSportTab();
        DeviceRig.await(() -> !SportRig.rows(host, R.id.rv_sport_history).isEmpty());
        List<String> rows = SportRig.rows(host, R.id.rv_sport_history);
        assertEquals(1, rows.size());
        assertEquals(host.getString(R.string.sport_no_records), rows.get(0));
    }

    @Test
    public void walkRingRunsToTheNextWalkingLevel() {
        // 25 km walked: the next walking level is at 30 km (the next running one at 50 km)
        rig.server.route("api/v1/user/get_sport_summary", c -> Map.of("distance", 25000, "count", 4, "days", 3, "level", "3"));
        ShellActivity host = rig.openSportTab();
        SportFragment sport = (SportFragment) host.getSupportFragmentManager().findFragmentByTag("tag_fra_sport");
        sport.viewPager.setCurrentItem(2, false);
        SportRig.rows(host, R.id.rv_sport_history);
        WalkSportFragment walk = (WalkSportFragment) sport.fragments.get(2);
        DeviceRig.await(() -> walk.summary != null);
        assertEquals(30000, walk.progressView.getMax());
    }
}
