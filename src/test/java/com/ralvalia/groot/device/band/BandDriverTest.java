package com.ralvalia.groot.device.band;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.bluetooth.BluetoothAdapter;

import com.ralvalia.groot.device.band.ble.stack.pb.entity.PBDataUpload;
import com.ralvalia.groot.device.band.manager.OtaManager;
import com.ralvalia.groot.device.model.entity.ScannedDevice;
import com.ralvalia.groot.device.scan.BleScanner;
import com.ralvalia.groot.device.ui.adapter.DeviceFilter;
import com.ralvalia.groot.global.AppRuntime;
import com.ralvalia.groot.global.device.Device;
import com.ralvalia.groot.global.device.listener.OnBindSyncListener;
import com.ralvalia.groot.global.device.listener.OnDeviceBindListener;
import com.ralvalia.groot.global.device.listener.OnDeviceDataFetchListener;
import com.ralvalia.groot.global.device.model.BindInfo;
import com.ralvalia.groot.global.device.model.GetServerRalvaliaUnbindTokenResult;
import com.ralvalia.groot.global.device.model.RalvaliaBindToken;
import com.ralvalia.groot.global.device.model.UnBindDeviceResult;
import com.ralvalia.groot.global.model.entity.BindEntry;
import com.ralvalia.groot.global.model.entity.DataUploadDomain;
import com.ralvalia.groot.global.model.entity.FirmwareUpdateInfo;
import com.ralvalia.groot.lib.ble.Ble;
import com.ralvalia.groot.lib.common.asynccallback.AsyncCallback;
import com.ralvalia.groot.lib.common.crypto.Base64Coder;
import com.ralvalia.groot.lib.common.error.Error;
import com.ralvalia.groot.lib.common.error.ServerError;
import com.ralvalia.groot.lib.common.listener.OnResultListener;
import com.ralvalia.groot.lib.common.storage.sp.SharedPreEngine;
import com.ralvalia.groot.lib.common.util.FileUtil;
import com.ralvalia.groot.lib.component.network.ApiClient;
import com.ralvalia.groot.lib.component.network.entity.NetworkOption;
import com.ralvalia.groot.lib.component.network.okhttp.OkHttpRequestClient;
import com.ralvalia.stub.device.band.BandStandIn;
import com.ralvalia.stub.server.StubServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowBluetoothAdapter;

import java.io.File;
import java.nio.file.Files;
import java.util.Collections;
import java.util.List;
import java.util.Random;

/**
 * The band's jobs through the app's band driver (BandBleDevice and its managers and policies)
 * against the band stand-in: scan, bind, reconnect, data sync and a firmware update.
 */
@RunWith(RobolectricTestRunner.class)
public class BandDriverTest {
    private StubServer server;
    private BandStandIn band;

    @Before
    public void start() throws Exception {
        server = StubServer.start(0);
        AppRuntime.userAgentFormat = server.urlFormat();
        AppRuntime.application = RuntimeEnvironment.getApplication();
        SharedPreEngine.init(AppRuntime.application);
        ApiClient.init(OkHttpRequestClient.class, new NetworkOption.Builder().setUserAgent("groot-test").build());
        shadowOf(BluetoothAdapter.getDefaultAdapter()).setEnabled(true);
        Ble.init(AppRuntime.application);
        band = new BandStandIn("C8:0F:10:AA:BB:10").install();
    }

    @After
    public void stop() {
        band.dropLink();
        server.stop();
    }

    private BandBleDevice device(String token, Device serverRecord) {
        BandBleDevice device = new BandBleDevice();
        device.setMac(band.mac);
        device.setPid(BandStandIn.PID);
        device.setMiPid(BandStandIn.MI_PID);
        device.setUid("42");
        device.setToken(token);
        device.setOnBindSyncListener(new AccountDevices(serverRecord));
        return device;
    }

    private BandBleDevice bound() throws Exception {
        BandBleDevice device = device(null, null);
        Bind bind = new Bind();
        device.bind(bind);
        BandLink.await(() -> bind.outcome != null);
        assertEquals("bound", bind.outcome);
        return device;
    }

    @Test
    public void aScanFindsTheBandByItsProduct() throws Exception {
        BindEntry.Product product = new BindEntry.Product();
        product.setPid(BandStandIn.PID);
        product.setBluetoothName("hey+ band");
        BindEntry entry = new BindEntry();
        entry.setDevice(Collections.singletonList(product));
        ScannedDevice[] found = new ScannedDevice[1];
        BleScanner scanner = BleScanner.getInstance();
        scanner.addDeviceFilter(new DeviceFilter(entry));
        scanner.addScanCallback(scanned -> found[0] = scanned);
        scanner.startScan();
        ShadowBluetoothAdapter adapter = shadowOf(BluetoothAdapter.getDefaultAdapter());
        BandLink.await(() -> !adapter.getLeScanCallbacks().isEmpty());
        band.advertise();
        BandLink.await(() -> found[0] != null);
        scanner.stopScan();
        scanner.clearDeviceFilters();
        assertEquals(band.mac, found[0].getMac());
        assertEquals(BandStandIn.PID, found[0].getRalvaliaProductId());
        assertEquals(BandStandIn.MI_PID, found[0].getProductId());
        assertEquals("hey+ band", found[0].getName());
    }

