/*
 * Exercises the CRP watch driver end to end, starting in setUp. There, a fresh StubServer is
 * started, the app runtime is built around it, an account is signed in and ModuleManager is
 * initialised. Each test then binds the watch through DeviceCenter before calling the driver's
 * service or acting on the CRPWatch object. startBind registers the watch with the server to get
 * its did and hands a Device to DeviceCenter.bindDevice, and bind waits for the outcome and keeps
 * the service and current device the center exposes. Results come back through callbacks that fill
 * one-element Object arrays, and the tests move the Robolectric main looper with idle or await
 * until those arrays are filled.
 */
package com.ralvalia.moyang;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.bluetooth.BluetoothAdapter;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Looper;

import androidx.test.core.app.ApplicationProvider;

import com.alibaba.android.arouter.launcher.ARouter;
import com.caltenex.ble.conn.bean.CRPAlarmClockInfo;
import com.caltenex.ble.conn.bean.CRPHeartRateInfo;
import com.caltenex.ble.conn.bean.CRPMovementHeartRateInfo;
import com.caltenex.ble.conn.bean.CRPSleepInfo;
import com.caltenex.ble.conn.bean.CRPStepInfo;
import com.caltenex.standin.CRPWatch;
import com.google.gson.Gson;
import com.ralvalia.groot.device.DeviceCenter;
import com.ralvalia.groot.device.model.SharedPrefsDevice;
import com.ralvalia.groot.device.model.api.DeviceModuleApi;
import com.ralvalia.groot.device.model.entity.RegisterDevice;
import com.ralvalia.groot.device.model.entity.RegisterDeviceResult;
import com.ralvalia.groot.global.AppRuntime;
import com.ralvalia.groot.global.device.BleService;
import com.ralvalia.groot.global.device.Device;
import com.ralvalia.groot.global.device.DeviceCmd;
import com.ralvalia.groot.global.device.listener.OnDeviceBindListener;
import com.ralvalia.groot.global.device.model.AlarmClockInfo;
import com.ralvalia.groot.global.device.model.AppNotification;
import com.ralvalia.groot.global.device.model.BindInfo;
import com.ralvalia.groot.global.device.model.DoNotDisturbSetting;
import com.ralvalia.groot.global.device.model.RtkWatchFaceBg;
import com.ralvalia.groot.global.model.entity.DeviceDialCloudInfo;
import com.ralvalia.groot.global.model.entity.DevicePropValue;
import com.ralvalia.groot.global.model.entity.FirmwareUpdateInfo;
import com.ralvalia.groot.global.model.entity.SportRecordDomain;
import com.ralvalia.groot.global.model.entity.WatchWeatherInfo;
import com.ralvalia.groot.global.service.ModuleManager;
import com.ralvalia.groot.lib.common.asynccallback.AsyncCallback;
import com.ralvalia.groot.lib.common.asynccallback.DataUploadAsyncCallback;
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

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.ObjectOutputStream;
import java.nio.file.Files;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.function.BooleanSupplier;

/**
 * The CRP watch's jobs as the app runs them: through DeviceCenter, which loads the app's own CRP
 * driver as the BleService of model 14, against the watch stand-in and the stand-in server, for a
 * signed-in account.
 */
@RunWith(RobolectricTestRunner.class)
public class CRPWatchDriverTest {
    /**
     * Used both in the server registration request and on the Device passed to bindDevice, so both
     * name the same watch.
     */
    private static final String MAC = "C0:4B:10:22:33:44";

    private StubServer server;
    private String uid;
    private CRPWatch watch;
    private CRPWatchDeviceServiceImpl service;
    private CRPWatchBleDevice device;
    /**
     * Filled in arrival order by the command listener that startBind adds, one entry per command
     * with its request. cameraShutterOnTheWatchReachesTheApp reads its last entry.
     */
    private final List<Object[]> commands = new ArrayList<>();

