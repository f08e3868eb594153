package com.ralvalia.groot.user;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.SystemClock;
import android.provider.Settings;
import android.view.MotionEvent;
import android.view.View;

import com.ralvalia.groot.ShellActivity;
import com.ralvalia.groot.base.ui.apk.SplashManager;
import com.ralvalia.groot.base.ui.dialog.UpdatePersonalPrivacyProtectionDialog;
import com.ralvalia.groot.base.ui.widgets.FeatureItemView;
import com.ralvalia.groot.device.ui.DeviceRig;
import com.ralvalia.groot.global.model.GlobalSharedPrefs;
import com.ralvalia.groot.global.model.entity.ScreenConfig;
import com.ralvalia.groot.user.ui.AboutActivity;
import com.ralvalia.groot.user.ui.AccountSecurityActivity;
import com.ralvalia.groot.user.ui.BugFeedbackActivity;
import com.ralvalia.groot.user.ui.R;
import com.ralvalia.groot.user.ui.SettingActivity;
import com.ralvalia.stub.device.band.BandStandIn;
import com.ralvalia.stub.server.StubServer;
import com.ralvalia.stub.server.UserEndpoints;
import com.xiaomi.mipush.sdk.MiPushClient;
import com.xiaomi.mipush.sdk.MiPushMessage;
import com.xiaomi.mipush.sdk.PushMessageReceiver;

import org.junit.After;
import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.nio.charset.StandardCharsets;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.zip.ZipInputStream;

/**
 * Job 9: the About page finds a newer release on the server, downloads and offers it for install; a
 * tapped push opens its page; pushes are addressed to the account signed in; the shell keeps the
 * splash screen published for the account's device; the main tab asks for a newer privacy agreement.
 */
@RunWith(RobolectricTestRunner.class)
public class AppUpdateJobTest {
    /**
     * Shared by every test in the class, so each test adds accounts with its own address; data
     * stored by earlier tests stays in the stores.
     */
    private static StubServer server;

    @BeforeClass
    public static void startServer() throws Exception {
        // Runs before any app is created in this class, so the "groot.server" property the app
        // reads already holds this server's URL format.
        server = AppFlow.startServer();
    }

    @AfterClass
    public static void stopServer() {
        server.stop();
    }

    @After
    public void signOut() {
        // Signs out and drops the theme observers after each test, so the next test's signIn boots
        // a signed-out app.
        AppFlow.cleanUp();
    }

    @Test
    public void aNewerReleaseIsShownDownloadedAndOfferedForInstall() throws Exception {
        Map<String, Object> release = new LinkedHashMap<>();
        // Integer.MAX_VALUE as the version code is above any installed build's code, so the
        // release always counts as newer.
        release.put("new_version_code", Integer.MAX_VALUE);
        release.put("new_version_name", "9.9.9");
        release.put("change_log", "Faster sync.");
        server.<Map<String, Object>>store("user.release").put("latest", release);
        UserEndpoints.addAccount(server, "rae@example.org", "raepass12");
        AppFlow app = new AppFlow().signIn("rae@example.org", "raepass12");
        app.click(R.id.e0);
        app.follow(AboutActivity.class);
        // Polls the main looper until the server's answer has filled the item K0 with the release
        // name.
        AppFlow.await(() -> "9.9.9".equals(((FeatureItemView) app.view(R.id.K0)).getItemValue()));
        app.click(R.id.K0);
        // Taps m0 in the dialog that the tap on K0 showed; the download starts from this tap.
        app.click(AppFlow.dialog(app.activity()).getDialog().findViewById(com.ralvalia.groot.base.ui.R.id.m0));
        // downloaded, the package asks for the right to install apps first, then for its install
        AppFlow.await(() -> app.startedNext() != null);
        assertEquals(Settings.ACTION_MANAGE_UNKNOWN_APP_SOURCES, app.startedNext().getAction());
        // Once the package manager reports the install right as granted, answering the settings
        // screen with RESULT_OK leads on to the install intent.
        shadowOf(app.current.getPackageManager()).setCanRequestPackageInstalls(true);
        app.answer(Activity.RESULT_OK, null);
        Intent install = app.startedNext();
        assertEquals("application/vnd.android.package-archive", install.getType());
        // The downloaded package is read as a zip through its content URI; its first entry must be
        // the manifest, which carries the release's version name.
        try (ZipInputStream apk = new ZipInputStream(app.current.getContentResolver().openInputStream(install.getData()))) {
            assertEquals("AndroidManifest.xml", apk.getNextEntry().getName());
            assertTrue(new String(apk.readAllBytes(), StandardCharsets.UTF_8).contains("versionName=9.9.9"));
        }
    }

    @Test
    public void aTappedPushOpensItsPageInTheShell() {
        UserEndpoints.addAccount(server, "sam@example.org", "sampass12");
        AppFlow app = new AppFlow().signIn("sam@example.org", "sampass12");
        MiPushMessage push = new MiPushMessage();
        Map<String, String> extra = new LinkedHashMap<>();
        extra.put("info_type", "0");
        extra.put("intent", "feedback_list");
        push.setExtra(extra);
        // Hands the push to the receiver as a tapped one; the extras pick the page it opens.
        MiPushClient.deliver(app.current, PushMessageReceiver.KIND_CLICKED, push);
        AppFlow.await(() -> app.startedNext() != null);
        // The push starts the shell first and the shell then starts the feedback screen; follow
        // checks each class in that order.
        app.follow(ShellActivity.class);
        app.follow(BugFeedbackActivity.class);
    }

