package com.ralvalia.groot.device.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.bluetooth.BluetoothAdapter;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;
import androidx.test.core.app.ApplicationProvider;

import com.alibaba.android.arouter.launcher.ARouter;
import com.caltenex.standin.CRPWatch;
import com.ralvalia.groot.ShellActivity;
import com.ralvalia.groot.device.DeviceCenter;
import com.ralvalia.groot.device.base.BaseDeviceFragment;
import com.ralvalia.groot.device.ui.fragment.DeviceDetailFragment;
import com.ralvalia.groot.device.ui.fragment.DeviceTypeFragment;
import com.ralvalia.groot.device.model.api.DeviceModuleApi;
import com.ralvalia.groot.device.scan.BleScanner;
import com.ralvalia.groot.device.model.entity.RegisterDevice;
import com.ralvalia.groot.device.model.entity.RegisterDeviceResult;
import com.ralvalia.groot.device.ui.fragment.DeviceFragment;
import com.ralvalia.groot.global.AppRuntime;
import com.ralvalia.groot.global.device.Device;
import com.ralvalia.groot.global.device.listener.OnDeviceBindListener;
import com.ralvalia.groot.global.device.model.BindInfo;
import com.ralvalia.groot.global.model.GlobalSharedPrefs;
import com.ralvalia.groot.global.service.ModuleManager;
import com.ralvalia.groot.lib.ble.BleManager;
import com.ralvalia.groot.lib.common.asynccallback.AsyncCallback;
import com.ralvalia.groot.lib.common.error.Error;
import com.ralvalia.groot.lib.common.error.ServerError;
import com.ralvalia.groot.lib.common.util.SystemUtil;
import com.ralvalia.groot.lib.component.json.GSON;
import com.ralvalia.groot.lib.component.network.entity.RestResult;
import com.ralvalia.groot.lib.common.storage.sp.SharedPreEngine;
import com.ralvalia.groot.lib.component.cache.CacheManager;
import com.ralvalia.groot.lib.component.network.ApiClient;
import com.ralvalia.groot.lib.component.network.entity.NetworkOption;
import com.ralvalia.groot.lib.component.network.okhttp.OkHttpRequestClient;
import com.ralvalia.groot.notification.GrootNotificationListenerService;
import com.ralvalia.music_control.MusicControl;
import com.ralvalia.groot.user.UserProxy;
import com.ralvalia.groot.user.model.SharedPrefsUser;
import com.ralvalia.stub.device.band.BandStandIn;
import com.ralvalia.stub.device.watch.WatchStandIn;
import com.ralvalia.stub.server.StubServer;
import com.ralvalia.stub.server.UserEndpoints;

import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.util.ReflectionHelpers;

import java.time.Duration;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicReference;
import java.util.function.BooleanSupplier;

/**
 * The app as its start leaves it for the device tab: the stand-in server, the network client, the
 * router and the module services (the device module among them), with a signed-in account and the
 * CRP watch stand-in in range.
 */
public final class DeviceRig {
    static final String WATCH_MAC = "C0:4B:10:22:33:44";
    static final int WATCH_PID = 14;

    final StubServer server;
    final Application app = ApplicationProvider.getApplicationContext();
    final CRPWatch watch;