    @Before
    public void setUp() throws Exception {
        // A new server is started for each test, so accounts and uploaded records from one test
        // are not seen by the next.
        server = StubServer.start(0);
        Application app = ApplicationProvider.getApplicationContext();
        // The static AppRuntime fields are assigned before the inits and singletons that follow.
        // serverUrlFormat is taken from this test's server.
        AppRuntime.application = app;
        AppRuntime.serverUrlFormat = server.urlFormat();
        AppRuntime.devicePropValue = new DevicePropValue();
        AppRuntime.flavor = "";
        AppRuntime.userType = 1;
        SharedPreEngine.init(app);
        CacheManager.init(app);
        ApiClient.init(OkHttpRequestClient.class, new NetworkOption.Builder().setUserAgent("groot-test").build());
        ARouter.init(app);
        // Grants the Bluetooth scan, connect and location permissions and enables the shadow
        // adapter, so the driver's checks for them pass.
        shadowOf(app).grantPermissions(Manifest.permission.BLUETOOTH_SCAN, Manifest.permission.BLUETOOTH_CONNECT,
                Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION);
        shadowOf(BluetoothAdapter.getDefaultAdapter()).setEnabled(true);
        watch = CRPWatch.reset();
        SharedPrefsUser.clearUserPrefs();
        // the preferences outlive a test in this JVM: no watch is bound yet
        SharedPrefsDevice.setDeviceList(null);
        SharedPrefsDevice.setCurrentDid(null);
        // Clearing these three singletons makes each getInstance call below build a new object for
        // this test. tearDown clears them again.
        UserProxy.instance = null;
        ModuleManager.instance = null;
        DeviceCenter.instance = null;
        uid = UserEndpoints.addAccount(server, "crp@example.org", "secret123").uid;
        Object[] login = new Object[1];
        // Signs in through UserProxy and waits for the callback. into stores TRUE for a null
        // success value, so an Error or any other value fails the assertion.
        UserProxy.getInstance().login("crp@example.org", "secret123", "", into(login));
        await(() -> login[0] != null);
        assertEquals(Boolean.TRUE, login[0]);
        // Runs only after the sign-in has completed.
        ModuleManager.getInstance().init(app, false);
    }

    @After
    public void tearDown() {
        // Drops the watch's link before the singletons are cleared and the server stops.
        watch.dropLink();
        UserProxy.instance = null;
        ModuleManager.instance = null;
        DeviceCenter.instance = null;
        server.stop();
    }

