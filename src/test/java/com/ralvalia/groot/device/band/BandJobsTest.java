/*
 * Runs the band's everyday jobs end to end through DeviceCenter and the driver it hands out, with
 * a BandStandIn on the Bluetooth side and a StubServer on the network side. start() gives each
 * test a fresh server, points AppRuntime at it, resets the shared singletons, signs in a new
 * account and installs the band, and stop() undoes this. Most tests first call bind(), which gives
 * DeviceCenter a scanned Device and waits for the bind to succeed and the link to come up. Every
 * wait goes through BandLink, whose await steps the main looper so callbacks posted to it can run.
 */
package com.ralvalia.groot.device.band;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.bluetooth.BluetoothAdapter;

import androidx.databinding.ViewDataBinding;
import androidx.test.core.app.ApplicationProvider;

import com.alibaba.android.arouter.launcher.ARouter;
import com.ralvalia.groot.ShellActivity;
import com.ralvalia.groot.device.DeviceCenter;
import com.ralvalia.groot.device.band.ble.stack.pb.entity.PBProperty;
import com.ralvalia.groot.device.band.ble.stack.pb.entity.PBRbp;
import com.ralvalia.groot.device.ui.DeviceRig;
import com.ralvalia.groot.global.AppRuntime;
import com.ralvalia.groot.global.device.BleService;
import com.ralvalia.groot.global.device.Device;
import com.ralvalia.groot.global.device.listener.OnDeviceBindListener;
import com.ralvalia.groot.global.device.model.BindInfo;
import com.ralvalia.groot.global.device.model.RaiseToWakeSetting;
import com.ralvalia.groot.global.model.GlobalSharedPrefs;
import com.ralvalia.groot.global.model.entity.DevicePropValue;
import com.ralvalia.groot.global.model.entity.FirmwareUpdateInfo;
import com.ralvalia.groot.global.service.ModuleManager;
import com.ralvalia.groot.lib.common.asynccallback.AsyncCallback;
import com.ralvalia.groot.lib.common.asynccallback.DataUploadAsyncCallback;
import com.ralvalia.groot.lib.common.error.Error;
import com.ralvalia.groot.lib.common.storage.sp.SharedPreEngine;
import com.ralvalia.groot.lib.common.util.FileUtil;
import com.ralvalia.groot.lib.common.util.SystemUtil;
import com.ralvalia.groot.lib.component.network.ApiClient;
import com.ralvalia.groot.lib.component.network.entity.NetworkOption;
import com.ralvalia.groot.lib.component.network.okhttp.OkHttpRequestClient;
import com.ralvalia.groot.main.MainTabSyncTest;
import com.ralvalia.groot.main.ui.databinding.MainItemCalorieBinding;
import com.ralvalia.groot.main.ui.databinding.MainItemStepBinding;
import com.ralvalia.groot.main.ui.fragment.DataFragment;
import com.ralvalia.groot.main.ui.fragment.MainFragment;
import com.ralvalia.groot.notification.GrootNotificationListenerService;
import com.ralvalia.groot.user.UserProxy;
import com.ralvalia.groot.user.model.SharedPrefsUser;
import com.ralvalia.music_control.MusicControl;
import com.ralvalia.stub.device.band.BandStandIn;
import com.ralvalia.stub.server.StubServer;
import com.ralvalia.stub.server.UserEndpoints;
import com.scwang.smartrefresh.layout.constant.RefreshState;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.nio.file.Files;
import java.util.Collections;
import java.util.Random;

/**
 * The band's jobs as the app runs them: through DeviceCenter and the band driver (the BleService
 * of model 1 that DeviceCenter loads), against the band stand-in and the stand-in server, for a
 * signed-in account.
 */
@RunWith(RobolectricTestRunner.class)
public class BandJobsTest {
    private StubServer server;
    private BandStandIn band;
    /**
     * Server-side id of the account created in start(); the linking test uses it to find that
     * account in the server's store.
     */
    private String uid;

