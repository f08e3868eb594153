package com.ralvalia.groot.main;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.accounts.Account;
import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.os.Parcel;

import androidx.test.core.app.ApplicationProvider;

import com.caltenex.ble.conn.bean.CRPHeartRateInfo;
import com.caltenex.ble.conn.bean.CRPSleepInfo;
import com.caltenex.ble.conn.bean.CRPStepInfo;
import com.caltenex.standin.CRPWatch;
import com.google.android.gms.auth.api.signin.GoogleSignIn;
import com.google.android.gms.auth.api.signin.GoogleSignInAccount;
import com.google.android.gms.auth.api.signin.GoogleSignInOptions;
import com.google.android.gms.auth.api.signin.SignInAccount;
import com.google.android.gms.auth.api.signin.internal.SignInConfiguration;
import com.google.android.gms.auth.api.signin.internal.SignInHubActivity;
import com.google.android.gms.auth.api.signin.internal.Storage;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GoogleApiAvailability;
import com.google.android.gms.common.api.Scope;
import com.google.android.gms.common.internal.safeparcel.SafeParcelWriter;
import com.google.android.gms.fitness.Fitness;
import com.google.android.gms.fitness.HistoryClient;
import com.google.android.gms.fitness.data.DataPoint;
import com.google.android.gms.fitness.data.DataType;
import com.google.android.gms.fitness.data.Field;
import com.ralvalia.groot.ShellActivity;
import com.ralvalia.groot.global.model.GlobalSharedPrefs;
import com.ralvalia.groot.lib.common.util.DateUtil;
import com.ralvalia.groot.lib.common.util.SystemUtil;
import com.ralvalia.groot.user.AppFlow;
import com.ralvalia.groot.user.ui.AccessGoogleSportActivity;
import com.ralvalia.groot.user.ui.R;
import com.ralvalia.groot.user.ui.ThirdDataActivity;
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
import java.util.Arrays;
import java.util.Calendar;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.TimeUnit;