    /**
     * Runs the tasks already due on the main looper without moving its clock. This is enough for
     * driver calls that answer right away.
     */
    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Runs the main looper (and its clock) until the condition holds. */
    private static void await(BooleanSupplier condition) {
        // Gives up after 20 000 ms of real time. Each round moves the looper clock by 10 ms, then
        // sleeps 5 ms so that worker threads can post their results.
        long end = System.currentTimeMillis() + 20000;
        while (!condition.getAsBoolean()) {
            assertTrue("timed out", System.currentTimeMillis() < end);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(10));
            pause();
        }
    }

    /** Lets the app's worker threads run (a real pause: the looper's clock moves only by idling). */
    private static void pause() {
        try {
            Thread.sleep(5);
        } catch (InterruptedException e) {
            throw new AssertionError(e);
        }
    }

    /**
     * Starts the bind as the bind screen does after a scan: the server registers the watch (its
     * did), then the device center binds it through its driver. Returns the outcome holder.
     */
    private Object[] startBind() {
        // Registration request for model 14, version "1", with the watch's MAC, sent to the server
        // as JSON.
        RegisterDevice request = new RegisterDevice();
        request.setVersion("1");
        request.setPid(14);
        RegisterDevice.Device requestDevice = new RegisterDevice.Device();
        requestDevice.setMac(MAC);
        request.setDevice(requestDevice);
        Object[] registered = new Object[1];
        // the network client reads the answer's type from the callback's own type arguments
        DeviceModuleApi.registerDevice(GSON.toJson(request), new AsyncCallback<RestResult<RegisterDeviceResult>, Error>() {
            @Override
            public void onSuccess(RestResult<RegisterDeviceResult> result) {
                // registered ends up holding the server's did on success or the Error on failure.
                // After a failure, the String cast below throws ClassCastException.
                registered[0] = result.getResult().getDevice().getDid();
            }

            @Override
            public void onFailure(Error error) {
                registered[0] = error;
            }
        });
        await(() -> registered[0] != null);
        Device found = new Device();
        found.setMac(MAC);
        found.setPid(14);
        found.setDid((String) registered[0]);
        DeviceCenter center = DeviceCenter.getInstance();
        // Added before bindDevice starts, so it is in place for every command the center reports
        // from then on.
        center.addCommandListener((cmd, request1, response) -> commands.add(new Object[]{cmd, request1}));
        Object[] outcome = new Object[1];
        // Only onSuccess and onFailure record an outcome. The connect, confirm and server-bind
        // callbacks are left empty.
        center.bindDevice(found, new OnDeviceBindListener() {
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
                outcome[0] = Boolean.TRUE;
            }

            @Override
            public void onFailure(Error error) {
                outcome[0] = error;
            }
        });
        return outcome;
    }

    /** Binds the watch and takes the driver's service and device from the device center. */
    private boolean bind() {
        Object[] outcome = startBind();
        await(() -> outcome[0] != null);
        DeviceCenter center = DeviceCenter.getInstance();
        // getWearBleService is cast through BleService<?> to the driver's own class, so tests can
        // call its methods directly.
        service = (CRPWatchDeviceServiceImpl) (BleService<?>) center.getWearBleService();
        device = (CRPWatchBleDevice) center.getCurrentDevice();
        // Waits for the connection as well as the outcome before returning.
        await(center::isDeviceConnected);
        // True only when the outcome is Boolean.TRUE. An Error gives false.
        return Boolean.TRUE.equals(outcome[0]);
    }

    private static <T> AsyncCallback<T, Error> into(Object[] result) {
        return new AsyncCallback<T, Error>() {
            @Override
            public void onSuccess(T value) {
                // Void callbacks succeed with null, so null becomes Boolean.TRUE. The holder is
                // non-null once either callback has run.
                result[0] = value == null ? Boolean.TRUE : value;
            }

            @Override
            public void onFailure(Error error) {
                result[0] = error;
            }
        };
    }

    @Test
    public void bindConnectsAndReadsTheFirmwareVersion() {
        assertTrue(bind());
        assertTrue(device.isConnected());
        assertEquals(watch.firmwareVersion, device.getFwVer());
        // The watch's time must have been set during the bind.
        assertTrue(watch.time > 0);
    }

    @Test
    public void bindFailsWhenTheWatchIsOutOfRangeForTheWholeWindow() {
        // The watch stays out of range throughout. The looper moves one second per round, for at
        // most 90 rounds, which leaves room past the 60 s window.
        watch.inRange = false;
        Object[] outcome = startBind();
        long seconds = 0;
        while (outcome[0] == null && seconds < 90) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
            pause();
            seconds++;
        }
        // the driver retries for its whole 60 s window before it gives up
        assertTrue(seconds >= 60);
        assertTrue(outcome[0] instanceof Error);
        assertFalse(DeviceCenter.getInstance().isDeviceConnected());
    }

    @Test
    public void syncCollectsStepsSleepAndHeartRate() {
        // Today's steps are 5000. The heart-rate list has 100 entries, all 0 except the last one,
        // 72, which must become the last heart rate.
        watch.todaySteps = new CRPStepInfo(5000, 3200, 180);
        watch.stepSlots.put(0, Arrays.asList(30, 0, 2));
        watch.todaySleep = new CRPSleepInfo(420, 120, 280, 20, Arrays.asList(
                new CRPSleepInfo.DetailBean(1380, 1500, 120, 2), new CRPSleepInfo.DetailBean(60, 420, 300, 1)));
        List<Integer> heart = new ArrayList<>(Collections.nCopies(100, 0));
        heart.set(99, 72);
        watch.todayHeartRate = new CRPHeartRateInfo(CRPHeartRateInfo.HeartRateType.TODAY_HEART_RATE, 0, 5, heart);
        assertTrue(bind());

        Object[] result = new Object[1];
        DeviceCenter.getInstance().startSyncData(new DataUploadAsyncCallback<Integer, Error>() {
            @Override
            public void onSuccess(Integer count) {
            }

            @Override
            public void onUploadSuccess() {
                result[0] = Boolean.TRUE;
            }

            @Override
            public void onUploadFailure(Error error) {
                result[0] = error;
            }

            @Override
            public void onFailure(Error error) {
                result[0] = error;
            }
        });
        await(() -> result[0] != null);

        assertEquals(Boolean.TRUE, result[0]);
        // The server's health.records store is keyed by uid, and exactly the five record types
        // listed must have been uploaded.
        Map<String, ?> uploaded = server.<Map<String, Map<String, ?>>>store("health.records").get(uid);
        assertEquals(new HashSet<>(Arrays.asList("SLEEP_RESULT_DATA", "DISTANCE_RESULT_DATA", "CALORIE_RESULT_DATA",
                "STEP_RESULT_DATA", "HEART_RATE_RESULT_DATA")), uploaded.keySet());
        assertEquals(5000, AppRuntime.devicePropValue.getStep());
        assertEquals(72, AppRuntime.devicePropValue.getLastHeartRate().getLastHeartRate());
    }

    @Test
    @SuppressWarnings("unchecked")
    public void theEarlierWorkoutIsUploadedWithItsOwnHeartRate() {
        assertTrue(bind());
        List<SportRecordDomain> sent = new CopyOnWriteArrayList<>();
        // Collects every sport record passed along with UPLOAD_SPORT_RECORD. The
        // CopyOnWriteArrayList lets the await predicate stream the list while the listener adds to
        // it.
        device.addDeviceCommandListener((cmd, data, callback) -> {
            if (cmd == DeviceCmd.UPLOAD_SPORT_RECORD) {
                sent.addAll((List<SportRecordDomain>) data);
            }
        });
        // A fixed start in epoch milliseconds. The later workout begins 3 600 000 ms after it, and
        // each workout lasts 1 800 000 ms.
        long earlier = 1_700_000_000_000L;
        long later = earlier + 3_600_000L;
        watch.workouts.add(new CRPMovementHeartRateInfo(1, earlier, earlier + 1_800_000L, 1800, 2000, 1500, 100));
        // The earlier workout's rates 120 and 140 average (120 + 140) / 2 = 130, and the later
        // one's 100 and 110 average 105. A record starting at earlier / 1000 = 1 700 000 000 s
        // with 130 shows the rates were matched to the right workout.
        watch.workoutHeartRates.add(new CRPHeartRateInfo(CRPHeartRateInfo.HeartRateType.PART_HEART_RATE, earlier, 1, Arrays.asList(120, 140)));
        watch.finishWorkout(new CRPMovementHeartRateInfo(1, later, later + 1_800_000L, 1800, 2000, 1500, 100),
                new CRPHeartRateInfo(CRPHeartRateInfo.HeartRateType.PART_HEART_RATE, later, 1, Arrays.asList(100, 110)));
        // the watch's second heart-rate record belongs to the earlier workout
        await(() -> sent.stream().anyMatch(r -> r.getStartTime() == (int) (earlier / 1000) && r.getAvgHeartRate() == 130));
    }

    @Test
    public void bloodOxygenMeasuredOnTheWatchIsUploaded() {
        assertTrue(bind());
        // The value 97 measured on the watch must reach both AppRuntime's last blood-oxygen value
        // and the server's health records.
        watch.measureBloodOxygen(97);
        await(() -> AppRuntime.devicePropValue.getLastBloodOxygen() != null);
        assertEquals(97, AppRuntime.devicePropValue.getLastBloodOxygen().getValue());
        assertTrue(server.<Map<String, Map<String, ?>>>store("health.records").get(uid).containsKey("BLOOD_OXYGEN_RESULT_DATA"));
    }

    @Test
    public void doNotDisturbIsWrittenAndReadBack() {
        assertTrue(bind());
        DoNotDisturbSetting setting = new DoNotDisturbSetting();
        DoNotDisturbSetting.DndDuration duration = new DoNotDisturbSetting.DndDuration();
        duration.setStartTimeHour(22);
        duration.setEndTimeHour(7);
        duration.setEndTimeMinute(30);
        setting.setDurations(Collections.singletonList(duration));
        Object[] written = new Object[1];
        // Both the write and the read are queued before one idle. Afterwards the watch must hold
        // 22:00 to 7:30 as {22, 0, 7, 30}, where 0 is the unset start minute, and the read must
        // come back in TIMING mode.
        service.setDeviceSettingDoNotDisturb(setting, into(written));
        Object[] read = new Object[1];
        service.getDeviceSettingDoNotDisturb(into(read));
        idle();
        assertArrayEquals(new int[]{22, 0, 7, 30}, watch.doNotDisturb);
        DoNotDisturbSetting back = (DoNotDisturbSetting) read[0];
        assertEquals(DoNotDisturbSetting.DndMode.TIMING, back.getMode());
        assertEquals(22, back.getDurations().get(0).getStartTimeHour());
    }

    @Test
    public void languageIsSetOnTheWatch() {
        assertTrue(bind());
        Object[] done = new Object[1];
        // After English is sent, the watch's language field must read 0 and the callback must have
        // succeeded.
        service.setDeviceLanguage(Locale.ENGLISH, into(done));
        idle();
        assertEquals(0, watch.language);
        assertEquals(Boolean.TRUE, done[0]);
    }

    @Test
    public void alarmsAreReadFromTheWatch() {
        // The repeat mask 0b0111110 has five bits set, so the 7:30 alarm read back must list five
        // repeat days.
        watch.putAlarm(new CRPAlarmClockInfo(0, 7, 30, 0b0111110, true));
        assertTrue(bind());
        Object[] read = new Object[1];
        service.getDeviceAlarmClockList(into(read));
        idle();
        @SuppressWarnings("unchecked")
        List<AlarmClockInfo> alarms = (List<AlarmClockInfo>) read[0];
        assertEquals(1, alarms.size());
        assertEquals(7, alarms.get(0).getHour());
        assertEquals(5, alarms.get(0).getRepeatTypeList().size());
    }

    @Test
    public void weatherReachesTheWatch() {
        assertTrue(bind());
        // One hour entry and one day entry are sent. The watch must then show 21 degrees, weather
        // key 0 and the city name, with day 0 of the forecast stored as {2, 15, 24}: the text
        // type, then the minimum, then the maximum.
        WatchWeatherInfo info = new Gson().fromJson("{name:'Hangzhou',cityUnit:0,"
                + "hour:[{temp:'21',textType:'1'}],day:[{tempMin:'15',tempMax:'24',textType:'2'}]}", WatchWeatherInfo.class);
        Object[] done = new Object[1];
        service.updateWeatherInfo(info, into(done));
        idle();
        assertEquals(Boolean.TRUE, done[0]);
        assertEquals(21, watch.temperature);
        assertEquals(0, watch.weatherKey);
        assertEquals("Hangzhou", watch.city);
        assertArrayEquals(new int[]{2, 15, 24}, watch.forecast.get(0));

        // a current temperature below freezing is sent too
        service.updateWeatherInfo(new Gson().fromJson("{name:'Harbin',cityUnit:0,hour:[{temp:'-3',textType:'1'}]}",
                WatchWeatherInfo.class), into(done));
        idle();
        assertEquals(-3, watch.temperature);
    }

    @Test
    public void smsIsShownOnTheWatch() {
        assertTrue(bind());
        AppNotification notification = new AppNotification();
        // An SMS notification carrying only its content must leave that one text on the watch,
        // recorded with message type 1.
        notification.setType(AppNotification.Type.SMS);
        AppNotification.Sms sms = new AppNotification.Sms();
        sms.setContent("see you at 8");
        notification.setSms(sms);
        service.sendNotification(notification, into(new Object[1]));
        idle();
        assertEquals(Collections.singletonList("see you at 8"), watch.messages);
        assertEquals(Collections.singletonList(1), watch.messageTypes);
    }

    @Test
    public void watchFaceFileIsInstalled() throws Exception {
        assertTrue(bind());
        // A 600-byte temp file filled with the byte 7 is given as the dial's local path.
        // Installing it must store exactly those bytes under file key 117's neighbour, key 116.
        File face = File.createTempFile("face", ".bin");
        byte[] content = new byte[600];
        Arrays.fill(content, (byte) 7);
        Files.write(face.toPath(), content);
        DeviceDialCloudInfo dial = new DeviceDialCloudInfo();
        dial.setId(9);
        dial.setLocalTarPath(face.getPath());
        Object[] done = new Object[1];
        service.installDeviceSurface(dial, into(done));
        idle();
        assertEquals(Boolean.TRUE, done[0]);
        assertArrayEquals(content, watch.files.get(116));
    }

    @Test
    public void photoBackgroundIsSentAndShown() throws Exception {
        assertTrue(bind());
        Bitmap photo = Bitmap.createBitmap(40, 40, Bitmap.Config.ARGB_8888);
        photo.eraseColor(Color.BLUE);
        Object[] done = new Object[1];
        // Sends the 40 x 40 blue bitmap together with a 10 x 10 scaled copy. The watch must then
        // hold a file under key 117 and show face 5.
        RtkWatchFaceBg background = new RtkWatchFaceBg(photo, Bitmap.createScaledBitmap(photo, 10, 10, false));
        // it is Serializable, so it can go into an intent extra
        new ObjectOutputStream(new ByteArrayOutputStream()).writeObject(background);
        service.setRtkWatchFaceBackground(background, into(done));
        idle();
        assertEquals(Boolean.TRUE, done[0]);
        assertNotNull(watch.files.get(117));
        assertEquals(5, watch.displayWatchFace);
    }

    @Test
    public void firmwareIsUpdated() throws Exception {
        assertTrue(bind());
        File image = File.createTempFile("firmware", ".bin");
        Files.write(image.toPath(), new byte[]{1, 2, 3, 4});
        // A single UrlItem whose local file holds four bytes. The watch must receive exactly those
        // bytes as its firmware image.
        FirmwareUpdateInfo.UrlItem item = new FirmwareUpdateInfo.UrlItem();
        item.setLocalPath(image.getPath());
        FirmwareUpdateInfo info = new FirmwareUpdateInfo();
        info.setUrlList(Collections.singletonList(item));
        Object[] done = new Object[1];
        service.updateFirmware(info, into(done));
        idle();
        assertEquals(Boolean.TRUE, done[0]);
        assertArrayEquals(new byte[]{1, 2, 3, 4}, watch.firmwareImage);
    }

    @Test
    public void cameraShutterOnTheWatchReachesTheApp() {
        assertTrue(bind());
        // A shutter press on the watch must arrive as REMOTE_CAMERA, the last command recorded by
        // the listener from startBind.
        watch.pressShutter();
        idle();
        assertEquals(DeviceCmd.REMOTE_CAMERA, commands.get(commands.size() - 1)[0]);
    }
}