    @Before
    public void start() throws Exception {
        // The server starts before anything else so its URL format can be written into AppRuntime
        // before the network client is set up.
        server = StubServer.start(0);
        Application app = ApplicationProvider.getApplicationContext();
        // AppRuntime holds static state that outlives a test, so each of these fields is set again
        // for every test.
        AppRuntime.application = app;
        AppRuntime.serverUrlFormat = server.urlFormat();
        AppRuntime.startTime = System.currentTimeMillis();
        AppRuntime.devicePropValue = new DevicePropValue();
        SharedPreEngine.init(app);
        ARouter.init(app);
        ApiClient.init(OkHttpRequestClient.class, new NetworkOption.Builder().setUserAgent("groot-test").build());
        // Saved user prefs and the cached singletons are cleared so that no login, module or
        // device state from an earlier test carries over.
        SharedPrefsUser.clearUserPrefs();
        UserProxy.instance = null;
        ModuleManager.instance = null;
        DeviceCenter.instance = null;
        uid = UserEndpoints.addAccount(server, "bo@example.org", "secret123").uid;
        // Signs in through UserProxy as the app does; get() waits for the callback and fails the
        // test on any error, so every test starts signed in.
        BandLink.Outcome<Void> login = BandLink.outcome();
        UserProxy.getInstance().login("bo@example.org", "secret123", "", login);
        login.get();
        // ModuleManager is initialised only after the login has finished.
        ModuleManager.getInstance().init(app, false);
        // Bluetooth is marked on in the shadow adapter before the band is installed and bound.
        shadowOf(BluetoothAdapter.getDefaultAdapter()).setEnabled(true);
        // Each test class uses its own band address, so bands from different tests are told apart.
        band = new BandStandIn("C8:0F:10:AA:BB:20").install();
    }

    @After
    public void stop() {
        // The band is released first, then the property the linking test sets, then the server,
        // and the singletons last.
        DeviceRig.release(band);
        System.clearProperty("groot.mi.server");
        server.stop();
        DeviceCenter.instance = null;
        ModuleManager.instance = null;
        UserProxy.instance = null;
    }

    /** Binds the band as the device tab does with a scanned band. */
    private Device bind() throws Exception {
        // The Device carries only what a scan gives: address, name and the two product ids.
        Device scanned = new Device();
        scanned.setMac(band.mac);
        scanned.setName(BandStandIn.NAME);
        scanned.setPid(BandStandIn.PID);
        scanned.setMiPid(BandStandIn.MI_PID);
        // A one-slot array lets the anonymous listener store its outcome, since a captured local
        // must be effectively final.
        Object[] outcome = new Object[1];
        // Only success and failure are recorded; the connect, confirm and server-bind steps are
        // left to DeviceCenter.
        DeviceCenter.getInstance().bindDevice(scanned, new OnDeviceBindListener() {
            @Override
            public void onConnect() {
            }

            @Override
            public void onConfirm() {
            }

            @Override
            public void onBindServer(BindInfo bindInfo, AsyncCallback callback) {
            }

            @Override
            public void onSuccess() {
                outcome[0] = "bound";
            }

            @Override
            public void onFailure(Error error) {
                outcome[0] = error;
            }
        });
        // Waits for either outcome, then asserts "bound", so a failure shows its Error in the
        // assertion message.
        BandLink.await(() -> outcome[0] != null);
        assertEquals("bound", outcome[0]);
        // The bound device is read back from DeviceCenter rather than using the scanned one.
        // Waiting for the connection lets callers use the link at once.
        Device current = DeviceCenter.getInstance().getCurrentDevice();
        BandLink.await(current::isConnected);
        return current;
    }

    /**
     * getWearBleService is cast to BleService<Device>, hence the unchecked warning being
     * suppressed.
     */
    @SuppressWarnings("unchecked")
    private static BleService<Device> driver() {
        return DeviceCenter.getInstance().getWearBleService();
    }

