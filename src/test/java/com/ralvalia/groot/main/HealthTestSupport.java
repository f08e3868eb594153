/*
 * Shared setup for the health tests. start() runs a StubServer on a free port, points AppRuntime
 * at it, and initialises preferences, routing, networking and the cache. It then clears the user,
 * module and device singletons, registers an account, logs in, and only after that initialises
 * ModuleManager. stop() clears those singletons again and stops the server. waitFor is the one way
 * these tests wait, and upload, open, next and bindWatch build on it to seed data, start screens
 * and bind a device.
 */
package com.ralvalia.groot.main;

import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.bluetooth.BluetoothAdapter;
import android.content.Intent;
import android.os.Looper;

import androidx.test.core.app.ApplicationProvider;

import com.alibaba.android.arouter.launcher.ARouter;

import com.caltenex.standin.CRPWatch;
import com.ralvalia.groot.device.DeviceCenter;
import com.ralvalia.groot.device.model.api.DeviceModuleApi;
import com.ralvalia.groot.device.model.entity.RegisterDevice;
import com.ralvalia.groot.device.model.entity.RegisterDeviceResult;
import com.ralvalia.groot.global.AppRuntime;
import com.ralvalia.groot.global.device.Device;
import com.ralvalia.groot.global.device.listener.OnDeviceBindListener;
import com.ralvalia.groot.global.device.model.BindInfo;
import com.ralvalia.groot.global.model.entity.DataUploadDomain;
import com.ralvalia.groot.global.model.entity.DevicePropValue;
import com.ralvalia.groot.global.service.ModuleManager;
import com.ralvalia.groot.lib.common.asynccallback.AsyncCallback;
import com.ralvalia.groot.lib.common.error.Error;
import com.ralvalia.groot.lib.common.error.ServerError;
import com.ralvalia.groot.lib.common.storage.sp.SharedPreEngine;
import com.ralvalia.groot.lib.component.cache.CacheManager;
import com.ralvalia.groot.lib.component.json.GSON;
import com.ralvalia.groot.lib.component.network.ApiClient;
import com.ralvalia.groot.lib.component.network.entity.NetworkOption;
import com.ralvalia.groot.lib.component.network.entity.RestResult;
import com.ralvalia.groot.lib.component.network.okhttp.OkHttpRequestClient;
import com.ralvalia.groot.user.UserProxy;
import com.ralvalia.groot.user.model.SharedPrefsUser;
import com.ralvalia.stub.server.StubServer;
import com.ralvalia.stub.server.UserEndpoints;

import org.robolectric.Robolectric;

import java.time.Duration;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.atomic.AtomicReference;
import java.util.function.BooleanSupplier;

/** The health tests' common start: the stand-in server, a signed-in account, the module services. */
final class HealthTestSupport {
    private HealthTestSupport() {
    }

    static StubServer start() throws Exception {
        // Port 0 lets the system choose a free port. urlFormat carries that port into AppRuntime,
        // so every API call reaches this server.
        StubServer server = StubServer.start(0);
        Application app = ApplicationProvider.getApplicationContext();
        AppRuntime.application = app;
        AppRuntime.serverUrlFormat = server.urlFormat();
        AppRuntime.startTime = System.currentTimeMillis();
        AppRuntime.devicePropValue = new DevicePropValue();
        SharedPreEngine.init(app);
        ARouter.init(app);
        ApiClient.init(OkHttpRequestClient.class, new NetworkOption.Builder().setUserAgent("groot-test").build());
        // Prefs are cleared and the singletons nulled so that getInstance builds new ones tied to
        // this run's server and login, not a previous test's.
        SharedPrefsUser.clearUserPrefs();
        UserProxy.instance = null;
        ModuleManager.instance = null;
        DeviceCenter.instance = null;
        CacheManager.init(app);
        UserEndpoints.addAccount(server, "ann@example.org", "secret123");
        AtomicReference<Object> login = new AtomicReference<>();
        UserProxy.getInstance().login("ann@example.org", "secret123", "", new AsyncCallback<Void, Error>() {
            @Override
            public void onSuccess(Void o) {
                login.set("ok");
            }

            @Override
            public void onFailure(Error error) {
                login.set(error);
            }
        });
        // Blocks until the login callback fires, but start does not check whether it stored "ok"
        // or an Error.
        waitFor(() -> login.get() != null);
        // Runs after login has completed, so the modules start with the account already in place.
        ModuleManager.getInstance().init(app, false);
        return server;
    }

    static void stop(StubServer server) {
        // Nulls the same three singletons that start cleared, then shuts the server down.
        UserProxy.instance = null;
        ModuleManager.instance = null;
        DeviceCenter.instance = null;
        server.stop();
    }

