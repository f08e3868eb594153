/*
 * Drives the watch through DeviceCenter, against a StubServer and the watch held by a WatchRig.
 * start() points AppRuntime at the server, resets the user, module and device singletons,
 * registers and logs in one account, then builds a fresh rig, and stop() undoes this. The private
 * bind() runs the whole bind flow through DeviceCenter and returns its current device. The tests
 * then use the wear service or the data sync and check the callback outcome and what rig.watch or
 * the server received. Each callback writes a marker or an Error into a one-slot array, and
 * WatchRig.await is given a non-null check on it.
 */
package com.ralvalia.watch;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Application;

import androidx.test.core.app.ApplicationProvider;

import com.alibaba.android.arouter.launcher.ARouter;
import com.ralvalia.device.watch.WatchBaileysDevice;
import com.ralvalia.groot.device.DeviceCenter;
import com.ralvalia.groot.device.band.model.entity.ServerDevice;
import com.ralvalia.groot.global.AppRuntime;
import com.ralvalia.groot.global.device.Device;
import com.ralvalia.groot.global.device.listener.OnDeviceBindListener;
import com.ralvalia.groot.global.device.model.AppNotification;
import com.ralvalia.groot.global.device.model.BindInfo;
import com.ralvalia.groot.global.device.model.DoNotDisturbSetting;
import com.ralvalia.groot.global.model.entity.DevicePropValue;
import com.ralvalia.groot.global.model.entity.WatchWeatherInfo;
import com.ralvalia.groot.global.service.ModuleManager;
import com.ralvalia.groot.lib.common.asynccallback.AsyncCallback;
import com.ralvalia.groot.lib.common.asynccallback.DataUploadAsyncCallback;
import com.ralvalia.groot.lib.common.error.Error;
import com.ralvalia.groot.lib.common.error.ServerError;
import com.ralvalia.groot.lib.common.storage.sp.SharedPreEngine;
import com.ralvalia.groot.lib.component.network.ApiClient;
import com.ralvalia.groot.lib.component.network.entity.NetworkOption;
import com.ralvalia.groot.lib.component.network.okhttp.OkHttpRequestClient;
import com.ralvalia.groot.user.model.SharedPrefsUser;
import com.ralvalia.groot.user.UserProxy;
import com.ralvalia.stub.server.StubServer;
import com.ralvalia.stub.server.UserEndpoints;
import com.google.gson.Gson;
import com.google.gson.JsonElement;
import com.google.gson.JsonParser;
import com.ralvalia.watch.protocol.pb.entity.PBBodyStatus;
import com.ralvalia.watch.protocol.pb.entity.PBDataUpload;
import com.ralvalia.watch.protocol.pb.entity.PBNotification;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.Base64;
import java.util.Collections;
import java.util.List;

/**
 * The watch's jobs from the app's device center, which loads the watch driver as a BleService,
 * against the stand-in server and the watch stand-in.
 */
@RunWith(RobolectricTestRunner.class)
public class WatchDeviceCenterTest {
    /**
     * Started fresh for each test on port 0, and its urlFormat() becomes the app's server address.
     */
    private StubServer server;
    /**
     * Holds the watch that the driver talks to; tests read and steer it through rig.watch.
     */
    private WatchRig rig;

