package com.ralvalia.groot.device.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;
import android.os.SystemClock;

import com.ralvalia.groot.ShellActivity;
import com.ralvalia.groot.device.DeviceCenter;
import com.ralvalia.groot.device.scan.BleScanner;
import com.ralvalia.groot.device.ui.fragment.DeviceDetailFragment;
import com.ralvalia.groot.device.ui.fragment.DeviceFragment;
import com.ralvalia.groot.device.ui.fragment.DeviceWatchFragment;
import com.ralvalia.groot.global.device.Device;
import com.ralvalia.groot.main.model.SharedPrefsMain;
import com.ralvalia.stub.server.DeviceEndpoints;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowBluetoothAdapter;
import org.robolectric.shadows.ShadowBluetoothDevice;

import java.time.Duration;
import java.util.ArrayList;

/**
 * Job 7 from the shell's device tab: with no device bound it lists the server's products, the
 * radar finds the watch in range, and a tap on it binds the watch (server registration, use
 * permit, the driver's bind, the bind reported to the server); the tab then shows the watch.
 */
@RunWith(RobolectricTestRunner.class)
public class BindJobsTest {
    private DeviceRig rig;
    private ShellActivity shell;
    private DeviceFragment tab;

    @Before
    public void setUp() throws Exception {
        rig = new DeviceRig();
        shell = rig.openDeviceTab();
        tab = (DeviceFragment) shell.getSupportFragmentManager().findFragmentByTag("tag_fra_device");
    }

    @After
    public void tearDown() {
        rig.stop();
    }

    @Test
    public void theWatchTheRadarFindsIsBoundAndTheTabShowsIt() {
        DeviceBindActivity bind = tapTheFoundWatch();
        awaitOutcome(bind, 0);
        assertNull("bind failed", bind.bindDialog);
        Device current = DeviceCenter.getInstance().getCurrentDevice();
        assertEquals(DeviceRig.WATCH_MAC, current.getMac());
        DeviceRig.await(() -> DeviceCenter.getInstance().isDeviceConnected());
        DeviceEndpoints.Binding onServer = DeviceEndpoints.device(rig.server, DeviceRig.WATCH_MAC);
        assertEquals(current.getDid(), onServer.did);
        assertNotNull("the bind is reported to the server", onServer.uid);
        // the main tab behind syncs the newly connected watch on its own
        DeviceRig.await(() -> SharedPrefsMain.getLastSyncTime() > 0);

        // after the success dialog the app goes back to the shell (this watch has no operation guide)
        DeviceRig.await(bind::isFinishing);
        Intent back = shadowOf(bind).getNextStartedActivity();
        assertEquals(ShellActivity.class.getName(), back.getComponent().getClassName());
        shell.onNewIntent(back);
        shell.findViewById(R.id.rb_device).performClick();
        DeviceRig.idle();
        assertTrue(tab.detailFragment instanceof DeviceDetailFragment);
        assertTrue(tab.detailFragment.isVisible() && !tab.typeFragment.isVisible());
        assertTrue(((DeviceDetailFragment) tab.detailFragment).childFragment instanceof DeviceWatchFragment);
    }

    @Test
    public void aWatchThatNeverAnswersFailsTheBindAndNothingIsBound() {
        rig.watch.inRange = false;
        DeviceBindActivity bind = tapTheFoundWatch();
        // the driver gives up after its minute of connect attempts
        awaitOutcome(bind, 5);
        assertNotNull(bind.bindDialog);
        assertNull(bind.statusDialog);
        assertNull(DeviceEndpoints.device(rig.server, DeviceRig.WATCH_MAC).uid);
        assertTrue(tab.typeFragment.isVisible());
    }

    @Test
    public void closedScanScreensHearNoLaterScan() {
        ActivityController<DeviceScannerActivity> radar = DeviceRig.addDevice(shell, DeviceRig.WATCH_PID, DeviceScannerActivity.class);
        radar.get().findViewById(R.id.device_list_button).performClick();
        radar.pause().stop();
        ActivityController<DeviceScanListActivity> list = DeviceRig.next(radar.get(), DeviceScanListActivity.class);
        list.pause().stop().destroy();
        // back on the radar, whose scan finds the watch; the closed list hears nothing of it
        radar.restart().resume();
        DeviceRig.await(() -> {
            advertiseWatch();
            DeviceRig.layOut(radar.get());
            return radar.get().radarLayout.getChildCount() > 0;
        });
        assertTrue(list.get().scannedDevices.isEmpty());
        // closing the radar too leaves the shared scanner no callback of either screen
        radar.pause().stop().destroy();
        assertTrue(BleScanner.getInstance().scanCallbacks.isEmpty());
    }

    /** From the tab's add page: the watch family, the radar's find, a tap on it; the bind screen runs. */
    private DeviceBindActivity tapTheFoundWatch() {
        // the third family, whose product (14) is found by discovery only
        DeviceScannerActivity scanner = DeviceRig.addDevice(shell, DeviceRig.WATCH_PID, DeviceScannerActivity.class).get();
        DeviceRig.await(() -> {
            advertiseWatch();
            DeviceRig.layOut(scanner);
            return scanner.radarLayout.getChildCount() > 0;
        });
        scanner.radarLayout.getChildAt(0).performClick();
        Intent toBind = shadowOf(scanner).getNextStartedActivity();
        assertEquals(DeviceBindActivity.class.getName(), toBind.getComponent().getClassName());
        DeviceBindActivity bind = DeviceRig.openBindScreen(toBind);
        assertEquals(DeviceRig.WATCH_PID, bind.device.getPid());
        return bind;
    }

    /** Runs the bind (the clock stepping on by the given seconds) until it succeeds or fails. */
    private void awaitOutcome(DeviceBindActivity bind, int seconds) {
        DeviceRig.await(() -> {
            // the use permit is asked with where the phone is
            fixLocation();
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(seconds));
            return bind.statusDialog != null || bind.bindDialog != null;
        });
    }

    /** The watch's advertisement (manufacturer data with its platform code) reaches a running scan. */
    private static void advertiseWatch() {
        BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
        BluetoothDevice device = adapter.getRemoteDevice(DeviceRig.WATCH_MAC);
        ((ShadowBluetoothDevice) Shadow.extract(device)).setName("Watch C");
        byte[] record = {
                0x02, 0x01, 0x06,
                0x06, (byte) 0xff, 0x02, 0x01, 'G', 'Q', 'Q',
                0x00,
        };
        ShadowBluetoothAdapter shadowAdapter = Shadow.extract(adapter);
        for (BluetoothAdapter.LeScanCallback callback : new ArrayList<>(shadowAdapter.getLeScanCallbacks())) {
            callback.onLeScan(device, -52, record);
        }
    }

    private void fixLocation() {
        Location location = new Location(LocationManager.GPS_PROVIDER);
        location.setLatitude(48.1);
        location.setLongitude(11.5);
        location.setAccuracy(5f);
        location.setTime(System.currentTimeMillis());
        location.setElapsedRealtimeNanos(SystemClock.elapsedRealtimeNanos());
        shadowOf((LocationManager) rig.app.getSystemService(Context.LOCATION_SERVICE)).simulateLocation(location);
    }
}
