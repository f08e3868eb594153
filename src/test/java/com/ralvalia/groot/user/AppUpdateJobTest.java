package com.ralvalia.groot.user;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.provider.Settings;

import com.ralvalia.groot.ShellActivity;
import com.ralvalia.groot.base.ui.widgets.FeatureItemView;
import com.ralvalia.groot.user.ui.AboutActivity;
import com.ralvalia.groot.user.ui.AccountSecurityActivity;
import com.ralvalia.groot.user.ui.BugFeedbackActivity;
import com.ralvalia.groot.user.ui.R;
import com.ralvalia.groot.user.ui.SettingActivity;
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
import java.util.Map;
import java.util.zip.ZipInputStream;

/**
 * Job 9: the About page finds a newer release on the server, downloads and offers it for install; a
 * tapped push opens its page; pushes are addressed to the account signed in.
 */
@RunWith(RobolectricTestRunner.class)
public class AppUpdateJobTest {
    private static StubServer server;

    @BeforeClass
    public static void startServer() throws Exception {
        server = AppFlow.startServer();
    }

    @AfterClass
    public static void stopServer() {
        server.stop();
    }

    @After
    public void signOut() {
        AppFlow.cleanUp();
    }

    @Test
    public void aNewerReleaseIsShownDownloadedAndOfferedForInstall() throws Exception {
        Map<String, Object> release = new LinkedHashMap<>();
        release.put("new_version_code", Integer.MAX_VALUE);
        release.put("new_version_name", "9.9.9");
        release.put("change_log", "Faster sync.");
        server.<Map<String, Object>>store("user.release").put("latest", release);
        UserEndpoints.addAccount(server, "rae@example.org", "raepass12");
        AppFlow app = new AppFlow().signIn("rae@example.org", "raepass12");
        app.click(R.id.e0);
        app.follow(AboutActivity.class);
        AppFlow.await(() -> "9.9.9".equals(((FeatureItemView) app.view(R.id.K0)).getItemValue()));
        app.click(R.id.K0);
        app.click(AppFlow.dialog(app.activity()).getDialog().findViewById(com.ralvalia.groot.base.ui.R.id.m0));
        // downloaded, the package asks for the right to install apps first, then for its install
        AppFlow.await(() -> app.startedNext() != null);
        assertEquals(Settings.ACTION_MANAGE_UNKNOWN_APP_SOURCES, app.startedNext().getAction());
        shadowOf(app.current.getPackageManager()).setCanRequestPackageInstalls(true);
        app.answer(Activity.RESULT_OK, null);
        Intent install = app.startedNext();
        assertEquals("application/vnd.android.package-archive", install.getType());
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
        MiPushClient.deliver(app.current, PushMessageReceiver.KIND_CLICKED, push);
        AppFlow.await(() -> app.startedNext() != null);
        app.follow(ShellActivity.class);
        app.follow(BugFeedbackActivity.class);
    }

    @Test
    public void pushesFollowTheAccountSignedInAfterASignOut() {
        UserEndpoints.Account una = UserEndpoints.addAccount(server, "una@example.org", "unapass12");
        UserEndpoints.Account vic = UserEndpoints.addAccount(server, "vic@example.org", "vicpass12");
        AppFlow first = new AppFlow().signIn("una@example.org", "unapass12");
        AppFlow.await(() -> MiPushClient.getAllAlias(first.current).equals(Collections.singletonList(una.uid)));
        first.click(R.id.A0);
        first.follow(SettingActivity.class);
        first.click(R.id.f0);
        first.follow(AccountSecurityActivity.class);
        first.click(R.id.footer_text);
        first.click(AppFlow.dialog(first.activity()).getView().findViewById(com.ralvalia.groot.base.ui.R.id.m0));

        AppFlow second = new AppFlow().signIn("vic@example.org", "vicpass12");
        AppFlow.await(() -> MiPushClient.getAllAlias(second.current).equals(Collections.singletonList(vic.uid)));
    }
}