    @Before
    public void start() throws Exception {
        // Port 0 lets the server pick a free port, so the app learns the address only from
        // urlFormat() below.
        server = StubServer.start(0);
        // Without a product detail: the dial sizes of a watch's detail are resolved from ry_px_*
        // dimens that the resources don't define yet (DeviceCapacity.updateDialConfig).
        server.route("device/product_detail", c -> {
            // Throwing Fail makes this route answer with status 404.
            throw new StubServer.Fail(404, "no product detail");
        });
        Application app = ApplicationProvider.getApplicationContext();
        // The app reads these globals, so they must be set before any client, user or device code
        // runs.
        AppRuntime.application = app;
        AppRuntime.serverUrlFormat = server.urlFormat();
        AppRuntime.devicePropValue = new DevicePropValue();
        SharedPreEngine.init(app);
        ARouter.init(app);
        ApiClient.init(OkHttpRequestClient.class, new NetworkOption.Builder().setUserAgent("groot-test").build());
        SharedPrefsUser.clearUserPrefs();
        // The three singletons are cleared so objects built in an earlier test are not carried
        // over into this one.
        UserProxy.instance = null;
        ModuleManager.instance = null;
        DeviceCenter.instance = null;
        // The account is registered with the same address and password that the login below uses.
        UserEndpoints.addAccount(server, "ann@example.org", "secret123");
        Object[] login = new Object[1];
        // Both outcomes fill the slot, so the wait below ends on failure too, not only on success.
        UserProxy.getInstance().login("ann@example.org", "secret123", "", new AsyncCallback<Void, Error>() {
            public void onSuccess(Void o) {
                login[0] = "ok";
            }
            public void onFailure(Error error) {
                login[0] = error;
            }
        });
        WatchRig.await(() -> login[0] != null);
        // ModuleManager is set up only after the login has answered.
        ModuleManager.getInstance().init(app, false);
        // A new rig per test, so bind state and stored data never leak between tests.
        rig = new WatchRig();
    }

    @After
    public void stop() {
        // The watch link is dropped before the singletons are cleared, and the server is stopped
        // last.
        rig.watch.dropLink();
        DeviceCenter.instance = null;
        ModuleManager.instance = null;
        UserProxy.instance = null;
        server.stop();
    }

    /**
     * Binds through DeviceCenter with the rig's MAC and the watch PID, and fails the calling test
     * unless the listener reports success.
     */
    private Device bind() {
        Device found = new Device();
        found.setMac(WatchRig.MAC);
        found.setPid(com.ralvalia.stub.device.watch.WatchStandIn.PID);
        found.setName("Ralvalia Watch W1");
        Object[] outcome = new Object[1];
        DeviceCenter.getInstance().bindDevice(found, new OnDeviceBindListener() {
            public void onConnect() { }
            public void onConfirm() {
                // The bind waits for a confirmation on the watch, which rig.watch.confirmBind()
                // gives here.
                rig.watch.confirmBind();
            }
            // This listener leaves the server-bind callback unanswered; the outcome still has to
            // become "bound".
            public void onBindServer(BindInfo bindInfo, AsyncCallback<Void, ServerError> callback) { }
            public void onSuccess() {
                outcome[0] = "bound";
            }
            public void onFailure(Error error) {
                outcome[0] = error;
            }
        });
        WatchRig.await(() -> outcome[0] != null);
        assertEquals("bound", outcome[0]);
        // DeviceCenter's current device is the one just bound, which the tests then cast or query.
        return DeviceCenter.getInstance().getCurrentDevice();
    }

    @Test
    public void bindsTheWatchThroughItsDriver() {
        Device device = bind();
        // DeviceCenter must have built the watch's own device class, not a generic one.
        assertTrue(device instanceof WatchBaileysDevice);
        assertTrue(rig.watch.isBound());
        // The uid the watch stores at bind must be the uid of the account that logged in during
        // start().
        assertEquals(UserProxy.getInstance().accountInfo.getUid(), rig.watch.boundUid());
        WatchRig.await(device::isConnected);
    }