/**
 * The push of today's data to Google Fit (MainServiceImpl.startSyncGoogleFit, run after each sync and
 * when access is granted). The phone has Play services and a Google account signed in without
 * Fit access; the shell's start syncs the watch, the user grants access from the Me tab's
 * third-party data (the app's GoogleFitImpl asks through the auth library, Google's consent
 * answers), and the app writes the server's day into the account's Fit history: hourly steps and
 * heart rate, the night's sleep session, the day's distance and calories.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = GoogleFitPushTest.PlayServicesPresent.class)
public class GoogleFitPushTest {
    private StubServer server;
    private CRPWatch watch;

    @Implements(GoogleApiAvailability.class)
    public static class PlayServicesPresent {
        @Implementation
        public int isGooglePlayServicesAvailable(Context context) {
            return ConnectionResult.SUCCESS;
        }

        @Implementation
        public int isGooglePlayServicesAvailable(Context context, int minVersion) {
            return ConnectionResult.SUCCESS;
        }
    }

    @Before
    public void setUp() throws Exception {
        server = HealthTestSupport.start();
        watch = HealthTestSupport.bindWatch(server);
    }

    @After
    public void tearDown() {
        watch.dropLink();
        HealthTestSupport.stop(server);
    }

    @Test
    public void theSyncedDayIsWrittenToTheAccountsFitHistory() throws Exception {
        Application app = ApplicationProvider.getApplicationContext();
        // signed in to Google on the phone, no Fit access granted yet: the auth library keeps the account
        Account ann = new Account("ann@gmail.com", "com.google");
        Storage.getInstance(app).saveDefaultGoogleSignInAccount(GoogleSignInAccount.fromAccount(ann), GoogleSignInOptions.DEFAULT_SIGN_IN);

        // the watch's day: 30 steps in the first hour, heart rate 60 at midnight and 72 at 8:15, a night, 3.2 km, 215 kcal
        watch.todaySteps = new CRPStepInfo(5000, 3200, 215);
        watch.stepSlots.put(0, Arrays.asList(30, 0, 2));
        watch.todaySleep = new CRPSleepInfo(420, 120, 280, 20, Arrays.asList(
                new CRPSleepInfo.DetailBean(1380, 1500, 120, 2), new CRPSleepInfo.DetailBean(60, 420, 300, 1)));
        List<Integer> heart = new ArrayList<>(Collections.nCopies(100, 0));
        heart.set(0, 60);
        heart.set(99, 72);
        watch.todayHeartRate = new CRPHeartRateInfo(CRPHeartRateInfo.HeartRateType.TODAY_HEART_RATE, 0, 5, heart);

        GlobalSharedPrefs.setAgreePersonalPrivacy(true);
        GlobalSharedPrefs.setAgreePersonalPrivacyVersion(SystemUtil.getVersionCode(app));
        AppFlow flow = new AppFlow();
        flow.open(ShellActivity.class, new Intent());
        flow.click(app.getResources().getIdentifier("rb_user", "id", app.getPackageName()));
        flow.click(R.id.H0);
        flow.follow(ThirdDataActivity.class);
        flow.click(R.id.q0);
        flow.follow(AccessGoogleSportActivity.class);
        assertTrue(flow.view(R.id.y1).isEnabled());
        flow.click(R.id.y1);
        // the app's own request goes through the auth library's sign-in screen to Google's consent (Play services')
        flow.follow(SignInHubActivity.class);
        Intent consent = flow.startedNext();
        assertEquals("com.google.android.gms.auth.GOOGLE_SIGN_IN", consent.getAction());
        assertEquals("com.google.android.gms", consent.getPackage());
        // Ann allows what the app asked for: Play services answers, across processes, a SignInAccount
        // (4 e-mail, 7 her account holding those scopes, 8 user id); the library's screen saves it and returns
        List<Scope> asked = consent.<SignInConfiguration>getParcelableExtra("config").zba().getScopes();
        GoogleSignInAccount granted = GoogleSignInAccount.fromAccountAndScopes(ann, asked.get(0), asked.toArray(new Scope[0]));
        Parcel parcel = Parcel.obtain();
        int header = SafeParcelWriter.beginObjectHeader(parcel);
        SafeParcelWriter.writeString(parcel, 4, ann.name, false);
        SafeParcelWriter.writeParcelable(parcel, 7, granted, 0, false);
        SafeParcelWriter.writeString(parcel, 8, "104857600000000000001", false);
        SafeParcelWriter.finishObjectHeader(parcel, header);
        parcel.setDataPosition(0);
        flow.answer(Activity.RESULT_OK, new Intent().putExtra("signInAccount", SignInAccount.CREATOR.createFromParcel(parcel)));
        parcel.recycle();
        AppFlow.await(() -> flow.current.isFinishing());
        flow.returnTo(AccessGoogleSportActivity.class);

        assertFalse(flow.view(R.id.y1).isEnabled());
        GoogleSignInAccount account = GoogleSignIn.getLastSignedInAccount(app);
        HistoryClient fit = Fitness.getHistoryClient(app, account);
        assertTrue(HealthTestSupport.waitFor(() -> !fit.read(DataType.TYPE_STEP_COUNT_DELTA).isEmpty()
                && !fit.read(DataType.TYPE_HEART_RATE_BPM).isEmpty() && !fit.read(DataType.TYPE_SLEEP_SEGMENT).isEmpty()
                && !fit.read(DataType.TYPE_DISTANCE_DELTA).isEmpty() && !fit.read(DataType.TYPE_CALORIES_EXPENDED).isEmpty(), 20_000));

        Calendar midnight = Calendar.getInstance();
        midnight.set(Calendar.HOUR_OF_DAY, 0);
        midnight.set(Calendar.MINUTE, 0);
        midnight.set(Calendar.SECOND, 0);
        long start = midnight.getTimeInMillis() / 1000;
        DataPoint firstHour = fit.read(DataType.TYPE_STEP_COUNT_DELTA).get(0);
        assertEquals(start, firstHour.getStartTime(TimeUnit.SECONDS));
        assertEquals(30, firstHour.getValue(Field.FIELD_STEPS).asInt());
        List<DataPoint> rates = fit.read(DataType.TYPE_HEART_RATE_BPM);
        assertEquals(2, rates.size());
        assertEquals(60f, rates.get(0).getValue(Field.FIELD_BPM).asFloat(), 0.001f);
        assertEquals(start + 8 * 3600, rates.get(1).getStartTime(TimeUnit.SECONDS));
        assertEquals(72f, rates.get(1).getValue(Field.FIELD_BPM).asFloat(), 0.001f);
        assertEquals(DateUtil.getTodayOffset(0), Fitness.getSessionsClient(app, account).sessions().get(0).getName());
        assertEquals(3200f, fit.read(DataType.TYPE_DISTANCE_DELTA).get(0).getValue(Field.FIELD_DISTANCE).asFloat(), 0.001f);
        assertEquals(215f, fit.read(DataType.TYPE_CALORIES_EXPENDED).get(0).getValue(Field.FIELD_CALORIES).asFloat(), 0.001f);
    }
}