    /**
     * The CRP watch stand-in in range, registered by the server and bound through the device
     * center as the bind screen does after a scan.
     */
    static CRPWatch bindWatch(StubServer server) throws InterruptedException {
        Application app = ApplicationProvider.getApplicationContext();
        // Granting the scan, connect and location permissions and enabling the default adapter
        // lets the bind path run as if Bluetooth were available.
        shadowOf(app).grantPermissions(Manifest.permission.BLUETOOTH_SCAN, Manifest.permission.BLUETOOTH_CONNECT,
                Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION);
        shadowOf(BluetoothAdapter.getDefaultAdapter()).setEnabled(true);
        CRPWatch watch = CRPWatch.reset();
        RegisterDevice request = new RegisterDevice();
        request.setVersion("1");
        request.setPid(14);
        RegisterDevice.Device requestDevice = new RegisterDevice.Device();
        requestDevice.setMac("C0:4B:10:22:33:44");
        request.setDevice(requestDevice);
        AtomicReference<Object> registered = new AtomicReference<>();
        // The server's registration answers with the device id. It is stored so the bind below
        // uses the id the server assigned.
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
        waitFor(() -> registered.get() != null);
        Device device = new Device();
        device.setPid(14);
        device.setMac(requestDevice.getMac());
        device.setDid((String) registered.get());
        AtomicReference<Object> bound = new AtomicReference<>();
        // Only onSuccess and onFailure record anything; the connect, confirm and server-bind
        // callbacks are left empty.
        DeviceCenter.getInstance().bindDevice(device, new OnDeviceBindListener() {
            @Override
            public void onConnect() {
            }

            @Override
            public void onConfirm() {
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
        // the bind runs on the device center's pool: its link listener is set before the looper
        // hands on the watch's answer (a watch takes that long to answer)
        Thread.sleep(200);
        // The bind counts only when the listener reported success and the device center also
        // reports a connection. Anything else fails with whatever the listener stored.
        if (!waitFor(() -> "ok".equals(bound.get()) && DeviceCenter.getInstance().isDeviceConnected())) {
            throw new AssertionError("bind failed: " + bound.get());
        }
        return watch;
    }

    /** The screen the given one opened last, opened as it asked. */
    static <T extends Activity> T next(Activity from, Class<T> expected) {
        // Fails unless the given activity started something and its intent targets the expected
        // class. The screen is then built from that same intent and taken through setup.
        Intent intent = shadowOf(from).getNextStartedActivity();
        if (intent == null || !expected.getName().equals(intent.getComponent().getClassName())) {
            throw new AssertionError("opened " + intent);
        }
        return Robolectric.buildActivity(expected, intent).setup().get();
    }

    /** Runs the main looper and its clock until the condition holds (10 s at most). */
    static boolean waitFor(BooleanSupplier condition) throws InterruptedException {
        return waitFor(condition, 10_000);
    }

    /**
     * Each round advances the main looper's clock by 20 ms, runs whatever is due, and checks the
     * condition. It then sleeps 20 ms of real time so background work such as network calls can
     * progress. After the deadline it checks once more and returns false instead of throwing, so
     * each caller decides whether a timeout fails.
     */
    static boolean waitFor(BooleanSupplier condition, long millis) throws InterruptedException {
        long deadline = System.currentTimeMillis() + millis;
        while (System.currentTimeMillis() < deadline) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
            if (condition.getAsBoolean()) {
                return true;
            }
            Thread.sleep(20);
        }
        return condition.getAsBoolean();
    }

    /** Uploads day records as a synced device does (DeviceCenter.uploadHealthData's request). */
    static void upload(String type, Object... records) throws InterruptedException {
        DataUploadDomain.Data data = new DataUploadDomain.Data();
        data.setType(type);
        data.setRecords(Arrays.asList(records));
        DataUploadDomain domain = new DataUploadDomain();
        // The request's timestamp is in epoch seconds, narrowed to int.
        domain.setTimestamp((int) (System.currentTimeMillis() / 1000));
        domain.setDatas(List.of(data));
        AtomicReference<Object> done = new AtomicReference<>();
        DeviceModuleApi.uploadDeviceDatas(GSON.toJson(domain), new AsyncCallback<RestResult<Boolean>, Error>() {
            @Override
            public void onSuccess(RestResult<Boolean> result) {
                done.set(result.getResult());
            }

            @Override
            public void onFailure(Error error) {
                done.set(error);
            }
        });
        waitFor(() -> done.get() != null);
        // Only a Boolean true result counts. False, an Error, or null after a timeout all fail the
        // test.
        if (!Boolean.TRUE.equals(done.get())) {
            throw new AssertionError("upload failed: " + done.get());
        }
    }

    /** Opens one of the app's screens as the app does (stamped with the start's postmark). */
    static <T extends Activity> T open(Class<T> screen, Intent extras) {
        Intent intent = new Intent(ApplicationProvider.getApplicationContext(), screen);
        if (extras != null) {
            intent.putExtras(extras);
        }
        // Added after the caller's extras, so the postmark from start() overrides any key_postmark
        // they carried.
        intent.putExtra("key_postmark", AppRuntime.startTime);
        return Robolectric.buildActivity(screen, intent).setup().get();
    }
}