    @Test
    public void bindsTheBandToTheAccount() throws Exception {
        BandBleDevice device = bound();
        assertTrue(band.isBound());
        assertEquals("42", band.boundUid());
        assertEquals(Base64Coder.encode(band.token()), device.getToken());
        assertTrue(device.isConnected());
    }

    @Test
    public void reconnectsWithTheBindToken() throws Exception {
        BandBleDevice first = bound();
        first.logout(null);
        BandLink.await(() -> !first.getDevice().isConnected());

        BandBleDevice device = device(first.getToken(), null);
        device.setOnBindSyncListener(new AccountDevices(device));
        BandLink.Outcome<Void> login = BandLink.outcome();
        device.login(login);
        login.get();
        assertTrue(device.isConnected());
        assertTrue(band.isLoggedIn());
    }

    @Test
    public void syncsTheStoredActivityAndSleep() throws Exception {
        BandBleDevice device = bound();
        band.addActivity(1700000000, 120, 72);
        band.addActivity(1700000600, 300, 80);
        band.addSleep(1700010000, 1700030000, 2);
        Fetch fetch = new Fetch();
        device.startSyncData(fetch);
        BandLink.await(() -> fetch.data != null || fetch.error != null);
        assertEquals(2, fetch.data.size());
        int records = 0;
        for (byte[] set : fetch.data) {
            PBDataUpload.DataSet dataSet = PBDataUpload.DataSet.parseFrom(set);
            assertEquals(band.did, dataSet.getDid());
            records += dataSet.getRecordsCount();
        }
        assertEquals(3, records);
        BandLink.await(() -> band.storedRecords() == 0);
    }

    @Test
    public void transfersAFirmwareUpdate() throws Exception {
        BandBleDevice device = bound();
        byte[] firmware = new byte[3000];
        new Random(5).nextBytes(firmware);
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

        BandLink.Outcome<Void> ota = BandLink.outcome();
        OtaManager.getInstance().startSyncData(device.getDevice(), update, ota);
        ota.get();
        assertEquals(1f, ota.progress, 0f);
        assertArrayEquals(firmware, band.firmwareReceived());
        assertEquals("1.21.0", band.fwVer());
    }

    /** The bind steps' listener, with the account's server accepting the bind. */
    private static final class Bind implements OnDeviceBindListener {
        volatile Object outcome;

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
            outcome = "bound";
        }

        @Override
        public void onFailure(Error error) {
            outcome = error;
        }
    }

    /** The account's device list as the server keeps it: the one device record, or none. */
    private static final class AccountDevices implements OnBindSyncListener {
        final Device record;

        AccountDevices(Device record) {
            this.record = record;
        }

        @Override
        public Device getSyncRalvaliaDevice(String did) {
            return record;
        }

        @Override
        public void getServerDeviceList(boolean isRetry, AsyncCallback<Void, Error> callback) {
            callback.sendSuccessMessage(null);
        }

        @Override
        public void getServerRalvaliaBindToken(String did, List<Integer> suites, AsyncCallback<RalvaliaBindToken, Error> callback) {
            callback.sendFailureMessage(new Error("no bind token"));
        }

        @Override
        public void getServerRalvaliaUnbindToken(String did, List<Integer> suites, AsyncCallback<GetServerRalvaliaUnbindTokenResult, Error> callback) {
            callback.sendFailureMessage(new Error("no unbind token"));
        }

        @Override
        public void unbindRalvaliaByDeviceToken(String did, String token, AsyncCallback<UnBindDeviceResult, Error> callback) {
            callback.sendSuccessMessage(new UnBindDeviceResult());
        }

        @Override
        public boolean isBindMijia(String did) {
            return false;
        }

        @Override
        public void unbindDevice(String did) {
        }
    }

    private static final class Fetch implements OnDeviceDataFetchListener<List<byte[]>, Error> {
        volatile List<byte[]> data;
        volatile Error error;

        @Override
        public void onStart(int totalSize) {
        }

        @Override
        public void onProgress(float progress) {
        }

        @Override
        public void onSuccess(List<byte[]> result, OnResultListener resultListener) {
            data = result;
            resultListener.onResult(true);
        }

        @Override
        public void onFailure(Error e) {
            error = e;
        }

        @Override
        public void onResultSuccess(DataUploadDomain dataUploadDomain, OnResultListener resultListener) {
        }
    }
}
