package com.ralvalia.moyang;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Looper;

import androidx.test.core.app.ApplicationProvider;

import com.caltenex.ble.conn.bean.CRPAlarmClockInfo;
import com.caltenex.ble.conn.bean.CRPHeartRateInfo;
import com.caltenex.ble.conn.bean.CRPSleepInfo;
import com.caltenex.ble.conn.bean.CRPStepInfo;
import com.caltenex.standin.CRPWatch;
import com.google.gson.Gson;
import com.ralvalia.groot.global.AppRuntime;
import com.ralvalia.groot.global.device.BleService;
import com.ralvalia.groot.global.device.Device;
import com.ralvalia.groot.global.device.DeviceCmd;
import com.ralvalia.groot.global.device.listener.OnDeviceBindListener;
import com.ralvalia.groot.global.device.listener.OnDeviceDataFetchListener;
import com.ralvalia.groot.lib.common.listener.OnResultListener;
import com.ralvalia.groot.global.device.model.AlarmClockInfo;
import com.ralvalia.groot.global.device.model.AppNotification;
import com.ralvalia.groot.global.device.model.BindInfo;
import com.ralvalia.groot.global.device.model.DoNotDisturbSetting;
import com.ralvalia.groot.global.device.model.MusicControl;
import com.ralvalia.groot.global.device.model.RtkWatchFaceBg;
import com.ralvalia.groot.global.model.entity.DataUploadDomain;
import com.ralvalia.groot.global.model.entity.DeviceDialCloudInfo;
import com.ralvalia.groot.global.model.entity.FirmwareUpdateInfo;
import com.ralvalia.groot.global.model.entity.WatchWeatherInfo;
import com.ralvalia.groot.lib.common.asynccallback.AsyncCallback;
import com.ralvalia.groot.lib.common.error.Error;
import com.ralvalia.groot.lib.common.error.ServerError;
import com.ralvalia.groot.lib.component.cache.CacheManager;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.ServiceLoader;

/** The CRP watch's jobs, through the app's own driver (loaded as a BleService) and the watch stand-in. */
@RunWith(RobolectricTestRunner.class)
public class CRPWatchDriverTest {
    private static final String MAC = "C0:4B:10:22:33:44";

    private CRPWatch watch;
    private CRPWatchDeviceServiceImpl service;
    private CRPWatchBleDevice device;
    private final List<Object[]> commands = new ArrayList<>();
    private Error bindError;

    @Before
    public void setUp() {
        Application app = ApplicationProvider.getApplicationContext();
        AppRuntime.application = app;
        CacheManager.init(app);
        shadowOf(app).grantPermissions(Manifest.permission.BLUETOOTH_SCAN, Manifest.permission.BLUETOOTH_CONNECT);
        watch = CRPWatch.reset();
    }

    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Binds the watch as the device tab does: the service for model 14, its device, bind. */
    private boolean bind() {
        for (BleService<?> each : ServiceLoader.load(BleService.class)) {
            if (each.getDeviceModel() == 14) {
                service = (CRPWatchDeviceServiceImpl) each;
            }
        }
        Device found = new Device();
        found.setMac(MAC);
        found.setDid("crp-1");
        found.setPid(14);
        device = (CRPWatchBleDevice) service.buildDevice(found);
        service.init(() -> device);
        device.addDeviceCommandListener((cmd, request, response) -> commands.add(new Object[]{cmd, request}));
        boolean[] bound = new boolean[1];
        device.bind(new OnDeviceBindListener() {
            @Override
            public void onConnect() {
            }

            @Override
            public void onConfirm() {
            }

            @Override
            public void onBindServer(BindInfo bindInfo, AsyncCallback<Void, ServerError> callback) {
                callback.sendSuccessMessage(null);
            }

            @Override
            public void onSuccess() {
                bound[0] = true;
            }

            @Override
            public void onFailure(Error error) {
                bindError = error;
            }
        });
        idle();
        return bound[0];
    }

    private static <T> AsyncCallback<T, Error> into(Object[] result) {
        return new AsyncCallback<T, Error>() {
            @Override
            public void onSuccess(T value) {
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
        assertTrue(watch.time > 0);
    }

    @Test
    public void bindFailsWhenTheWatchIsOutOfRangeForTheWholeWindow() {
        watch.inRange = false;
        assertFalse(bind());
        shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofSeconds(30));
        assertEquals(null, bindError);
        shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofSeconds(35));
        assertNotNull(bindError);
        assertFalse(device.isConnected());
    }