    @Test
    public void theBandReconnectsWithItsBindToken() throws Exception {
        Device device = bind();
        // Waiting until both sides see the drop, and the band has logged out, means the reconnect
        // below must log in again with the token kept from binding.
        band.dropLink();
        BandLink.await(() -> !device.isConnected() && !band.isLoggedIn());
        // No callback is passed; the test polls the device's connected state instead.
        DeviceCenter.getInstance().connectDevice(device.getDid(), null);
        BandLink.await(device::isConnected);
        assertTrue(band.isLoggedIn());
    }

    @Test
    public void aLoginThatFailsOnceIsTriedAgain() throws Exception {
        Device device = bind();
        band.dropLink();
        BandLink.await(() -> !device.isConnected() && !band.isLoggedIn());
        // the band's first answer of its run state comes garbled
        band.garble(PBRbp.CMD.DEV_GET_DEV_RUN_STATE);
        // get() fails on any error, so the garbled answer must not reach the caller, and the band
        // must still end up logged in.
        BandLink.Outcome<Void> connect = BandLink.outcome();
        DeviceCenter.getInstance().connectDevice(device.getDid(), connect);
        connect.get();
        BandLink.await(() -> device.isConnected() && band.isLoggedIn());
    }

    @Test
    public void aSyncUploadsTheBandsActivityAndSleep() throws Exception {
        bind();
        // Two records lie at fixed past times; the third is stamped now, so its 1750 steps count
        // for today and are what the main tab must show later.
        band.addActivity(1700000000, 120, 72);
        band.addActivity(1700000600, 300, 80);
        band.addActivity((int) (System.currentTimeMillis() / 1000), 1750, 90);
        band.addSleep(1700010000, 1700030000, 2);
        Object[] outcome = new Object[1];
        // Only onUploadSuccess or a failure is recorded; the count passed to onSuccess is not
        // checked.
        DeviceCenter.getInstance().startSyncData(new DataUploadAsyncCallback<Integer, Error>() {
            @Override
            public void onSuccess(Integer count) {
            }

            @Override
            public void onUploadSuccess() {
                outcome[0] = "uploaded";
            }

            @Override
            public void onUploadFailure(Error error) {
                outcome[0] = error;
            }

            @Override
            public void onFailure(Error error) {
                outcome[0] = error;
            }
        });
        // a second sync asked for while the first runs is turned away, and the first still ends
        Object[] again = new Object[1];
        // Requested at once, before the first sync can finish, so this one is expected to fail
        // through onFailure.
        DeviceCenter.getInstance().startSyncData(new DataUploadAsyncCallback<Integer, Error>() {
            @Override
            public void onSuccess(Integer count) {
            }

            @Override
            public void onUploadSuccess() {
                again[0] = "uploaded";
            }

            @Override
            public void onUploadFailure(Error error) {
            }

            @Override
            public void onFailure(Error error) {
                again[0] = error;
            }
        });
        BandLink.await(() -> outcome[0] != null);
        assertEquals("uploaded", outcome[0]);
        assertTrue(again[0] instanceof Error);
        // The server must have seen the upload call, and the band's store must empty once its
        // records are taken.
        assertTrue(server.calls().contains("POST device/data_upload"));
        BandLink.await(() -> band.storedRecords() == 0);

        // the records taken, the launcher's main tab still shows the band's steps of the day
        Application app = ApplicationProvider.getApplicationContext();
        // Privacy consent is stored as agreed for the current version code before the shell
        // activity starts.
        GlobalSharedPrefs.setAgreePersonalPrivacy(true);
        GlobalSharedPrefs.setAgreePersonalPrivacyVersion(SystemUtil.getVersionCode(app));
        // what the consent starts beside the test's services: the music control the shell's service uses
        MusicControl.Companion.init(app, GrootNotificationListenerService.class);
        // setup() takes the shell activity through create, start and resume; the main tab is then
        // found by its fragment tag.
        ShellActivity shell = Robolectric.buildActivity(ShellActivity.class).setup().get();
        MainFragment tab = (MainFragment) shell.getSupportFragmentManager().findFragmentByTag("tag_fra_main");
        // The pull is made only once the step card exists and the refresh header is at rest.
        BandLink.await(() -> card(tab, MainItemStepBinding.class) != null && tab.refreshHeader.state == RefreshState.None);
        MainTabSyncTest.pullDown(tab.refreshLayout);
        // Waits until the step card shows 1750 and the calorie card shows 70.
        BandLink.await(() -> "1750".contentEquals(card(tab, MainItemStepBinding.class).stepCountView.getText())
                && "70".contentEquals(card(tab, MainItemCalorieBinding.class).digitView.getText()));
    }

