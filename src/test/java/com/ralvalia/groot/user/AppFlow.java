package com.ralvalia.groot.user;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.bluetooth.BluetoothAdapter;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;

import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.RecyclerView;
import androidx.test.core.app.ApplicationProvider;

import com.alibaba.android.arouter.core.LogisticsCenter;
import com.alibaba.android.arouter.exception.NoRouteFoundException;
import com.alibaba.android.arouter.facade.Postcard;
import com.alibaba.android.arouter.launcher.ARouter;
import com.ralvalia.groot.base.ui.theme.ThemeHelper;
import com.ralvalia.groot.device.ui.DeviceRig;
import com.ralvalia.groot.global.AppRuntime;
import com.ralvalia.groot.global.ComponentEngine;
import com.ralvalia.groot.global.service.ModuleManager;
import com.ralvalia.groot.lib.common.storage.sp.SharedPreEngine;
import com.ralvalia.groot.lib.log.Logger;
import com.ralvalia.groot.user.ui.LoginAccountActivity;
import com.ralvalia.groot.user.ui.WelcomeActivity;
import com.ralvalia.groot.user.widgets.RyAccountInputView;
import com.ralvalia.groot.user.widgets.RyPasswdInputView;
import com.ralvalia.stub.device.band.BandStandIn;
import com.ralvalia.stub.server.DeviceEndpoints;
import com.ralvalia.stub.server.StubServer;
import com.ralvalia.stub.server.UserEndpoints;

import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowActivity;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.function.BooleanSupplier;

/**
 * Drives the app as a user would, under Robolectric: boots it from its launcher (the privacy
 * consent, then the shell), follows each activity the current one starts, and waits for answers of
 * the stand-in server. Each test class starts a server in @BeforeClass and sets the app's server
 * setting ("groot.server") before the app is created.
 */
public final class AppFlow {
    public Activity current;
    /** The screens opened so far, each with the intent that started it, the current one last. */
    private final java.util.ArrayDeque<Activity> stack = new java.util.ArrayDeque<>();
    private final java.util.Map<Activity, Intent> startedBy = new java.util.HashMap<>();

    /**
     * After a test: signs out, and lets go of this test's screens, which stay registered for
     * theme changes (one per screen class) and would otherwise hear the next test's.
     */
    public static void cleanUp() {
        UserProxy.getInstance().logout();
        ThemeHelper.observers.clear();
    }

    /**
     * The band stand-in in range of the phone (Bluetooth on, its permissions granted), bound to the
     * signed-in account as the bind screen binds a scanned band.
     */
    public static BandStandIn bindBand(String mac) {
        shadowOf((Application) ApplicationProvider.getApplicationContext()).grantPermissions(Manifest.permission.BLUETOOTH_SCAN,
                Manifest.permission.BLUETOOTH_CONNECT, Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION);
        shadowOf(BluetoothAdapter.getDefaultAdapter()).setEnabled(true);
        BandStandIn band = new BandStandIn(mac).install();
        DeviceRig.bindBand(band);
        return band;
    }

    /** A device the account holds on the server before the app starts (the device service's binding). */
    public static DeviceEndpoints.Binding serverDevice(StubServer server, UserEndpoints.Account owner, String mac, int pid) {
        DeviceEndpoints.Binding device = new DeviceEndpoints.Binding();
        device.did = "did" + mac.replace(":", "").toLowerCase(java.util.Locale.ROOT);
        device.mac = mac;
        device.pid = pid;
        device.uid = owner.uid;
        server.<DeviceEndpoints.Binding>store("device.registered").put(mac, device);
        return device;
    }

    public static StubServer startServer() throws Exception {
        StubServer server = StubServer.start(0);
        System.setProperty("groot.server", server.urlFormat());
        return server;
    }

    /**
     * Starts the app signed out, up to its welcome screen: from the launcher (agreeing to the
     * privacy terms it asks for first; the shell then opens the welcome screen) when the launcher
     * is in the build, else as the Application and the shell would.
     */
    public AppFlow boot() {
        if (System.getenv("USER_LOG") != null) {
            org.robolectric.shadows.ShadowLog.stream = System.out;
        }
        Application app = ApplicationProvider.getApplicationContext();
        shadowOf(app).clearNextStartedActivities();
        Intent launch = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        Class<? extends Activity> launcher = activityClass(launch);
        if (launcher == null) {
            startWithoutLauncher(app);
            return this;
        }
        current = Robolectric.buildActivity(launcher, launch).setup().get();
        idle();
        DialogFragment consent = dialog((FragmentActivity) current);
        if (consent != null) {
            click(consent.getDialog().findViewById(com.ralvalia.groot.base.ui.R.id.m0));
        }
        follow(WelcomeActivity.class);
        return this;
    }

