/*
 * Checks the health history screens against data uploaded to the stub server. Each test builds
 * domain records for today and sometimes a neighbouring day, uploads them through
 * HealthTestSupport, opens a screen and waits until its pages show the values. eachPage moves
 * through a ViewPager2 and polls each fragment with a predicate, while hasBar and calorieBars read
 * the bar data of the pages' charts. The server is started before each test and stopped after.
 */
package com.ralvalia.groot.main;

import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;

import androidx.databinding.DataBindingUtil;
import androidx.fragment.app.Fragment;
import androidx.test.core.app.ApplicationProvider;
import androidx.viewpager2.widget.ViewPager2;

import com.github.mikephil.charting.charts.BarChart;
import com.github.mikephil.charting.data.BarEntry;
import com.github.mikephil.charting.interfaces.datasets.IBarDataSet;
import com.ralvalia.groot.global.AppRuntime;
import com.ralvalia.groot.global.model.entity.BloodOxygenDomain;
import com.ralvalia.groot.global.model.entity.CalorieDomain;
import com.ralvalia.groot.global.model.entity.DistanceDomain;
import com.ralvalia.groot.global.model.entity.HeartRateDomain;
import com.ralvalia.groot.global.model.entity.SleepDomain;
import com.ralvalia.groot.global.model.entity.StepDomain;
import com.ralvalia.groot.global.util.livedatabus.LiveEventBus;
import com.ralvalia.groot.lib.common.util.DateUtil;
import com.ralvalia.groot.main.ui.BloodOxygenActivity;
import com.ralvalia.groot.main.ui.HealthExpendActivity;
import com.ralvalia.groot.main.ui.HealthHeartRateActivity;
import com.ralvalia.groot.main.ui.HealthSleepActivity;
import com.ralvalia.groot.main.ui.HealthStepActivity;
import com.ralvalia.groot.main.ui.R;
import com.ralvalia.groot.main.ui.databinding.MainFraHealthExpendBinding;
import com.ralvalia.groot.main.ui.fragment.HealthSleepFragment;
import com.ralvalia.groot.main.ui.fragment.HealthStepFragment;
import com.ralvalia.stub.server.StubServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.List;
import java.util.function.Predicate;

/**
 * The history screens, by day, week and month, show what the device uploaded to the server
 * (DeviceCenter's upload request, then the screens' own queries).
 */
@RunWith(RobolectricTestRunner.class)
public class HealthHistoryTest {
    /**
     * Taken once when the class loads; it is the date of every record meant for today's pages.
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

    /** Selects each page in turn and waits until it shows what the check looks for. */
    static void eachPage(ViewPager2 pager, List<? extends Fragment> pages, int first, Predicate<Fragment> shows) throws Exception {
        // Pages before first are not checked, so a caller can leave out a page that shows other
        // data; false switches without animation, so the page is current at once.
        for (int page = first; page < pages.size(); page++) {
            pager.setCurrentItem(page, false);
            Fragment fragment = pages.get(page);
            // The view check comes first because a page has a view only once the pager has created
            // it; the index in the message names the failing page.
            assertTrue("page " + page, HealthTestSupport.waitFor(() -> fragment.getView() != null && shows.test(fragment)));
        }
    }

    /** A bar from min to max in the chart of a page. */
    static boolean hasBar(Fragment page, int chartId, float min, float max) {
        BarChart chart = page.getView().findViewById(chartId);
        // A chart without data yet does not match, so the caller's wait keeps polling.
        if (chart.getData() == null) {
            return false;
        }
        for (IBarDataSet set : chart.getData().getDataSets()) {
            for (int i = 0; i < set.getEntryCount(); i++) {
                BarEntry e = set.getEntryForIndex(i);
                // Only two-value stacked entries match, with the first value as the bar's base and
                // the second as its height, so a 70 to 90 bar is stored as {70, 20}.
                if (e.getYVals() != null && e.getYVals().length == 2 && e.getYVals()[0] == min && e.getYVals()[0] + e.getYVals()[1] == max) {
                    return true;
                }
            }
        }
        return false;
    }