    /** One of the main tab's cards, once they are shown. */
    private static <T extends ViewDataBinding> T card(MainFragment tab, Class<T> type) {
        // Picks the first DataFragment child; this returns null while that fragment or its binding
        // is not yet there, so callers can keep polling.
        DataFragment data = (DataFragment) tab.getChildFragmentManager().getFragments().stream()
                .filter(f -> f instanceof DataFragment).findFirst().orElse(null);
        return data == null || data.binding == null ? null : MainTabSyncTest.card(data.binding.recyclerView, type);
    }

    @Test
    public void aSettingGoesToTheBandAndComesBack() throws Exception {
        bind();
        // 7:30 to 22:15 uses distinct values for all four time fields, so a swapped hour or minute
        // would be caught.
        RaiseToWakeSetting setting = new RaiseToWakeSetting();
        setting.setEnable(true);
        setting.setStartTimeHour(7);
        setting.setStartTimeMinute(30);
        setting.setEndTimeHour(22);
        setting.setEndTimeMinute(15);
        BandLink.Outcome<Void> set = BandLink.outcome();
        driver().setDeviceSettingRaiseToWake(setting, set);
        set.get();
        // The band's stored property is decoded directly, so this checks the value reached the
        // band and not only that the callback succeeded.
        assertEquals(7, PBProperty.DeviceSettingRaiseToWakePropVal.parseFrom(
                band.prop(PBProperty.PROP_ID.DEVICE_SETTING_RAISE_TO_WAKE)).getStartTimeHour());

        // The read goes back through the driver; all five fields must match what was set.
        BandLink.Outcome<RaiseToWakeSetting> read = BandLink.outcome();
        driver().getDeviceSettingRaiseToWake(read);
        RaiseToWakeSetting back = read.get();
        assertTrue(back.isEnable());
        assertEquals(7, back.getStartTimeHour());
        assertEquals(30, back.getStartTimeMinute());
        assertEquals(22, back.getEndTimeHour());
        assertEquals(15, back.getEndTimeMinute());
    }

    @Test
    public void theBandKeepsItsLanguageWhileItDoesNotFollowThePhone() throws Exception {
        bind();
        // the phone speaks English, the band Chinese, and the user has not set the band to follow the phone
        ModuleManager.getInstance().getDeviceService().syncSystemLanguage();
        // A driver read is used only to wait for band traffic to pass before the band's language
        // property is checked.
        BandLink.Outcome<RaiseToWakeSetting> read = BandLink.outcome();
        driver().getDeviceSettingRaiseToWake(read);
        read.get();
        // The band must still hold Chinese.
        assertEquals(PBProperty.LanguageParamPropVal.LANG_TYPE.CHINESE, PBProperty.LanguageParamPropVal.parseFrom(
                band.prop(PBProperty.PROP_ID.DEVICE_SETTING_LANGUAGE)).getType());
    }

