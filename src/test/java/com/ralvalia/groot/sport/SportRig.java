package com.ralvalia.groot.sport;

import static com.ralvalia.groot.device.ui.DeviceRig.await;
import static com.ralvalia.groot.device.ui.DeviceRig.done;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.bluetooth.BluetoothAdapter;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;
import androidx.test.core.app.ApplicationProvider;

import com.alibaba.android.arouter.launcher.ARouter;
import com.ralvalia.groot.ShellActivity;
import com.ralvalia.groot.base.ui.utils.NotificationHelper;
import com.ralvalia.groot.device.ui.DeviceRig;
import com.ralvalia.groot.global.AppRuntime;
import com.ralvalia.groot.device.DeviceCenter;
import com.ralvalia.groot.global.device.Device;
import com.ralvalia.groot.global.model.GlobalSharedPrefs;
import com.ralvalia.groot.global.service.ModuleManager;
import com.ralvalia.groot.lib.common.asynccallback.AsyncCallback;
import com.ralvalia.groot.lib.common.error.Error;
import com.ralvalia.groot.lib.common.storage.sp.SharedPreEngine;
import com.ralvalia.groot.lib.common.util.SystemUtil;
import com.ralvalia.groot.lib.component.cache.CacheManager;
import com.ralvalia.groot.lib.component.network.ApiClient;
import com.ralvalia.groot.lib.component.network.entity.NetworkOption;
import com.ralvalia.groot.lib.component.network.entity.RestResult;
import com.ralvalia.groot.lib.component.network.okhttp.OkHttpRequestClient;
import com.ralvalia.groot.notification.GrootNotificationListenerService;
import com.ralvalia.groot.sport.map.SportManager;
import com.ralvalia.groot.sport.model.api.SportApi;
import com.ralvalia.groot.sport.ui.R;
import com.ralvalia.groot.user.UserProxy;
import com.ralvalia.groot.user.model.SharedPrefsUser;
import com.ralvalia.music_control.MusicControl;
import com.ralvalia.stub.device.watch.WatchStandIn;
import com.ralvalia.stub.server.StubServer;
import com.ralvalia.stub.server.UserEndpoints;

import org.json.JSONArray;
import org.json.JSONObject;
import org.robolectric.Robolectric;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.atomic.AtomicReference;

/**
 * The app as its start leaves it for the sport tab: the stand-in server, the network client, the
 * router and the module services, with a signed-in account (and the watch stand-in, when bound).
 */
final class SportRig {
    final StubServer server;
    final Application app = ApplicationProvider.getApplicationContext();
    final String uid;

    SportRig() throws Exception {
        server = StubServer.start(0);
        AppRuntime.application = app;
        AppRuntime.serverUrlFormat = server.urlFormat();
        SharedPreEngine.init(app);
        CacheManager.init(app);
        ApiClient.init(OkHttpRequestClient.class, new NetworkOption.Builder().setUserAgent("groot-test").build());
        ARouter.init(app);
        SharedPrefsUser.clearUserPrefs();
        UserProxy.instance = null;
        SportManager.instance = null;
        ModuleManager.instance = null;
        DeviceCenter.instance = null;
        UserEndpoints.Account runner = UserEndpoints.addAccount(server, "runner@example.org", "secret123");
        // a filled-in profile, so that the shell's check after a sync opens no profile page
        runner.profile.put("profile_gender", "male");
        uid = runner.uid;
        AtomicReference<Object> outcome = new AtomicReference<>();
        UserProxy.getInstance().login("runner@example.org", "secret123", "", done(outcome));
        await(() -> outcome.get() != null);
        assertEquals("ok", outcome.get());
        // as CoreService does when the app starts
        NotificationHelper.createNotificationChannels(app);
        ModuleManager.getInstance().init(app, false);
    }

