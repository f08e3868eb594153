package com.ralvalia.groot.main;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.os.Looper;

import androidx.test.core.app.ApplicationProvider;

import com.alibaba.android.arouter.launcher.ARouter;

import com.ralvalia.groot.device.model.api.DeviceModuleApi;
import com.ralvalia.groot.global.AppRuntime;
import com.ralvalia.groot.global.model.entity.DataUploadDomain;
import com.ralvalia.groot.global.model.entity.DevicePropValue;
import com.ralvalia.groot.global.service.ModuleManager;
import com.ralvalia.groot.lib.common.asynccallback.AsyncCallback;
import com.ralvalia.groot.lib.common.error.Error;
import com.ralvalia.groot.lib.common.storage.sp.SharedPreEngine;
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

import java.util.Arrays;
import java.util.List;
import java.util.concurrent.atomic.AtomicReference;
import java.util.function.BooleanSupplier;

/** The health tests' common start: the stand-in server, a signed-in account, the module services. */
final class HealthTestSupport {
    private HealthTestSupport() {
    }

    static StubServer start() throws Exception {
        StubServer server = StubServer.start(0);
        Application app = ApplicationProvider.getApplicationContext();
        AppRuntime.application = app;
        AppRuntime.userAgentFormat = server.urlFormat();
        AppRuntime.startTime = System.currentTimeMillis();
        AppRuntime.devicePropValue = new DevicePropValue();
        SharedPreEngine.init(app);
        ARouter.init(app);
        ApiClient.init(OkHttpRequestClient.class, new NetworkOption.Builder().setUserAgent("groot-test").build());
        SharedPrefsUser.clearUserPrefs();
        UserProxy.instance = null;
        ModuleManager.instance = null;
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
        waitFor(() -> login.get() != null);
        ModuleManager.getInstance().init(app, false);
        return server;
    }

    static void stop(StubServer server) {
        UserProxy.instance = null;
        ModuleManager.instance = null;
        server.stop();
    }

    /** Runs the main looper until the condition holds (10 s at most). */
    static boolean waitFor(BooleanSupplier condition) throws InterruptedException {
        long deadline = System.currentTimeMillis() + 10_000;
        while (System.currentTimeMillis() < deadline) {
            shadowOf(Looper.getMainLooper()).idle();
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
        domain.setTimestamp((int) (System.currentTimeMillis() / 1000));
        domain.setDatas(List.of(data));
        AtomicReference<Object> done = new AtomicReference<>();
        DeviceModuleApi.uploadDeviceDatas(GSON.toJson2(domain), new AsyncCallback<RestResult<Boolean>, Error>() {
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
        intent.putExtra("key_postmark", AppRuntime.startTime);
        return Robolectric.buildActivity(screen, intent).setup().get();
    }
}