    @Test
    public void stepScreenShowsTheSyncedSteps() throws Exception {
        StepDomain day = new StepDomain();
        day.setDate(TODAY);
        // With interval 3600 each offset is an hour: 1000 steps at 8 and 234 at 9, 1234 in total.
        day.setInterval(3600);
        day.setItems(Arrays.asList(new StepDomain.Item(8, 1000), new StepDomain.Item(9, 234)));
        day.setTotal(1234);
        HealthTestSupport.upload("STEP_RESULT_DATA", day);
        CalorieDomain calories = new CalorieDomain();
        calories.setDate(TODAY);
        // The checks expect 250000 calories and, below, 5230 distance to show as 250 kcal and 5.23
        // km, that is divided by 1000.
        calories.setTotal(250000);
        HealthTestSupport.upload("CALORIE_RESULT_DATA", calories);
        DistanceDomain distance = new DistanceDomain();
        distance.setDate(TODAY);
        distance.setTotal(5230);
        HealthTestSupport.upload("DISTANCE_RESULT_DATA", distance);

        HealthStepActivity activity = HealthTestSupport.open(HealthStepActivity.class, null);
        // steps, and beside them the day's calories (kcal) and distance (km) of their own records
        eachPage(activity.viewPager, activity.fragments, 0, page -> {
            HealthStepFragment steps = (HealthStepFragment) page;
            return steps.stepText.getText().toString().startsWith("1234")
                    && steps.calorieItem.getItemValue().startsWith("250")
                    && steps.distanceItem.getItemValue().startsWith("5.23");
        });
    }

    @Test
    public void heartRateScreenShowsTheSyncedRange() throws Exception {
        HeartRateDomain day = new HeartRateDomain();
        day.setDate(TODAY);
        day.setInterval(60);
        // With interval 60 offsets are minutes, so 480 is 8:00 and 481 is 8:01, giving 70 and 90
        // and the range 70 to 90 each page must show.
        day.setItems(new ArrayList<>(Arrays.asList(new HeartRateDomain.Item(8 * 60, 70), new HeartRateDomain.Item(8 * 60 + 1, 90))));
        day.setTotal(160);
        day.setAmount(2);
        day.setMax(90);
        day.setMin(70);
        HealthTestSupport.upload("HEART_RATE_RESULT_DATA", day);

        HealthHeartRateActivity activity = HealthTestSupport.open(HealthHeartRateActivity.class, null);
        // the day, week and month pages (the first page is the current hour's)
        eachPage(activity.viewPager, activity.fragments, 1, page -> hasBar(page, R.id.r, 70, 90));
    }

    private static HeartRateDomain heartRateAt(String date, int hour, int value) {
        HeartRateDomain day = new HeartRateDomain();
        day.setDate(date);
        day.setInterval(60);
        // An offset of hour*60+5 puts the single reading five minutes into the hour, so min, max
        // and total all equal the value.
        day.setItems(new ArrayList<>(Arrays.asList(new HeartRateDomain.Item(hour * 60 + 5, value))));
        day.setTotal(value);
        day.setAmount(1);
        day.setMax(value);
        day.setMin(value);
        return day;
    }