    @Test
    public void settingsGoThroughTheWatchService() {
        // Every later call needs a live link, so the test waits for isConnected before using the
        // wear service.
        WatchRig.await(bind()::isConnected);
        DoNotDisturbSetting dnd = new DoNotDisturbSetting();
        // A timed window from 22 to 7 crosses midnight, so the watch must keep an end hour that is
        // less than the start hour.
        dnd.setMode(DoNotDisturbSetting.DndMode.TIMING);
        DoNotDisturbSetting.DndDuration night = new DoNotDisturbSetting.DndDuration();
        night.setStartTimeHour(22);
        night.setEndTimeHour(7);
        night.setTag("night");
        // The list is copied into an ArrayList, so the setting holds a list it can change.
        dnd.setDurations(new ArrayList<>(Collections.singletonList(night)));
        Object[] outcome = new Object[1];
        DeviceCenter.getInstance().getWearBleService().setDeviceSettingDoNotDisturb(dnd, new AsyncCallback<Void, Error>() {
            public void onSuccess(Void result) {
                outcome[0] = "ok";
            }
            public void onFailure(Error error) {
                outcome[0] = error;
            }
        });
        WatchRig.await(() -> outcome[0] != null);
        assertEquals("ok", outcome[0]);

        Object[] read = new Object[1];
        // The read-back goes through the same wear service, so the watch must return the setting
        // it stored, not a copy kept by the app.
        DeviceCenter.getInstance().getWearBleService().getDeviceSettingDoNotDisturb(new AsyncCallback<DoNotDisturbSetting, Error>() {
            public void onSuccess(DoNotDisturbSetting result) {
                read[0] = result;
            }
            public void onFailure(Error error) {
                read[0] = error;
            }
        });
        WatchRig.await(() -> read[0] != null);
        // The cast throws if the read failed, since the slot then holds an Error.
        DoNotDisturbSetting kept = (DoNotDisturbSetting) read[0];
        assertEquals(DoNotDisturbSetting.DndMode.TIMING, kept.getMode());
        assertEquals(22, kept.getDurations().get(0).getStartTimeHour());
        assertEquals(7, kept.getDurations().get(0).getEndTimeHour());
        assertEquals("night", kept.getDurations().get(0).getTag());
    }

    @Test
    public void aBandJoiningTheDeviceListLeavesTheWatchOnTheWatchService() {
        Device watch = bind();
        WatchRig.await(watch::isConnected);
        // Builds the server record of the watch itself from the bound device, so the synced list
        // still holds the watch.
        ServerDevice own = new ServerDevice();
        own.setDid(watch.getDid());
        own.setPid(watch.getPid());
        own.setMac(watch.getMac());
        own.setModel(watch.getModel());
        own.setDeviceToken(watch.getToken());
        // A second device with PID 1 and its own MAC joins the list, next to the watch's record.
        ServerDevice band = new ServerDevice();
        band.setDid("band-1");
        band.setPid(1);
        band.setMac("C0:4B:10:00:00:01");
        // After this sync, getWearBleService() must still reach the watch; the SMS below fails
        // otherwise.
        DeviceCenter.getInstance().syncDeviceList(List.of(own, band));
        AppNotification sms = new AppNotification();
        sms.setType(AppNotification.Type.SMS);
        // The SMS has an empty body; only the route to the watch is under test.
        sms.setSms(new AppNotification.Sms());
        Object[] outcome = new Object[1];
        DeviceCenter.getInstance().getWearBleService().sendNotification(sms, new AsyncCallback<Void, Error>() {
            public void onSuccess(Void result) {
                outcome[0] = "ok";
            }
            public void onFailure(Error error) {
                outcome[0] = error;
            }
        });
        WatchRig.await(() -> outcome[0] != null);
        assertEquals("ok", outcome[0]);
    }

    @Test
    public void notificationsGoThroughTheWatchService() {
        WatchRig.await(bind()::isConnected);
        AppNotification sms = new AppNotification();
        sms.setType(AppNotification.Type.SMS);
        // The sender, contact and content are filled in so the test can check what reaches the
        // watch.
        AppNotification.Sms body = new AppNotification.Sms();
        body.setSender("+49 30 1234");
        body.setContact("Ann");
        body.setContent("Running late");
        sms.setSms(body);
        Object[] outcome = new Object[1];
        DeviceCenter.getInstance().getWearBleService().sendNotification(sms, new AsyncCallback<Void, Error>() {
            public void onSuccess(Void result) {
                outcome[0] = "ok";
            }
            public void onFailure(Error error) {
                outcome[0] = error;
            }
        });
        WatchRig.await(() -> outcome[0] != null);
        assertEquals("ok", outcome[0]);
        // The first notification stored on the watch must carry the content and contact set above.
        PBNotification.Notification shown = rig.watch.notifications().get(0);
        assertEquals("Running late", shown.getSms().getContent());
        assertEquals("Ann", shown.getSms().getContact());
    }