    DeviceRig() throws Exception {
        server = StubServer.start(0);
        AppRuntime.application = app;
        AppRuntime.serverUrlFormat = server.urlFormat();
        AppRuntime.flavor = "";
        AppRuntime.userType = 1;
        AppRuntime.isForeground = false; // no screen of this test's process is started yet
        // a fresh install: the prefs are this test's Application's, not the last test's
        ReflectionHelpers.setStaticField(SharedPreEngine.class, "mIsInitialized", false);
        SharedPreEngine.init(app);
        CacheManager.init(app);
        ApiClient.init(OkHttpRequestClient.class, new NetworkOption.Builder().setUserAgent("groot-test").build());
        ARouter.init(app);
        shadowOf(app).grantPermissions(Manifest.permission.BLUETOOTH_SCAN, Manifest.permission.BLUETOOTH_CONNECT,
                Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION);
        shadowOf(BluetoothAdapter.getDefaultAdapter()).setEnabled(true);
        watch = CRPWatch.reset();
        SharedPrefsUser.clearUserPrefs();
        UserProxy.instance = null;
        ModuleManager.instance = null;
        DeviceCenter.instance = null;
        BleScanner.instance = null;
        // a filled-in profile, so that the shell's check after a sync opens no profile page
        UserEndpoints.addAccount(server, "owner@example.org", "secret123").profile.put("profile_gender", "male");
        AtomicReference<Object> outcome = new AtomicReference<>();
        UserProxy.getInstance().login("owner@example.org", "secret123", "", done(outcome));
        await(() -> outcome.get() != null);
        assertEquals("ok", outcome.get());
        ModuleManager.getInstance().init(app, false);
    }

    /**
     * Binds the watch as the bind screen does after a scan: the server registers it (its did), then
     * the device center binds it through its driver and reports it to the server.
     */
    Device bindWatch() {
        RegisterDevice request = new RegisterDevice();
        request.setVersion("1");
        request.setPid(WATCH_PID);
        RegisterDevice.Device requestDevice = new RegisterDevice.Device();
        requestDevice.setMac(WATCH_MAC);
        request.setDevice(requestDevice);
        AtomicReference<Object> registered = new AtomicReference<>();
        DeviceModuleApi.registerDevice(GSON.toJson(request), new AsyncCallback<RestResult<RegisterDeviceResult>, Error>() {
            @Override
            public void onSuccess(RestResult<RegisterDeviceResult> result) {
                registered.set(result.getResult().getDevice().getDid());
            }

            @Override
            public void onFailure(Error error) {
                registered.set(error);
            }
        });
        await(() -> registered.get() != null);
        Device device = new Device();
        device.setPid(WATCH_PID);
        device.setMac(WATCH_MAC);
        device.setDid((String) registered.get());
        bind(device, null);
        return DeviceCenter.getInstance().getCurrentDevice();
    }

    /**
     * Binds the Ralvalia watch stand-in (pid 12) through the device center, the wearer confirming
     * on the watch, and waits until it is connected with its dial sizes from the product detail.
     */
    WatchStandIn bindRalvaliaWatch() {
        WatchStandIn standIn = new WatchStandIn("C8:47:8C:00:12:34").install();
        bindWatch(standIn);
        await(() -> DeviceCenter.getInstance().getCurrentDevice().getDeviceCapacity().hasDialConfig());
        return standIn;
    }

    /** Binds the app's own watch (the watch driver's stand-in) as a scan finds it; the user confirms on the watch. */
    Device bindWatch(WatchStandIn w1) {
        Device found = new Device();
        found.setMac(w1.mac);
        found.setPid(w1.pid);
        found.setName("Ralvalia Watch W1");
        bind(found, w1::confirmBind);
        return DeviceCenter.getInstance().getCurrentDevice();
    }

    /**
     * The shell as the app's signed-in start shows it (privacy terms agreed), its device tab
     * tapped: the tab's detail page for the bound device (DeviceWatchFragment for the watch).
     */
    ShellActivity openDeviceTab() {
        ShellActivity shell = openShell();
        shell.findViewById(R.id.rb_device).performClick();
        idle();
        return shell;
    }

    /** The shell as the app's signed-in start shows it (privacy terms agreed), on its main tab. */
    ShellActivity openShell() {
        GlobalSharedPrefs.setAgreePersonalPrivacy(true);
        GlobalSharedPrefs.setAgreePersonalPrivacyVersion(SystemUtil.getVersionCode(app));
        // what the consent starts beside the rig's services: the music control the shell's service uses
        MusicControl.Companion.init(app, GrootNotificationListenerService.class);
        ShellActivity shell = Robolectric.buildActivity(ShellActivity.class).setup().get();
        idle();
        return shell;
    }