    /**
     * The start area's GrootApplication, InitHelper and ShellActivity are not in the build yet:
     * their start-up steps, then the welcome screen opened as ShellActivity.navigateToLogin does.
     */
    private void startWithoutLauncher(Application app) {
        Logger.init(app, true, false);
        SharedPreEngine.init(app);
        AppRuntime.application = app;
        AppRuntime.flavor = "";
        AppRuntime.userType = 1;
        AppRuntime.serverUrlFormat = System.getProperty("groot.server");
        ARouter.init(app);
        ComponentEngine.init(app, false, "Google", 0);
        ModuleManager.getInstance().init(app, false);
        current = open(WelcomeActivity.class, new Intent());
    }

    /**
     * Signs in on the sign-in screen (from the welcome screen) with an account of the stand-in
     * server, then opens the shell's user tab.
     */
    public AppFlow signIn(String account, String password) {
        boot();
        click(com.ralvalia.groot.user.ui.R.id.r);
        follow(LoginAccountActivity.class);
        ((RyAccountInputView) view(com.ralvalia.groot.user.ui.R.id.G)).setValue(account);
        ((RyPasswdInputView) view(com.ralvalia.groot.user.ui.R.id.h2)).setValue(password);
        click(com.ralvalia.groot.user.ui.R.id.C1);
        await(() -> current.isFinishing());
        return userTab();
    }

    /**
     * The shell's user tab: the shell with that tab picked when the shell is in the build, else
     * the tab's fragment, got from the router as the shell gets it, in a plain host screen.
     */
    public AppFlow userTab() {
        Class<? extends Activity> shell = activityClass(new Intent().setClassName("com.ralvalia.groot", "com.ralvalia.groot.ShellActivity"));
        if (shell != null) {
            Intent started = startedNext();
            if (started != null && shell.getName().equals(started.getComponent().getClassName())) {
                follow(shell);
            } else {
                open(shell, new Intent());
            }
            click(current.getResources().getIdentifier("rb_user", "id", current.getPackageName()));
            return this;
        }
        FragmentActivity host = Robolectric.buildActivity(TabHost.class).setup().get();
        Fragment tab = (Fragment) ARouter.getInstance().build("/user/userFragment").navigation();
        host.getSupportFragmentManager().beginTransaction().add(android.R.id.content, tab).commitNow();
        current = host;
        idle();
        return this;
    }

    /** Hosts the user tab while the shell is not in the build. */
    public static class TabHost extends androidx.appcompat.app.AppCompatActivity {
    }

    /**
     * The current screen has finished with a result: hands it to the screen that started it for a
     * result (as the system does), which becomes current again.
     */
    public <T extends Activity> T returnTo(Class<T> expected) {
        idle();
        assertTrue(current.isFinishing());
        ShadowActivity finished = shadowOf(current);
        Intent started = startedBy.get(current);
        current = stack.pop();
        assertEquals(expected, current.getClass());
        shadowOf(current).receiveResult(started, finished.getResultCode(), finished.getResultIntent());
        idle();
        return expected.cast(current);
    }

    /** Answers the activity the current one started for a result (another app's screen). */
    public void answer(int resultCode, Intent data) {
        idle();
        Intent request = shadowOf(current).getNextStartedActivity();
        assertNotNull(request);
        shadowOf(current).receiveResult(request, resultCode, data);
        idle();
    }

    /**
     * Opens a screen as the app's own navigation does (stamped with the current postmark). What
     * the screens before it started and nobody followed (the shell, which restarts itself on a
     * sign-out) is dropped: startedNext() then tells what this screen starts.
     */
    public <T extends Activity> T open(Class<T> screen, Intent intent) {
        Application app = ApplicationProvider.getApplicationContext();
        shadowOf(app).clearNextStartedActivities();
        intent.setClass(app, screen);
        AppRuntime.startTime = System.currentTimeMillis();
        intent.putExtra("key_postmark", AppRuntime.startTime);
        current = Robolectric.buildActivity(screen, intent).setup().get();
        idle();
        return screen.cast(current);
    }

    @SuppressWarnings("unchecked")
    private static Class<? extends Activity> activityClass(Intent intent) {
        try {
            return (Class<? extends Activity>) Class.forName(intent.getComponent().getClassName());
        } catch (ClassNotFoundException e) {
            return null;
        }
    }

    /** The shown dialog fragment of the activity, if any. */
    public static DialogFragment dialog(FragmentActivity activity) {
        for (Fragment f : activity.getSupportFragmentManager().getFragments()) {
            if (f instanceof DialogFragment && ((DialogFragment) f).getDialog() != null
                    && ((DialogFragment) f).getDialog().isShowing()) {
                return (DialogFragment) f;
            }
        }
        return null;
    }