    @Test
    public void aFirmwareUpdateReachesTheBand() throws Exception {
        bind();
        // The fixed seed makes the 3000 firmware bytes the same on every run.
        byte[] firmware = new byte[3000];
        new Random(5).nextBytes(firmware);
        File file = File.createTempFile("firmware", ".bin");
        Files.write(file.toPath(), firmware);
        FirmwareUpdateInfo.UrlItem item = new FirmwareUpdateInfo.UrlItem();
        item.setId(1);
        item.setLen(firmware.length);
        item.setLocalPath(file.getAbsolutePath());
        // Length and MD5 are taken from the file actually written, so the update entry matches
        // what is sent.
        item.setMd5(FileUtil.getFileMD5(file));
        FirmwareUpdateInfo update = new FirmwareUpdateInfo();
        update.setNewVersion("1.21.0");
        update.setUrlList(Collections.singletonList(item));

        BandLink.Outcome<Void> ota = BandLink.outcome();
        driver().updateFirmware(update, ota);
        ota.get();
        // Progress must have ended at exactly 1, the band must hold every byte, and its version
        // must be the one named in the update.
        assertEquals(1f, ota.progress, 0f);
        assertArrayEquals(firmware, band.firmwareReceived());
        assertEquals("1.21.0", band.fwVer());
    }

    @Test
    public void aCancelledFirmwareUpdateSendsNoMoreOfTheFile() throws Exception {
        bind();
        // At 20000 bytes the file is much larger than in the test above, so it goes out in more
        // parts and the cancel can land before the end.
        byte[] firmware = new byte[20000];
        File file = File.createTempFile("firmware", ".bin");
        Files.write(file.toPath(), firmware);
        FirmwareUpdateInfo.UrlItem item = new FirmwareUpdateInfo.UrlItem();
        item.setId(1);
        item.setLen(firmware.length);
        item.setLocalPath(file.getAbsolutePath());
        item.setMd5(FileUtil.getFileMD5(file));
        FirmwareUpdateInfo update = new FirmwareUpdateInfo();
        update.setNewVersion("1.21.0");
        update.setUrlList(Collections.singletonList(item));

        Object[] outcome = new Object[1];
        BandLink.Outcome<Void> stop = BandLink.outcome();
        driver().updateFirmware(update, new AsyncCallback<Void, Error>() {
            @Override
            public void onProgress(float progress) {
                // the user cancels once the first part is out
                if (outcome[0] == null) {
                    outcome[0] = progress;
                    driver().cancelFirmware(stop);
                }
            }

            @Override
            public void onSuccess(Void result) {
                outcome[0] = "updated";
            }

            @Override
            public void onFailure(Error error) {
                outcome[0] = error;
            }
        });
        // The update must end in failure.
        BandLink.await(() -> outcome[0] instanceof Error);
        // the stop goes out after what was queued before it
        stop.get();
        // settle() waits for the band side to finish, after which the band must hold no firmware
        // and keep version 1.20.0.
        band.settle();
        assertEquals(0, band.firmwareReceived().length);
        assertEquals("1.20.0", band.fwVer());
    }

    @Test
    public void aMiBindLinksTheBandToAMiDid() throws Exception {
        // the account has a linked Mi account; the Mi open platform is the stand-in server
        server.<UserEndpoints.Account>store("user.accounts").get(uid).third.put("mi", "mi-" + uid);
        // The format from urlFormat() is filled with "mi-api", so the system property points the
        // open-platform calls at this same server.
        System.setProperty("groot.mi.server", String.format(server.urlFormat(), "mi-api"));
        Device device = bind();
        BandLink.Outcome<Void> mi = BandLink.outcome();
        DeviceCenter.getInstance().startBindMi(mi);
        mi.get();
        assertTrue(device.isDeviceBindMi());
        // The server keeps the did it issued per band address; the band must hold that same did,
        // and the server must have a bind for it.
        String miDid = server.<String>store("band.miOpenDids").get(device.getMac());
        assertEquals(miDid, band.miDid());
        assertTrue(server.<String>store("band.miBinds").containsKey(miDid));
    }
}