    /**
     * The shell's device tab with no device bound: its add-device page lists the server's product
     * families; a tap on the one whose first product is the given one opens the screen it leads to.
     */
    static <T extends Activity> ActivityController<T> addDevice(ShellActivity shell, int pid, Class<T> screen) {
        DeviceFragment tab = (DeviceFragment) shell.getSupportFragmentManager().findFragmentByTag("tag_fra_device");
        assertTrue(tab.typeFragment instanceof DeviceTypeFragment && tab.typeFragment.isVisible());
        RecyclerView list = tab.typeFragment.requireView().findViewById(R.id.resId2131297342);
        await(() -> {
            layOut(shell);
            return list.getAdapter().getItemCount() > 0 && list.getChildCount() == list.getAdapter().getItemCount();
        });
        int row = 0;
        while (((DeviceTypeFragment.ProductAdapter) list.getAdapter()).getItem(row).getDevice().get(0).getPid() != pid) {
            row++;
        }
        shadowOf(shell).clearNextStartedActivities();
        list.getChildAt(row).performClick();
        idle();
        return next(shell, screen);
    }

    /** The device tab's page for the current device, shown in the shell. */
    static BaseDeviceFragment devicePage(ShellActivity shell) {
        DeviceFragment tab = (DeviceFragment) shell.getSupportFragmentManager().findFragmentByTag("tag_fra_device");
        BaseDeviceFragment page = ((DeviceDetailFragment) tab.detailFragment).childFragment;
        assertTrue(page.isVisible());
        return page;
    }

    /** Taps an entry of the device tab's page and returns the screen it opens. */
    static <T extends Activity> ActivityController<T> tap(ShellActivity shell, int entry, Class<T> screen) {
        View view = devicePage(shell).requireView().findViewById(entry);
        assertTrue(view.isShown());
        view.performClick();
        idle();
        return next(shell, screen);
    }

    /** Binds the band stand-in through the device center as a scan finds it, and waits until it is connected. */
    public static void bindBand(BandStandIn band) {
        Device scanned = new Device();
        scanned.setMac(band.mac);
        scanned.setName(BandStandIn.NAME);
        scanned.setPid(BandStandIn.PID);
        scanned.setMiPid(BandStandIn.MI_PID);
        bind(scanned, null);
    }

    /** Opens the bind screen as the scanner asked, its never-ending ripple held still. */
    static DeviceBindActivity openBindScreen(Intent intent) {
        ActivityController<DeviceBindActivity> bindScreen = Robolectric.buildActivity(DeviceBindActivity.class, intent).create();
        // the host steps a view animation that repeats without end for ever: the ripple stays still
        bindScreen.get().radarView.hide();
        bindScreen.get().radarView.animationSet = null;
        return bindScreen.start().postCreate(null).resume().visible().get();
    }

    /**
     * Binds a found device through the device center as the bind screen does, the wearer confirming
     * on the device when it asks (confirm may be null), and waits until it is connected.
     */
    public static void bind(Device found, Runnable confirm) {
        AtomicReference<Object> bound = new AtomicReference<>();
        DeviceCenter.getInstance().bindDevice(found, new OnDeviceBindListener() {
            @Override
            public void onConnect() {
            }

            @Override
            public void onConfirm() {
                if (confirm != null) {
                    confirm.run();
                }
            }

            @Override
            public void onBindServer(BindInfo bindInfo, AsyncCallback<Void, ServerError> callback) {
            }

            @Override
            public void onSuccess() {
                bound.set("ok");
            }

            @Override
            public void onFailure(Error error) {
                bound.set(error);
            }
        });
        await(() -> bound.get() != null);
        assertEquals("ok", bound.get());
        await(() -> DeviceCenter.getInstance().isDeviceConnected());
    }