    @Test
    public void syncCollectsStepsSleepAndHeartRate() {
        watch.todaySteps = new CRPStepInfo(5000, 3200, 180);
        watch.stepSlots.put(0, Arrays.asList(30, 0, 2));
        watch.todaySleep = new CRPSleepInfo(420, 120, 280, 20, Arrays.asList(
                new CRPSleepInfo.DetailBean(1380, 1500, 120, 2), new CRPSleepInfo.DetailBean(60, 420, 300, 1)));
        List<Integer> heart = new ArrayList<>(Collections.nCopies(100, 0));
        heart.set(99, 72);
        watch.todayHeartRate = new CRPHeartRateInfo(CRPHeartRateInfo.HeartRateType.TODAY_HEART_RATE, 0, 5, heart);
        assertTrue(bind());

        Object[] result = new Object[1];
        device.startSyncData(new OnDeviceDataFetchListener<List<byte[]>, Error>() {
            @Override
            public void onStart(int totalSize) {
            }

            @Override
            public void onProgress(float currentSize) {
            }

            @Override
            public void onSuccess(List<byte[]> r, OnResultListener resultListener) {
            }

            @Override
            public void onFailure(Error error) {
                result[0] = error;
            }

            @Override
            public void onResultSuccess(DataUploadDomain domain, OnResultListener resultListener) {
                result[0] = domain;
            }
        });
        idle();

        DataUploadDomain domain = (DataUploadDomain) result[0];
        List<String> types = new ArrayList<>();
        for (DataUploadDomain.Data data : domain.getDatas()) {
            types.add(data.getType());
        }
        assertEquals(Arrays.asList("SLEEP_RESULT_DATA", "DISTANCE_RESULT_DATA", "CALORIE_RESULT_DATA",
                "STEP_RESULT_DATA", "HEART_RATE_RESULT_DATA"), types);
        assertEquals(5000, AppRuntime.devicePropValue.getStep());
        assertEquals(72, AppRuntime.devicePropValue.getLastHeartRate().getLastHeartRate());
    }

    @Test
    public void bloodOxygenMeasuredOnTheWatchIsUploaded() {
        assertTrue(bind());
        watch.measureBloodOxygen(97);
        idle();
        Object[] last = commands.get(commands.size() - 1);
        assertEquals(DeviceCmd.UPLOAD_HEALTH_DATA, last[0]);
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
    public void alarmsAreReadFromTheWatch() {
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
        WatchWeatherInfo info = new Gson().fromJson("{name:'Hangzhou',cityUnit:0,"
                + "hour:[{temp:'21',textType:'1'}],day:[{tempMin:'15',tempMax:'24',textType:'2'}]}", WatchWeatherInfo.class);
        Object[] done = new Object[1];
        service.updateWeatherInfo(info, into(done));
        idle();
        assertEquals(Boolean.TRUE, done[0]);
        assertEquals(21, watch.temperature);
        assertEquals(0, watch.weatherKey);
        assertArrayEquals(new int[]{2, 15, 24}, watch.forecast.get(0));
    }

    @Test
    public void smsIsShownOnTheWatch() {
        assertTrue(bind());
        AppNotification notification = new AppNotification();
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
    public void photoBackgroundIsSentAndShown() {
        assertTrue(bind());
        Bitmap photo = Bitmap.createBitmap(40, 40, Bitmap.Config.ARGB_8888);
        photo.eraseColor(Color.BLUE);
        Object[] done = new Object[1];
        service.setRtkWatchFaceBackground(new RtkWatchFaceBg(photo, Bitmap.createScaledBitmap(photo, 10, 10, false)), into(done));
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
    public void cameraAndMusicKeysOnTheWatchReachTheApp() {
        assertTrue(bind());
        watch.pressShutter();
        watch.pressPhoneKey(6);
        idle();
        assertEquals(DeviceCmd.REMOTE_CAMERA, commands.get(commands.size() - 2)[0]);
        Object[] music = commands.get(commands.size() - 1);
        assertEquals(DeviceCmd.MUSIC_CONTROL, music[0]);
        assertEquals(MusicControl.Cmd.PLAY, ((MusicControl) music[1]).getCmd());
    }
}