    @Test
    public void heartRateHourPageShowsTheSameHourOfTheDayBefore() throws Exception {
        // The current hour is used so the reading lands on the hour page that shows first.
        int hour = Calendar.getInstance().get(Calendar.HOUR_OF_DAY);
        HealthTestSupport.upload("HEART_RATE_RESULT_DATA", heartRateAt(TODAY, hour, 100), heartRateAt(DateUtil.getTodayOffset(-1), hour, 70));

        HealthHeartRateActivity activity = HealthTestSupport.open(HealthHeartRateActivity.class, null);
        Fragment page = activity.fragments.get(0);
        // The test expects a single reading drawn as a bar one unit tall, so 100 is checked as 100
        // to 101.
        assertTrue(HealthTestSupport.waitFor(() -> page.getView() != null && hasBar(page, R.id.r, 100, 101)));
        // 24 hours back: this hour of yesterday, with yesterday's reading
        for (int i = 0; i < 24; i++) {
            page.getView().findViewById(R.id.E).performClick();
        }
        // After the 24 clicks the same page must show yesterday's 70, again as a one-unit bar.
        assertTrue(HealthTestSupport.waitFor(() -> hasBar(page, R.id.r, 70, 71)));
    }

    @Test
    public void bloodOxygenScreenShowsTheSyncedRange() throws Exception {
        BloodOxygenDomain day = new BloodOxygenDomain();
        day.setDate(TODAY);
        day.setInterval(60);
        // 95 at 8:00 and 98 at 8:30 give a total of 193 over 2 readings, with min 95 and max 98.
        day.setItems(new ArrayList<>(Arrays.asList(new BloodOxygenDomain.Item(8 * 60, 95), new BloodOxygenDomain.Item(8 * 60 + 30, 98))));
        day.setTotal(193);
        day.setAmount(2);
        day.setMax(98);
        day.setMin(95);
        HealthTestSupport.upload("BLOOD_OXYGEN_RESULT_DATA", day);

        BloodOxygenActivity activity = HealthTestSupport.open(BloodOxygenActivity.class, null);
        // Every page from the first must show the 95 to 98 bar.
        eachPage(activity.viewPager, activity.fragments, 0, page -> hasBar(page, R.id.r, 95, 98));
    }

    @Test
    public void bloodOxygenWeekShowsItsDaysBesideADayWithoutReadings() throws Exception {
        // This record carries summary values but no items or interval, and the check starts at
        // page 1, leaving out the first page.
        BloodOxygenDomain day = new BloodOxygenDomain();
        day.setDate(TODAY);
        day.setTotal(193);
        day.setAmount(2);
        day.setMax(98);
        day.setMin(95);
        BloodOxygenDomain empty = new BloodOxygenDomain();
        // a day of the same week (Sunday to Saturday) with no readings
        empty.setDate(DateUtil.getTodayOffset(Calendar.getInstance().get(Calendar.DAY_OF_WEEK) == Calendar.SATURDAY ? -1 : 1));
        HealthTestSupport.upload("BLOOD_OXYGEN_RESULT_DATA", day, empty);

        BloodOxygenActivity activity = HealthTestSupport.open(BloodOxygenActivity.class, null);
        eachPage(activity.viewPager, activity.fragments, 1, page -> hasBar(page, R.id.r, 95, 98));
    }

    @Test
    public void recreatedStepScreenTakesTheClockSwitchOnItsShownPage() throws Exception {
        Intent intent = new Intent(ApplicationProvider.getApplicationContext(), HealthStepActivity.class);
        intent.putExtra("key_postmark", AppRuntime.startTime);
        // setup() runs the activity to resumed and recreate() rebuilds it, so the fragments
        // checked below are the ones restored after recreation.
        ActivityController<HealthStepActivity> screen = Robolectric.buildActivity(HealthStepActivity.class, intent).setup();
        screen.recreate();
        HealthStepActivity activity = screen.get();
        assertTrue(HealthTestSupport.waitFor(() -> activity.fragments.get(0).isAdded()));
        // as TimezoneListener posts on a time or 12/24-hour change
        LiveEventBus.get().with("time_change_listening", Boolean.class).post(true);
        // The check is always false, so this only lets 100 ms pass for the posted event to be
        // handled; the test passes if that raises nothing.
        HealthTestSupport.waitFor(() -> false, 100);
    }

