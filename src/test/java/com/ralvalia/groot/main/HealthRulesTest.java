/*
 * Robolectric tests of the step history screen. Each test seeds the server with day records
 * through HealthTestSupport.upload, opens HealthStepActivity and reads one page of its view pager.
 * setUp gives every test a fresh server and signed-in account, and tearDown clears the singletons
 * again, so no record or setting carries over between tests. Pages load asynchronously, so each
 * check waits on HealthTestSupport.waitFor.
 */
package com.ralvalia.groot.main;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.github.mikephil.charting.charts.BarChart;
import com.github.mikephil.charting.data.BarEntry;
import com.ralvalia.groot.global.model.entity.DistanceDomain;
import com.ralvalia.groot.global.model.entity.StepDomain;
import com.ralvalia.groot.lib.common.util.DateUtil;
import com.ralvalia.groot.main.ui.HealthStepActivity;
import com.ralvalia.groot.main.ui.fragment.HealthStepFragment;
import com.ralvalia.groot.user.model.SharedPrefsUser;
import com.ralvalia.stub.server.StubServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.Calendar;
import java.util.Collections;

/** The rules the history screens rest on: their day ranges, a day without data, the distance unit. */
@RunWith(RobolectricTestRunner.class)
public class HealthRulesTest {
    /**
     * Built once when the class loads, so every record and expected bar in a run uses this same
     * date string.
     */
    private static final String TODAY = DateUtil.getTodayOffset(0);
    private StubServer server;

    @Before
    public void setUp() throws Exception {
        server = HealthTestSupport.start();
    }

    @After
    public void tearDown() {
        HealthTestSupport.stop(server);
    }

    /**
     * Switches without smooth scrolling so the page is current at once. The index is also the
     * position in activity.fragments, and the cast expects every page there to be a
     * HealthStepFragment.
     */
    private static HealthStepFragment page(HealthStepActivity activity, int index) {
        activity.viewPager.setCurrentItem(index, false);
        return (HealthStepFragment) activity.fragments.get(index);
    }

    @Test
    public void weekAndMonthChartsHaveABarForEachDayOfTheirRange() throws Exception {
        StepDomain day = new StepDomain();
        day.setDate(TODAY);
        day.setTotal(4321);
        HealthTestSupport.upload("STEP_RESULT_DATA", day);
        HealthStepActivity activity = HealthTestSupport.open(HealthStepActivity.class, null);
        Calendar now = Calendar.getInstance();

        // Page 1 is the week view. Today's bar index is DAY_OF_WEEK minus one, so on a Wednesday
        // (4) the 4321 steps sit at index 3.
        HealthStepFragment week = page(activity, 1);
        assertTrue(HealthTestSupport.waitFor(() -> week.chart.getData() != null));
        assertEquals(7, week.chart.getData().getDataSetByIndex(0).getEntryCount());
        // the week starts on Sunday outside China: today's bar is its weekday's
        assertEquals(4321f, bar(week.chart, now.get(Calendar.DAY_OF_WEEK) - 1).getY(), 0f);

        HealthStepFragment month = page(activity, 2);
        assertTrue(HealthTestSupport.waitFor(() -> month.chart.getData() != null));
        // The month view has one bar per day of the current month, for example 30 in a 30-day
        // month. Today's bar is the day of the month minus one, so the 15th is index 14.
        assertEquals(now.getActualMaximum(Calendar.DAY_OF_MONTH), month.chart.getData().getDataSetByIndex(0).getEntryCount());
        assertEquals(4321f, bar(month.chart, now.get(Calendar.DAY_OF_MONTH) - 1).getY(), 0f);
    }

    private static BarEntry bar(BarChart chart, int index) {
        return chart.getData().getDataSetByIndex(0).getEntryForIndex(index);
    }

    @Test
    public void aDayWithoutDataShowsDashes() throws Exception {
        // Nothing is uploaded first, so the server has no record for today. The page must fall
        // back to its placeholders and leave the chart without data.
        HealthStepActivity activity = HealthTestSupport.open(HealthStepActivity.class, null);
        HealthStepFragment today = page(activity, 0);
        assertTrue(HealthTestSupport.waitFor(() -> today.stepText.getText().toString().startsWith("--")));
        assertTrue(today.calorieItem.getItemValue().startsWith("--"));
        assertTrue(today.distanceItem.getItemValue().startsWith("--"));
        assertEquals(null, today.chart.getData());
    }

    @Test
    public void distanceIsShownInMilesForAnImperialAccount() throws Exception {
        StepDomain day = new StepDomain();
        day.setDate(TODAY);
        day.setTotal(8000);
        day.setInterval(3600);
        // A single hourly item at slot 9 carries all 8000 steps, matching the day's total.
        day.setItems(Collections.singletonList(new StepDomain.Item(9, 8000)));
        HealthTestSupport.upload("STEP_RESULT_DATA", day);
        // Distance is a separate record type from steps, with its own total for the same day.
        DistanceDomain distance = new DistanceDomain();
        distance.setDate(TODAY);
        distance.setTotal(5230);
        HealthTestSupport.upload("DISTANCE_RESULT_DATA", distance);
        // Set before the activity opens, so the page reads length unit 2, for which the test
        // expects miles.
        SharedPrefsUser.setLengthUnit(2);

        HealthStepActivity activity = HealthTestSupport.open(HealthStepActivity.class, null);
        HealthStepFragment today = page(activity, 0);
        // 5.23 km is 3.25 miles
        assertTrue(today.distanceItem.getItemValue(), HealthTestSupport.waitFor(() -> today.distanceItem.getItemValue().startsWith("3.25")));
    }
}
