package com.ralvalia.groot.user;

import static org.junit.Assert.assertNotNull;

import com.ralvalia.groot.ShellActivity;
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

import java.util.LinkedHashMap;
import java.util.Map;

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
