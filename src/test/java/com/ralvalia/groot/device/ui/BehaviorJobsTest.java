package com.ralvalia.groot.device.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.pm.ApplicationInfo;
import android.os.Looper;
import android.view.View;

import androidx.appcompat.app.AppCompatActivity;

import com.ralvalia.groot.GrootApplication;
import com.ralvalia.groot.ShellActivity;
import com.ralvalia.groot.device.DeviceCenter;
import com.ralvalia.groot.global.AppRuntime;
import com.ralvalia.groot.lib.log.util.GrootLogStorageUtil;
import com.ralvalia.groot.user.ui.BehaviorMarkActivity;
import com.ralvalia.groot.user.ui.BehaviorOutdoorRunActivity;
import com.ralvalia.groot.user.ui.BehaviorSleepActivity;
import com.ralvalia.groot.user.ui.fragment.UserFragment;
import com.ralvalia.stub.device.band.BandStandIn;
import com.ralvalia.stub.server.DeviceEndpoints;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.time.Duration;
import java.util.Map;

/**
 * Job 34, the raw-data recorders of the user tab's behavior marks: a recording asks the bound band
 * to stream its raw samples, writes them to a file, stops the stream, and uploads the file (the
 * record on the server, the object store, the finished upload). The band driver is the one that
 * streams raw data. In a debuggable build the user tab also leads to the developer page, whose live
 * log shows the app's log lines.
 */
@RunWith(RobolectricTestRunner.class)
public class BehaviorJobsTest {
    private DeviceRig rig;
    private BandStandIn band;

    @Before
    public void setUp() throws Exception {
        rig = new DeviceRig();
        band = new BandStandIn("C8:0F:10:AA:BB:34").install();
        // Binding happens here, before any screen is built, so every test starts with the band
        // already bound.
        DeviceRig.bindBand(band);
    }

    @After
    public void tearDown() {
        // The band is released before the rig stops, the reverse of the order setUp made them in.
        DeviceRig.release(band);
        rig.stop();
    }

    @Test
    public void aRunRecordedFromTheUserTabUploadsTheBandsRawData() {
        BehaviorMarkActivity marks = marksFromTheUserTab();
        marks.findViewById(R.id.e2).performClick();
        BehaviorOutdoorRunActivity run = DeviceRig.next(marks, BehaviorOutdoorRunActivity.class).get();
        run.findViewById(R.id.A3).performClick();
        // Three seconds of looper time pass first, and the await also needs startTime to leave -1,
        // so the recording has begun on the activity's side as well as on the band's.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
        DeviceRig.await(() -> band.isStreamingRaw() && run.startTime != -1);

        byte[] first = "ax=12,ay=-3,az=981\n".getBytes(StandardCharsets.UTF_8);
        byte[] second = "ax=15,ay=-1,az=979\n".getBytes(StandardCharsets.UTF_8);
        // The file's length is the check that each sample reached disk: each line is 19 bytes, so
        // the length is 19 after the first sample and 38 after the second.
        File raw = new File(GrootLogStorageUtil.getStoragePath(AppRuntime.application) + File.separatorChar + "raw.data");
        band.sense(first);
        DeviceRig.await(() -> raw.length() == first.length);
        band.sense(second);
        DeviceRig.await(() -> raw.length() == first.length + second.length);

        // Sixty-one seconds of looper time pass before the c0 click, so the recording has run over
        // a minute of the clock when it is stopped.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(61));
        run.findViewById(R.id.c0).performClick();
        DeviceRig.await(() -> run.resultView.getVisibility() == View.VISIBLE && !band.isStreamingRaw());
        run.remarkEdit.setText("park loop");
        run.findViewById(R.id.D3).performClick();
        DeviceRig.await(run::isFinishing);

        // The record is looked up under "1", the same id that the uploaded object's path begins
        // with.
        Map<String, Object> record = rig.server.<Map<String, Object>>store("device.rawdata").get("1");
        assertEquals(true, record.get("finished"));
        assertEquals(run.title, record.get("raw_type"));
        assertEquals("park loop", record.get("desc"));
        // The server keeps the length as a string: "38", the two samples' bytes together.
        assertEquals(String.valueOf(first.length + second.length), record.get("length"));
        byte[] stored = DeviceEndpoints.uploaded("rawdata/raw/1-" + run.title);
        assertEquals("ax=12,ay=-3,az=981\nax=15,ay=-1,az=979\n", new String(stored, StandardCharsets.UTF_8));
        // The local raw file no longer exists once the upload has finished.
        assertFalse(raw.exists());
    }

