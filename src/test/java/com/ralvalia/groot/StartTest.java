/*
 * Runs the app's real start under Robolectric against a StubServer. Helpers launch the manifest's
 * launcher activity and accept its privacy dialog. The signed-in test then registers an account
 * with the server and signs in through UserProxy. It launches again, walks the shell's four tabs,
 * checks that CoreService was started and held, and recreates the shell. Because the app keeps its
 * start-up state in statics, freshProcess resets those flags before the first test and after each
 * one, so each Robolectric Application begins as a new install.
 */
package com.ralvalia.groot;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.os.Looper;
import android.view.View;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.test.core.app.ApplicationProvider;

import com.ralvalia.groot.core.CoreService;
import com.ralvalia.groot.core.InitHelper;
import com.ralvalia.groot.device.DeviceCenter;
import com.ralvalia.groot.global.ComponentEngine;
import com.ralvalia.groot.lib.common.asynccallback.AsyncCallback;
import com.ralvalia.groot.lib.common.error.Error;
import com.ralvalia.groot.lib.common.storage.sp.SharedPreEngine;
import com.ralvalia.groot.user.UserProxy;
import com.ralvalia.stub.server.StubServer;
import com.ralvalia.stub.server.UserEndpoints;

import org.junit.After;
import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.util.ReflectionHelpers;

import java.util.concurrent.atomic.AtomicReference;

/**
 * The app's start from its manifest: the Application, the launcher and its privacy consent, then
 * the welcome screen for a signed-out user, or the shell's tabs (got through the router) and
 * CoreService for a signed-in one.
 */
@RunWith(RobolectricTestRunner.class)
public class StartTest {
    private static StubServer server;

    @BeforeClass
    public static void startServer() throws Exception {
        // Any free port; the app learns the address only from the groot.server property set next.
        server = StubServer.start(0);
        System.setProperty("groot.server", server.urlFormat());
        // Also reset before the first test, because earlier test classes in the same JVM may have
        // left these flags set.
        freshProcess();
    }

    @AfterClass
    public static void stopServer() {
        System.clearProperty("groot.server");
        server.stop();
    }

    /** Each test is a fresh install: the app's singletons start over with the next Application. */
    @After
    public void freshProcessAfter() {
        freshProcess();
    }

    private static void freshProcess() {
        // Resets the storage engine's flag, both init flags and the cached user proxy, so none of
        // them carries state tied to the previous test's Application.
        ReflectionHelpers.setStaticField(SharedPreEngine.class, "mIsInitialized", false);
        InitHelper.initialized = false;
        ComponentEngine.initialized = false;
        UserProxy.instance = null;
    }

    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static ActivityController<? extends Activity> launch() throws Exception {
        Application app = ApplicationProvider.getApplicationContext();
        Intent launch = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        Class<? extends Activity> launcher = Class.forName(launch.getComponent().getClassName()).asSubclass(Activity.class);
        // setup drives the activity through create, start and resume to visible, so the launcher's
        // own start logic, including its privacy dialog, has run when this returns.
        return Robolectric.buildActivity(launcher, launch).setup();
    }

    /** The launcher asks for the privacy consent first; agreeing starts the app. */
    private static void agreeToPrivacy() {
        // Drains posted work first so the dialog is showing. The view clicked is the one the
        // latest dialog finds by R.id.m0.
        idle();
        View agree = ShadowDialog.getLatestDialog().findViewById(R.id.m0);
        agree.performClick();
        idle();
    }