    /** Binds the watch stand-in through the device center as a scan finds it; the wearer confirms on the watch. */
    WatchStandIn bindWatch() {
        shadowOf(app).grantPermissions(Manifest.permission.BLUETOOTH_SCAN, Manifest.permission.BLUETOOTH_CONNECT);
        shadowOf(BluetoothAdapter.getDefaultAdapter()).setEnabled(true);
        WatchStandIn watch = new WatchStandIn("C8:47:8C:00:12:34").install();
        Device found = new Device();
        found.setMac(watch.mac);
        found.setPid(watch.pid);
        found.setName("Ralvalia Watch W1");
        DeviceRig.bind(found, watch::confirmBind);
        return watch;
    }

    void stop() {
        UserProxy.instance = null;
        SportManager.instance = null;
        ModuleManager.instance = null;
        server.stop();
    }

    /** Uploads one session's points as the phone does after a workout: {lat, lon, time in s}. */
    void uploadRun(int sessionId, double[][] points) throws Exception {
        JSONArray array = new JSONArray();
        for (double[] p : points) {
            array.put(new JSONObject().put("lat", p[0]).put("lon", p[1]).put("speed", 3f).put("bear", 0f)
                    .put("time", (long) p[2]).put("pause", false));
        }
        JSONArray data = new JSONArray().put(new JSONObject().put("session_id", sessionId).put("points", array));
        AtomicReference<Object> outcome = new AtomicReference<>();
        SportApi.uploadRunData(data.toString(), new AsyncCallback<RestResult<Boolean>, Error>() {
            @Override
            public void onSuccess(RestResult<Boolean> result) {
                outcome.set(result.getResult());
            }

            @Override
            public void onFailure(Error error) {
                outcome.set(error);
            }
        });
        await(() -> outcome.get() != null);
        assertTrue(String.valueOf(outcome.get()), Boolean.TRUE.equals(outcome.get()));
    }

    /** The shell as the app's signed-in start shows it (privacy terms agreed), on its main tab. */
    ShellActivity openShell() {
        GlobalSharedPrefs.setAgreePersonalPrivacy(true);
        GlobalSharedPrefs.setAgreePersonalPrivacyVersion(SystemUtil.getVersionCode(app));
        // what the consent starts beside the rig's services: the music control the shell's service uses
        MusicControl.Companion.init(app, GrootNotificationListenerService.class);
        ShellActivity shell = Robolectric.buildActivity(ShellActivity.class).setup().get();
        DeviceRig.idle();
        return shell;
    }

    /** The shell with its sport tab tapped. */
    ShellActivity openSportTab() {
        ShellActivity shell = openShell();
        shell.findViewById(R.id.rb_sport).performClick();
        DeviceRig.idle();
        return shell;
    }

    /** Lays the window out and returns the texts of the rows (those with text) of the list with this id, in order. */
    static List<String> rows(Activity activity, int listId) {
        View root = activity.getWindow().getDecorView();
        root.measure(View.MeasureSpec.makeMeasureSpec(720, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(2560, View.MeasureSpec.EXACTLY));
        root.layout(0, 0, 720, 2560);
        RecyclerView list = activity.findViewById(listId);
        List<String> rows = new ArrayList<>();
        if (list == null) {
            return rows;
        }
        for (int i = 0; i < list.getChildCount(); i++) {
            String text = texts(list.getChildAt(i));
            if (!text.isEmpty()) {
                rows.add(text);
            }
        }
        return rows;
    }

    static String texts(View view) {
        if (view instanceof TextView) {
            return ((TextView) view).getText().toString();
        }
        StringBuilder out = new StringBuilder();
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                String text = texts(group.getChildAt(i));
                if (!text.isEmpty()) {
                    out.append(out.length() == 0 ? "" : " ").append(text);
                }
            }
        }
        return out.toString();
    }

    /** The activity the app started last, built as the system would start it. */
    static <T extends Activity> T startedActivity(Class<T> type) {
        Intent intent = shadowOf(ApplicationProvider.<Application>getApplicationContext()).getNextStartedActivity();
        assertTrue("no activity started", intent != null && intent.getComponent().getClassName().equals(type.getName()));
        return Robolectric.buildActivity(type, intent).setup().get();
    }
}