    @Test
    public void aRunStoppedWhileTheBandIsAwayLeavesOutTheTimeAway() {
        BehaviorMarkActivity marks = marksFromTheUserTab();
        marks.findViewById(R.id.e2).performClick();
        BehaviorOutdoorRunActivity run = DeviceRig.next(marks, BehaviorOutdoorRunActivity.class).get();
        run.findViewById(R.id.A3).performClick();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
        DeviceRig.await(() -> band.isStreamingRaw() && run.startTime != -1);
        // Worked time: 90 s pass with the band linked, then the link drops and 600 s more pass;
        // durationSeconds of 90 shows that the 600 s away are left out.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(90));
        band.dropLink();
        DeviceRig.await(() -> run.statusText.getVisibility() == View.VISIBLE);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(600));
        run.findViewById(R.id.c0).performClick();
        assertEquals(90, run.durationSeconds);
    }

    @Test
    public void aSleepRecordingPausesWhileTheBandIsAway() {
        BehaviorMarkActivity marks = marksFromTheUserTab();
        marks.findViewById(R.id.w3).performClick();
        BehaviorSleepActivity sleep = DeviceRig.next(marks, BehaviorSleepActivity.class).get();
        sleep.findViewById(R.id.A3).performClick();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
        DeviceRig.await(() -> band.isStreamingRaw() && sleep.startTimeSeconds != -1);
        // After the link drops, the wait ends only when the disconnected hint is visible.
        band.dropLink();
        DeviceRig.await(() -> sleep.disconnectedHint.getVisibility() == View.VISIBLE);
    }

    /** The app built debuggable: its package is flagged so when the Application reads it. */
    public static class DebuggableBuild extends GrootApplication {
        @Override
        public void onCreate() {
            // The flag is set before super.onCreate so that the application's own startup already
            // sees a debuggable package.
            getApplicationInfo().flags |= ApplicationInfo.FLAG_DEBUGGABLE;
            super.onCreate();
        }
    }

    /**
     * Runs with DebuggableBuild as the application, which is what the assertion that the k0 entry
     * is shown depends on.
     */
    @Test
    @Config(application = DebuggableBuild.class)
    public void aDebuggableBuildShowsTheAppsLogLiveFromTheUserTab() {
        ShellActivity shell = rig.openShell();
        shell.findViewById(R.id.rb_user).performClick();
        DeviceRig.idle();
        View developerEntry = shell.findViewById(R.id.k0);
        assertTrue(developerEntry.isShown());
        developerEntry.performClick();
        DeviceRig.idle();
        DeveloperActivity developer = DeviceRig.next(shell, DeveloperActivity.class).get();
        developer.findViewById(R.id.fiv_log).performClick();
        DeveloperLogActivity log = DeviceRig.next(developer, DeveloperLogActivity.class).get();
        // Dropping the band's link makes DeviceCenter log a DISCONNECTED status line, which the
        // open live log view must pick up.
        band.dropLink();
        DeviceRig.await(() -> log.logView.getText().toString().contains("DeviceCenter.sendDeviceStatus:DISCONNECTED"));
    }

    /** The user tab's behavior-mark entry opens the menu of recorders. */
    private BehaviorMarkActivity marksFromTheUserTab() {
        // A bare AppCompatActivity hosts UserFragment alone, and commitNow makes its views exist
        // before the h0 click.
        AppCompatActivity host = Robolectric.buildActivity(AppCompatActivity.class).setup().get();
        host.getSupportFragmentManager().beginTransaction().add(android.R.id.content, new UserFragment()).commitNow();
        DeviceRig.idle();
        host.findViewById(R.id.h0).performClick();
        return DeviceRig.next(host, BehaviorMarkActivity.class).get();
    }
}