    void stop() {
        shadowOf(BluetoothAdapter.getDefaultAdapter()).setEnabled(false);
        watch.dropLink();
        settleBle();
        // the app's requests still out are answered in this test, not on the next test's looper
        okhttp3.Dispatcher calls = ((OkHttpRequestClient) ApiClient.getClient()).okHttpClient.dispatcher();
        await(() -> calls.runningCallsCount() == 0);
        idle();
        UserProxy.instance = null;
        ModuleManager.instance = null;
        DeviceCenter.instance = null;
        ReflectionHelpers.setStaticField(SharedPreEngine.class, "mIsInitialized", false);
        server.stop();
    }

    /** Opens a screen as another screen of the app does (with its start stamp). */
    static <T extends Activity> ActivityController<T> open(Class<T> screen, Intent intent) {
        Intent start = intent == null ? new Intent(ApplicationProvider.getApplicationContext(), screen) : intent.setClass(ApplicationProvider.getApplicationContext(), screen);
        AppRuntime.startTime = System.currentTimeMillis();
        start.putExtra("key_postmark", AppRuntime.startTime);
        ActivityController<T> controller = Robolectric.buildActivity(screen, start).setup();
        idle();
        return controller;
    }

    /** The screen the given one opened last, opened as it asked. */
    @SuppressWarnings("unchecked")
    static <T extends Activity> ActivityController<T> next(Activity from, Class<T> expected) {
        Intent intent = shadowOf(from).getNextStartedActivity();
        assertEquals(expected.getName(), intent.getComponent().getClassName());
        ActivityController<T> controller = Robolectric.buildActivity(expected, intent).setup();
        idle();
        return controller;
    }

    /** Measures and lays the screen out at a phone's size, so lists make their rows. */
    public static void layOut(Activity activity) {
        View decor = activity.getWindow().getDecorView();
        decor.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
        decor.layout(0, 0, 1080, 1920);
        idle();
    }

    /**
     * Drops the band stand-in's link with Bluetooth off (the device center retries no connect)
     * and waits until the app's BLE side has taken the loss, before a test's singletons go.
     */
    public static void release(BandStandIn band) {
        shadowOf(BluetoothAdapter.getDefaultAdapter()).setEnabled(false);
        band.dropLink();
        band.settle();
        settleBle();
    }

    /** The same for the watch stand-in. */
    public static void release(WatchStandIn w1) {
        shadowOf(BluetoothAdapter.getDefaultAdapter()).setEnabled(false);
        w1.dropLink();
        w1.settle();
        settleBle();
    }

    /**
     * Lets the app's Bluetooth side go quiet before a rig resets the singletons for the next test
     * (Bluetooth off first, so the device center retries no connect): what the BLE worker has
     * queued runs, then what it posted to the main looper (connection state observers), twice.
     */
    static void settleBle() {
        Handler worker = ReflectionHelpers.getStaticField(BleManager.class, "worker");
        for (int i = 0; i < 2; i++) {
            if (worker != null) {
                CountDownLatch ran = new CountDownLatch(1);
                worker.post(ran::countDown);
                try {
                    assertTrue("BLE worker stuck", ran.await(10, TimeUnit.SECONDS));
                } catch (InterruptedException e) {
                    throw new AssertionError(e);
                }
            }
            idle();
        }
    }

    public static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    public static <T> AsyncCallback<T, Error> done(AtomicReference<Object> outcome) {
        return new AsyncCallback<T, Error>() {
            @Override
            public void onSuccess(T result) {
                outcome.set(result == null ? "ok" : result);
            }

            @Override
            public void onFailure(Error error) {
                outcome.set(error);
            }
        };
    }

    /** Runs the main looper (and the clock) until the condition holds. */
    public static void await(BooleanSupplier condition) {
        long end = System.currentTimeMillis() + 60000;
        while (!condition.getAsBoolean()) {
            assertTrue("timed out", System.currentTimeMillis() < end);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(10));
            try {
                Thread.sleep(5);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
    }
}
