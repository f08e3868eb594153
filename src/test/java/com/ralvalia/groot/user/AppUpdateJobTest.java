package com.ralvalia.groot.user;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

import android.content.Intent;
import android.provider.Settings;

import androidx.fragment.app.DialogFragment;

import com.ralvalia.groot.ShellActivity;
import com.ralvalia.groot.global.AppRuntime;
import com.ralvalia.groot.lib.common.storage.SDCard;
import com.ralvalia.groot.base.ui.widgets.FeatureItemView;
import com.ralvalia.groot.user.ui.AboutActivity;
import com.ralvalia.groot.user.ui.BugFeedbackActivity;
import com.ralvalia.groot.user.ui.R;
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

import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.file.Files;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

/** Job 9: the About page finds a newer release on the server and offers it; a tapped push opens its page. */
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
    public void aNewerReleaseIsShownAndOffered() {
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
        assertNotNull(AppFlow.dialog(app.activity()));
    }

    @Test
    public void theUpdateIsDownloadedAndHandedToTheInstaller() throws Exception {
        ByteArrayOutputStream zip = new ByteArrayOutputStream();
        try (ZipOutputStream out = new ZipOutputStream(zip)) {
            out.putNextEntry(new ZipEntry("AndroidManifest.xml"));
            out.write("<manifest package=\"com.ralvalia.groot\"/>".getBytes("UTF-8"));
            out.closeEntry();
        }
        byte[] apk = zip.toByteArray();
        HttpServer files = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        files.createContext("/groot-9.9.9.apk", ex -> {
            ex.getResponseHeaders().set("Connection", "close");
            ex.sendResponseHeaders(200, apk.length);
            try (OutputStream os = ex.getResponseBody()) {
                os.write(apk);
            }
        });
        files.start();
        try {
            Map<String, Object> release = new LinkedHashMap<>();
            release.put("new_version_code", 999);
            release.put("new_version_name", "9.9.9");
            release.put("download_url", "http://127.0.0.1:" + files.getAddress().getPort() + "/groot-9.9.9.apk");
            release.put("length", apk.length);
            server.<Map<String, Object>>store("user.release").put("latest", release);
            UserEndpoints.addAccount(server, "ida@example.org", "idapass12");
            AppFlow app = new AppFlow().signIn("ida@example.org", "idapass12");
            app.click(R.id.e0);
            app.follow(AboutActivity.class);
            AppFlow.await(() -> "9.9.9".equals(((FeatureItemView) app.view(R.id.K0)).getItemValue()));
            app.click(R.id.K0);
            DialogFragment notice = AppFlow.dialog(app.activity());
            app.click(notice.getDialog().findViewById(com.ralvalia.groot.base.ui.R.id.m0));
            File saved = new File(SDCard.getApkDownloadDir(AppRuntime.application) + "v_999.apk");
            AppFlow.await(() -> app.startedNext() != null);
            assertArrayEquals(apk, Files.readAllBytes(saved.toPath()));
            Intent next = app.startedNext();
            assertEquals(Settings.ACTION_MANAGE_UNKNOWN_APP_SOURCES, next.getAction());
        } finally {
            files.stop(0);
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
}