    @Test
    public void sleepScreenShowsTheSyncedNight() throws Exception {
        // Seven hours after today's midnight, in seconds; the night starts 27000 s (7.5 h) before
        // it.
        long wake = DateUtil.getStringToDate(TODAY, "yyyy-MM-dd") / 1000 + 7 * 3600;
        SleepDomain night = new SleepDomain();
        night.setDate(TODAY);
        night.setStartTime(wake - 27000);
        night.setEndTime(wake);
        night.setTotalDuration(27000);
        // Deep 7200 s (120 min), light 18000 s (300 min) and wake 1800 s add up to the 27000 s
        // total.
        night.setDeepDuration(7200);
        night.setLightDuration(18000);
        night.setWakeDuration(1800);
        HealthTestSupport.upload("SLEEP_RESULT_DATA", night);

        HealthSleepActivity activity = HealthTestSupport.open(HealthSleepActivity.class, null);
        // deep 120 min and light 300 min asleep: 7 hours 00
        eachPage(activity.viewPager, activity.fragments, 0,
                page -> ((HealthSleepFragment) page).summaryText.getText().toString().startsWith("7k100"));
    }

    /** The calorie page's bars with a value, in kcal (none while its chart shows no data). */
    static List<Float> calorieBars(Fragment page) {
        // A null binding or missing chart data gives an empty list, which matches no expectation,
        // so a wait keeps polling.
        MainFraHealthExpendBinding binding = DataBindingUtil.getBinding(page.getView());
        List<Float> bars = new ArrayList<>();
        if (binding != null && binding.expendChart.getData() != null) {
            IBarDataSet set = binding.expendChart.getData().getDataSetByIndex(0);
            for (int i = 0; i < set.getEntryCount(); i++) {
                // Zero bars are left out, so only hours or days holding a value are compared.
                if (set.getEntryForIndex(i).getY() > 0) {
                    bars.add(set.getEntryForIndex(i).getY());
                }
            }
        }
        return bars;
    }

    private static CalorieDomain.Item calorieHour(int hour, int value) {
        CalorieDomain.Item item = new CalorieDomain.Item();
        // The offset is taken as an hour because the record's interval is 3600.
        item.setOffset(hour);
        item.setValue(value);
        return item;
    }

    @Test
    public void calorieScreenShowsTheSyncedTotal() throws Exception {
        CalorieDomain day = new CalorieDomain();
        day.setDate(TODAY);
        day.setInterval(3600);
        // 120000 and 95000 make the 215000 total; the checks expect them as bars of 120 and 95 on
        // the day page and a single 215 bar on the other pages.
        day.setItems(Arrays.asList(calorieHour(8, 120000), calorieHour(9, 95000)));
        day.setTotal(215000);
        HealthTestSupport.upload("CALORIE_RESULT_DATA", day);

        HealthExpendActivity activity = HealthTestSupport.open(HealthExpendActivity.class, null);
        // the day's hours as bars on the day page, the day's total as a bar of the week and the month
        eachPage(activity.viewPager, activity.fragments, 0, page -> {
            MainFraHealthExpendBinding binding = DataBindingUtil.getBinding(page.getView());
            // The page's index picks the expected bars: the two hour bars on page 0 and the day's
            // single total on every other page.
            List<Float> bars = activity.fragments.indexOf(page) == 0 ? Arrays.asList(120f, 95f) : Arrays.asList(215f);
            return binding != null && binding.totalKcalText.getText().toString().startsWith("215") && calorieBars(page).equals(bars);
        });
        // the month's chart draws its bar in the chart's gradient
        MainFraHealthExpendBinding month = DataBindingUtil.getBinding(activity.fragments.get(2).getView());
        // Drawing the month chart onto a 300 by 200 bitmap runs its draw path; nothing is asserted
        // about the pixels, only that drawing completes.
        month.expendChart.draw(new Canvas(Bitmap.createBitmap(300, 200, Bitmap.Config.ARGB_8888)));
    }
}