    @Test
    public void aWeatherValueThatIsNoWholeNumberFailsTheUpdate() {
        WatchRig.await(bind()::isConnected);
        // tempMax is "12.5" while tempMin is "4"; only the fraction in tempMax should make the
        // update fail.
        WatchWeatherInfo weather = new Gson().fromJson(
                "{\"name\":\"Berlin\",\"day\":[{\"fxDate\":\"2024-05-01\",\"tempMax\":\"12.5\",\"tempMin\":\"4\"}]}",
                WatchWeatherInfo.class);
        Object[] outcome = new Object[1];
        DeviceCenter.getInstance().getWearBleService().updateWeatherInfo(weather, new AsyncCallback<Void, Error>() {
            public void onSuccess(Void result) {
                outcome[0] = "ok";
            }
            public void onFailure(Error error) {
                outcome[0] = error;
            }
        });
        WatchRig.await(() -> outcome[0] != null);
        // Only the failure matters here; the kind of Error is not checked.
        assertTrue(outcome[0] instanceof Error);
    }

    @Test
    public void syncsTheWatchDataToTheServer() throws Exception {
        // Two step records are queued on the watch before it is bound: sn 0 holds 640 steps from
        // 1_700_000_000 to 1_700_000_600, sn 1 holds 641 steps from 1_700_000_600 to
        // 1_700_001_200.
        for (int sn = 0; sn < 2; sn++) {
            rig.watch.addDataSet("activity", sn, PBBodyStatus.BodyStatusRecord.newBuilder()
                    .setType(PBBodyStatus.BodyStatusRecord.Type.STEP)
                    .setStep(PBBodyStatus.StepStatusRecord.newBuilder().setStep(640 + sn)
                            .setCommon(PBBodyStatus.CommonRecord.newBuilder().setStartTime(1_700_000_000 + 600 * sn).setEndTime(1_700_000_600 + 600 * sn)))
                    .build());
        }
        // the server's raw data upload, answered here: the health stand-in reads band data sets
        List<PBDataUpload.DataSet> received = Collections.synchronizedList(new ArrayList<>());
        // The handler decodes each entry of the "data" JSON array from Base64 into a DataSet and
        // returns true as the server's answer.
        server.route("device/data_upload", c -> {
            for (JsonElement set : JsonParser.parseString(c.require("data")).getAsJsonArray()) {
                received.add(PBDataUpload.DataSet.parseFrom(Base64.getDecoder().decode(set.getAsString())));
            }
            return true;
        });
        // The route is set up before binding, so the upload cannot reach the server before the
        // handler exists.
        WatchRig.await(bind()::isConnected);
        Object[] outcome = new Object[1];
        // onSuccess, onUploadSuccess and both failure paths all write the same slot; the test
        // expects "uploaded", the upload result, not only the count.
        DeviceCenter.getInstance().startSyncData(new DataUploadAsyncCallback<Integer, Error>() {
            public void onSuccess(Integer count) {
                outcome[0] = count;
            }
            public void onUploadSuccess() {
                outcome[0] = "uploaded";
            }
            public void onUploadFailure(Error error) {
                outcome[0] = error;
            }
            public void onFailure(Error error) {
                outcome[0] = error;
            }
        });
        WatchRig.await(() -> outcome[0] != null);
        assertEquals("uploaded", outcome[0]);
        // One data set per record queued above must arrive.
        assertEquals(2, received.size());
        // The second set received is expected to be sn 1, whose record holds 640 + 1 = 641 steps.
        assertEquals(641, PBBodyStatus.BodyStatusRecord.parseFrom(received.get(1).getRecords(0).getVal()).getStep().getStep());
        // After the upload the watch is expected to hold no stored data sets.
        WatchRig.await(() -> rig.watch.storedDataSets() == 0);
    }
}
