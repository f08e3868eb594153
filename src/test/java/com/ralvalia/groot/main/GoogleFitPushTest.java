package com.ralvalia.groot.main;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Context;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GoogleApiAvailability;
import com.ralvalia.groot.global.model.entity.CalorieDomain;
import com.ralvalia.groot.global.model.entity.GoogleFitData;
import com.ralvalia.groot.global.model.entity.StepDomain;
import com.ralvalia.groot.global.service.ModuleManager;
import com.ralvalia.groot.global.util.GoogleFit;
import com.ralvalia.groot.lib.common.util.DateUtil;
import com.ralvalia.stub.server.StubServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

/**
 * The push of today's data to Google Fit (MainServiceImpl.onMainStart, run after each sync and
 * when access is granted): the server's day comes out as hourly steps and a day's calories. The
 * phone has Play services and the user has granted access (this test's GoogleFit records what it
 * is handed).
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = GoogleFitPushTest.PlayServicesPresent.class, instrumentedPackages = "com.google.android.gms.common")
public class GoogleFitPushTest {
    private StubServer server;
    private final List<GoogleFitData.Step> steps = new ArrayList<>();
    private final List<GoogleFitData.Calorie> calories = new ArrayList<>();

    @Implements(GoogleApiAvailability.class)
    public static class PlayServicesPresent {
        @Implementation
        public int isGooglePlayServicesAvailable(Context context) {
            return ConnectionResult.SUCCESS;
        }
    }

    @Before
    public void setUp() throws Exception {
        server = HealthTestSupport.start();
        GoogleFit.Instance.instance = new GoogleFit() {
            @Override
            public void requestPermission(Activity activity, int requestCode) {
            }

            @Override
            public void shareSteps(List<GoogleFitData.Step> step) {
                steps.addAll(step);
            }

            @Override
            public void shareCalories(List<GoogleFitData.Calorie> e) {
                calories.addAll(e);
            }

            @Override
            public void shareHeartRates(List<GoogleFitData.HeartRate> heartRates) {
            }

            @Override
            public void shareDistances(List<GoogleFitData.Distance> data) {
            }

            @Override
            public boolean hasPermission() {
                return true;
            }

            @Override
            public void shareSleep(List<GoogleFitData.Sleep> sleepData) {
            }
        };
    }

    @After
    public void tearDown() {
        GoogleFit.Instance.instance = null;
        HealthTestSupport.stop(server);
    }

    @Test
    public void todaysStepsAndCaloriesArePushed() throws Exception {
        String today = DateUtil.getTodayOffset(0);
        StepDomain day = new StepDomain();
        day.setDate(today);
        day.setInterval(3600);
        day.setItems(new ArrayList<>(List.of(new StepDomain.Item(0, 100))));
        day.setTotal(100);
        HealthTestSupport.upload("STEP_RESULT_DATA", day);
        CalorieDomain kcal = new CalorieDomain();
        kcal.setDate(today);
        kcal.setTotal(250000);
        HealthTestSupport.upload("CALORIE_RESULT_DATA", kcal);

        ModuleManager.getInstance().getMainService().onMainStart();
        assertTrue(HealthTestSupport.waitFor(() -> !steps.isEmpty() && !calories.isEmpty()));

        Calendar midnight = Calendar.getInstance();
        midnight.set(Calendar.HOUR_OF_DAY, 0);
        midnight.set(Calendar.MINUTE, 0);
        midnight.set(Calendar.SECOND, 0);
        long start = midnight.getTimeInMillis() / 1000;
        // the first hour's steps, from midnight; kcal from the day's calories (in calories)
        assertEquals(start, steps.get(0).startTime);
        assertEquals(100, steps.get(0).step);
        assertEquals(start, calories.get(0).startTime);
        assertEquals(250f, calories.get(0).calorie, 0.001f);
    }
}