    /**
     * Opens the activity that the current one started last (and makes it current); what was
     * started before it is dropped.
     */
    public <T extends Activity> T follow(Class<T> expected) {
        idle();
        Intent next = shadowOf(current).getNextStartedActivity();
        assertNotNull("no activity started from " + current.getClass().getSimpleName(), next);
        shadowOf(current).clearNextStartedActivities();
        if (!expected.getName().equals(next.getComponent().getClassName())) {
            throw new AssertionError("started " + next.getComponent().getClassName() + ", not " + expected.getName());
        }
        Activity from = current;
        current = Robolectric.buildActivity(expected, next).setup().get();
        stack.push(from);
        startedBy.put(current, next);
        idle();
        return expected.cast(current);
    }

    /** The live instance of a screen that recreated itself (for a new theme), as its window shows it. */
    public static <T extends Activity> T live(Class<T> screen) {
        for (androidx.test.runner.lifecycle.Stage stage : androidx.test.runner.lifecycle.Stage.values()) {
            for (Activity activity : androidx.test.runner.lifecycle.ActivityLifecycleMonitorRegistry.getInstance().getActivitiesInStage(stage)) {
                if (screen.isInstance(activity) && !activity.isDestroyed()) {
                    return screen.cast(activity);
                }
            }
        }
        throw new AssertionError("no live " + screen.getSimpleName());
    }

    /** The activity the current one started last and nobody followed yet, or null (kept). */
    public Intent startedNext() {
        return shadowOf(current).peekNextStartedActivity();
    }

    /**
     * The current screen finished for the screen routed at path: that screen was started, or,
     * while no class of the build serves the route (the shell, until the start area's is in), the
     * router found nothing to start.
     */
    public void assertOpened(String path) {
        idle();
        assertTrue(current.isFinishing());
        Postcard postcard = ARouter.getInstance().build(path);
        try {
            LogisticsCenter.completion(postcard);
        } catch (NoRouteFoundException e) {
            return;
        }
        Intent next = shadowOf(current).getNextStartedActivity();
        assertNotNull(next);
        assertEquals(postcard.getDestination().getName(), next.getComponent().getClassName());
    }

    public FragmentActivity activity() {
        return (FragmentActivity) current;
    }

    /** Lets the (wall) clock run on by ms, for screens that refuse a second tap within a while. */
    public void later(long ms) {
        try {
            Thread.sleep(ms);
        } catch (InterruptedException e) {
            throw new AssertionError(e);
        }
        idle();
    }

    /** Taps the first row of the list that matches, as a finger would (down, then up). */
    public void tapRow(RecyclerView list, java.util.function.Predicate<View> which) {
        idle();
        list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 1080, 1920);
        for (int i = 0; i < list.getChildCount(); i++) {
            View row = list.getChildAt(i);
            if (which.test(row)) {
                float x = row.getLeft() + row.getWidth() / 2f;
                float y = row.getTop() + row.getHeight() / 2f;
                long now = SystemClock.uptimeMillis();
                list.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, x, y, 0));
                list.dispatchTouchEvent(MotionEvent.obtain(now, now + 50, MotionEvent.ACTION_UP, x, y, 0));
                idle();
                return;
            }
        }
        throw new AssertionError("no such row");
    }

    public <T extends View> T view(int id) {
        T view = current.findViewById(id);
        assertNotNull("no view " + current.getResources().getResourceEntryName(id), view);
        return view;
    }

    public AppFlow click(int id) {
        return click(view(id));
    }

    public AppFlow click(View view) {
        assertTrue("tapped " + view + ", which is hidden or has no size", view.isShown() && view.getWidth() > 0 && view.getHeight() > 0);
        view.performClick();
        idle();
        return this;
    }

    public static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Runs the main looper until the condition holds (answers from the server come on it). */
    public static void await(BooleanSupplier condition) {
        long deadline = System.currentTimeMillis() + 30_000;
        while (!condition.getAsBoolean()) {
            if (System.currentTimeMillis() > deadline) {
                throw new AssertionError("timed out");
            }
            idle();
            try {
                Thread.sleep(10);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
        idle();
    }

    /** A red picture in the cache, readable as one picked from the gallery. */
    public static File redPicture(String name) throws IOException {
        Application context = ApplicationProvider.getApplicationContext();
        shadowOf(context).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE);
        File picture = new File(context.getCacheDir(), name);
        try (FileOutputStream out = new FileOutputStream(picture)) {
            Bitmap red = Bitmap.createBitmap(64, 64, Bitmap.Config.ARGB_8888);
            red.eraseColor(Color.RED);
            red.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        return picture;
    }
}