    @Test
    public void aNewerPrivacyAgreementIsAskedForOnTheMainTab() {
        UserEndpoints.addAccount(server, "xia@example.org", "xiapass12");
        AppFlow app = new AppFlow().signIn("xia@example.org", "xiapass12");
        // Binds a band to the account before the main tab is picked; the band is released at the
        // end of the test.
        BandStandIn band = AppFlow.bindBand("C8:0F:10:AA:BB:35");
        app.click(app.current.getResources().getIdentifier("rb_main", "id", app.current.getPackageName()));
        // the synced tab asks the server: the first answer (1) is kept as agreed
        DeviceRig.await(() -> "1".equals(GlobalSharedPrefs.getPersonalPrivacyUpdateVision()));

        // Raises the server's agreement version to 2 only after the first answer, 1, has been
        // stored as agreed.
        server.store("start.config").put("privacy_agreement_version", 2L);
        // Lays the screen out so the refresh layout has a width to take the gesture's x from.
        DeviceRig.layOut(app.current);
        View refresh = app.view(com.ralvalia.groot.main.ui.R.id.refresh_layout);
        long t = SystemClock.uptimeMillis();
        float x = refresh.getWidth() / 2f;
        // A pull down from y 300 through 400 to 1200, released at 1200, each event 50 ms after the
        // last, which drags the list by 900 px and asks for a refresh.
        float[] ys = {300, 400, 1200, 1200};
        int[] actions = {MotionEvent.ACTION_DOWN, MotionEvent.ACTION_MOVE, MotionEvent.ACTION_MOVE, MotionEvent.ACTION_UP};
        for (int i = 0; i < actions.length; i++) {
            refresh.dispatchTouchEvent(MotionEvent.obtain(t, t + i * 50, actions[i], x, ys[i], 0));
        }
        DeviceRig.await(() -> AppFlow.dialog(app.activity()) instanceof UpdatePersonalPrivacyProtectionDialog);
        app.click(AppFlow.dialog(app.activity()).getView().findViewById(com.ralvalia.groot.base.ui.R.id.m0));
        // Agreeing in the dialog stores the new version, "2", in place of "1".
        assertEquals("2", GlobalSharedPrefs.getPersonalPrivacyUpdateVision());
        DeviceRig.release(band);
    }

    @Test
    public void theShellKeepsTheSplashScreenOfTheAccountsDevice() {
        AppFlow.serverDevice(server, UserEndpoints.addAccount(server, "wil@example.org", "wilpass12"), "C8:0F:10:00:00:09", 1);
        // Splash screens are published for pids 1 and 12, but the account's only device has pid 1,
        // so just the screen for pid 1 is kept.
        for (int pid : new int[]{1, 12}) {
            Map<String, Object> screen = new LinkedHashMap<>();
            screen.put("pid", pid);
            screen.put("show_type", 1);
            screen.put("jump_url", "https://example.org/splash/" + pid);
            server.store("user.screens").put(String.valueOf(pid), screen);
        }
        AppFlow app = new AppFlow().signIn("wil@example.org", "wilpass12");
        AppFlow.await(() -> SplashManager.getScreenConfigFromLocal(app.current) != null);
        List<ScreenConfig> kept = SplashManager.getScreenConfigFromLocal(app.current);
        assertEquals(1, kept.size());
        assertEquals("https://example.org/splash/1", kept.get(0).getJumpUrl());
    }

    @Test
    public void pushesFollowTheAccountSignedInAfterASignOut() {
        UserEndpoints.Account una = UserEndpoints.addAccount(server, "una@example.org", "unapass12");
        UserEndpoints.Account vic = UserEndpoints.addAccount(server, "vic@example.org", "vicpass12");
        AppFlow first = new AppFlow().signIn("una@example.org", "unapass12");
        // The push client's alias list must be exactly the first account's uid once it is signed
        // in.
        AppFlow.await(() -> MiPushClient.getAllAlias(first.current).equals(Collections.singletonList(una.uid)));
        first.click(R.id.A0);
        first.follow(SettingActivity.class);
        first.click(R.id.f0);
        first.follow(AccountSecurityActivity.class);
        // The footer's tap shows a dialog, and m0 in that dialog confirms the sign-out.
        first.click(R.id.footer_text);
        first.click(AppFlow.dialog(first.activity()).getView().findViewById(com.ralvalia.groot.base.ui.R.id.m0));

        AppFlow second = new AppFlow().signIn("vic@example.org", "vicpass12");
        // After the second sign-in the alias list holds only the second account's uid, so the
        // first account's alias is gone.
        AppFlow.await(() -> MiPushClient.getAllAlias(second.current).equals(Collections.singletonList(vic.uid)));
    }
}