    /** Signs in through the user module, as the login page does, and waits for the session. */
    private static void signIn(String account, String password) throws InterruptedException {
        // An AtomicReference because the callback may run on another thread. null means no answer
        // yet, "ok" means success, and anything else is the Error received.
        AtomicReference<Object> outcome = new AtomicReference<>();
        UserProxy.getInstance().login(account, password, "", new AsyncCallback<Void, Error>() {
            @Override
            public void onSuccess(Void result) {
                outcome.set("ok");
            }

            @Override
            public void onFailure(Error error) {
                outcome.set(error);
            }
        });
        // Polls for up to 10 seconds. Each round drains the main looper, where the callback may be
        // delivered, then sleeps 10 ms so work on other threads can progress. On timeout, outcome
        // is still null and the assert below fails.
        long deadline = System.currentTimeMillis() + 10_000;
        while (outcome.get() == null && System.currentTimeMillis() < deadline) {
            idle();
            Thread.sleep(10);
        }
        assertEquals("ok", outcome.get());
    }

    /**
     * Clicks the tab's button and returns the class name of the fragment added under the given
     * tag. It returns null when there is none, so a missing tab fails assertEquals with a readable
     * value.
     */
    private static String tab(FragmentActivity shell, int tabId, String tag) {
        shell.findViewById(tabId).performClick();
        idle();
        Fragment fragment = shell.getSupportFragmentManager().findFragmentByTag(tag);
        return fragment == null ? null : fragment.getClass().getName();
    }

    @Test
    public void signedInStartShowsTheShellTabsAndStartsCoreService() throws Exception {
        launch();
        agreeToPrivacy();
        UserEndpoints.addAccount(server, "ann@example.org", "secret123");
        signIn("ann@example.org", "secret123");
        Application app = ApplicationProvider.getApplicationContext();
        // Drops the activity starts queued by the first launch and the sign-in, so the later null
        // check sees only what the second launch started.
        shadowOf(app).clearNextStartedActivities();

        ActivityController<? extends Activity> controller = launch();
        FragmentActivity shell = (FragmentActivity) controller.get();
        idle();
        assertEquals("com.ralvalia.groot.main.ui.fragment.MainFragment", tab(shell, R.id.rb_main, "tag_fra_main"));
        assertEquals("com.ralvalia.groot.sport.ui.fragment.SportFragment", tab(shell, R.id.rb_sport, "tag_fra_sport"));
        assertEquals("com.ralvalia.groot.device.ui.fragment.DeviceFragment", tab(shell, R.id.rb_device, "tag_fra_device"));
        assertEquals("com.ralvalia.groot.user.ui.fragment.UserFragment", tab(shell, R.id.rb_user, "tag_fra_user"));
        // Nothing else started: the signed-in launch stays on the shell instead of forwarding to
        // another screen.
        assertEquals(null, shadowOf(app).getNextStartedActivity());

        Intent started = shadowOf(app).getNextStartedService();
        assertEquals(CoreService.class.getName(), started.getComponent().getClassName());
        // Reads the shell's private coreService field; the service must hold itself as its
        // context, not the shell that started it.
        CoreService service = ReflectionHelpers.getField(shell, "coreService");
        assertNotNull(service);
        assertSame(service, service.context);

        // the system recreates the shell: it opens on the tab the user was on, and the device
        // service no longer holds the old shell's command listener
        Object commandListener = ReflectionHelpers.getField(shell, "commandListener");
        // recreate destroys the shell and builds a new instance from its saved state; idling lets
        // posted restore work finish.
        controller.recreate();
        idle();
        assertFalse(DeviceCenter.getInstance().commandListeners.contains(commandListener));
        // The user tab was the last one clicked, so the restored shell must show it rather than a
        // default tab.
        Fragment user = ((FragmentActivity) controller.get()).getSupportFragmentManager().findFragmentByTag("tag_fra_user");
        assertNotNull(user);
        assertFalse(user.isHidden());
    }

    @Test
    public void signedOutStartOpensTheWelcomeScreen() throws Exception {
        launch();
        agreeToPrivacy();
        // Without a sign-in, agreeing to privacy must forward to the welcome screen, which is read
        // as the next activity Robolectric recorded as started.
        Intent next = shadowOf((Application) ApplicationProvider.getApplicationContext()).getNextStartedActivity();
        assertNotNull(next);
        assertEquals("com.ralvalia.groot.user.ui.WelcomeActivity", next.getComponent().getClassName());
    }
}
