package com.ralvalia.groot.device.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.bluetooth.BluetoothAdapter;
import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;
import android.os.SystemClock;

import com.ralvalia.groot.ShellActivity;
import com.ralvalia.groot.device.DeviceCenter;
import com.ralvalia.groot.device.band.BandBleDevice;
import com.ralvalia.groot.device.scan.BleScanner;
import com.ralvalia.groot.device.ui.fragment.DeviceDetailFragment;
import com.ralvalia.groot.device.ui.fragment.DeviceFragment;
import com.ralvalia.groot.device.ui.fragment.DeviceHeyFragment;
import com.ralvalia.groot.global.device.Device;
import com.ralvalia.groot.global.service.listener.OnGlobalStatusListener;
import com.ralvalia.stub.device.band.BandStandIn;
import com.ralvalia.stub.server.DeviceEndpoints;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * Job: the device tab with no device bound offers the add-device page; the band's family opens the
 * radar, which finds the band stand-in; a tap on it binds the band through the bind screen
 * (registration, use permit, the band's own bind handshake, the bind reported to the server), and
 * the tab then shows the band's page, which reads the band's battery through the band driver. A band
 * bound to another account ends in the bound-by-other failure, and the band stays unbound. With the
 * phone's Bluetooth off, the app's notification and the band's page show it disconnected; turned on
 * again, the band reconnects.
 */
@RunWith(RobolectricTestRunner.class)
public class BandBindJobTest {
    private static final String BAND_MAC = "C8:0F:10:AA:BB:30";

    private DeviceRig rig;
    private BandStandIn band;

    @Before
    public void setUp() throws Exception {
        rig = new DeviceRig();
        band = new BandStandIn(BAND_MAC).install();
        // the app's scanner is process-wide: a fresh one scans on this test's Bluetooth adapter
        BleScanner.instance = null;
    }

    @After
    public void tearDown() {
        BleScanner.getInstance().stopScan();
        BleScanner.instance = null;
        DeviceRig.release(band);
        rig.stop();
    }

    @Test
    public void theDeviceTabBindsTheBandFoundByTheRadarAndShowsItsBattery() throws Exception {
        ShellActivity shell = rig.openDeviceTab();
        DeviceBindActivity bind = bindFromTheTab(shell);
        assertNull("bind failed", bind.bindDialog);
        Device current = DeviceCenter.getInstance().getCurrentDevice();
        assertTrue(current instanceof BandBleDevice);
        assertEquals(BAND_MAC, current.getMac());
        assertNotNull(band.boundUid());
        DeviceEndpoints.Binding onServer = DeviceEndpoints.device(rig.server, BAND_MAC);
        assertEquals(current.getDid(), onServer.did);
        assertEquals(band.boundUid(), onServer.uid);
        DeviceRig.await(() -> bind.isFinishing());
        assertNotNull(shadowOf(bind).getNextStartedActivity());

        // back on the device tab: the band's page, with the battery the band reports
        DeviceFragment tab = (DeviceFragment) shell.getSupportFragmentManager().findFragmentByTag("tag_fra_device");
        DeviceRig.await(() -> tab.showType == DeviceFragment.ShowType.DETAIL
                && ((DeviceDetailFragment) tab.detailFragment).childFragment != null);
        DeviceHeyFragment page = (DeviceHeyFragment) ((DeviceDetailFragment) tab.detailFragment).childFragment;
        DeviceRig.await(() -> "80%".equals(page.powerItem.getItemValue()));
    }

    @Test
    public void aBandBoundToAnotherAccountIsNotBound() throws Exception {
        // the band and the server both hold the band for another account
        band.boundTo("200002", new byte[16]);
        DeviceEndpoints.Binding held = new DeviceEndpoints.Binding();
        held.did = band.did;
        held.mac = BAND_MAC;
        held.pid = BandStandIn.PID;
        held.uid = "200002";
        rig.server.<DeviceEndpoints.Binding>store("device.registered").put(BAND_MAC, held);
        DeviceBindActivity bind = bindFromTheTab(rig.openDeviceTab());
        assertNotNull(bind.bindDialog);
        assertEquals(bind.getString(R.string.bind_fail_bound_by_other), bind.bindDialog.getArguments().getString("title"));
        assertEquals("200002", band.boundUid());
        assertEquals("200002", held.uid);
        assertNull(DeviceCenter.getInstance().getCurrentDevice());
    }

    @Test
    public void bluetoothOffShowsTheBandDisconnectedAndOnReconnectsIt() {
        DeviceRig.bindBand(band);
        // the signed-in shell runs the core service, whose notification tells the band's state
        ShellActivity shell = rig.openDeviceTab();
        DeviceHeyFragment page = (DeviceHeyFragment) DeviceRig.devicePage(shell);
        DeviceRig.await(() -> shell.getString(R.string.notification_connected).equals(notificationText()));
        List<String> heard = new ArrayList<>();
        DeviceCenter.getInstance().addGlobalStatusListener(new OnGlobalStatusListener() {
            @Override
            public void onDisconnected() {
                heard.add("disconnected");
            }

            @Override
            public void onBleClose() {
                heard.add("close");
            }
        });

        // the phone's Bluetooth goes off, and the band's link with it
        bluetooth(false);
        band.dropLink();
        DeviceRig.await(() -> shell.getString(R.string.notification_disconnected).equals(notificationText()));
        DeviceRig.await(() -> heard.contains("close"));
        assertEquals(Arrays.asList("disconnected", "close"), heard);
        assertEquals(page.getString(R.string.device_disconnected), page.connectionItem.getItemValue());
        assertFalse(band.isLoggedIn());

        bluetooth(true);
        DeviceRig.await(() -> band.isLoggedIn() && shell.getString(R.string.notification_connected).equals(notificationText()));
        DeviceRig.await(() -> page.getString(R.string.device_connected).equals(page.connectionItem.getItemValue()));
    }

    /** The phone's Bluetooth turned off or on, as the system tells the app. */
    private void bluetooth(boolean on) {
        shadowOf(BluetoothAdapter.getDefaultAdapter()).setEnabled(on);
        rig.app.sendBroadcast(new Intent(BluetoothAdapter.ACTION_STATE_CHANGED)
                .putExtra(BluetoothAdapter.EXTRA_STATE, on ? BluetoothAdapter.STATE_ON : BluetoothAdapter.STATE_OFF));
    }

    /** The text of the app's status notification, or null before it shows. */
    private String notificationText() {
        NotificationManager manager = (NotificationManager) rig.app.getSystemService(Context.NOTIFICATION_SERVICE);
        for (Notification n : shadowOf(manager).getAllNotifications()) {
            CharSequence text = n.extras.getCharSequence(Notification.EXTRA_TEXT);
            return text == null ? null : text.toString();
        }
        return null;
    }

    /** From the tab's add-device page through the radar to the bind screen, until it succeeds or fails. */
    private DeviceBindActivity bindFromTheTab(ShellActivity shell) throws Exception {
        DeviceScannerActivity scanner = DeviceRig.addDevice(shell, BandStandIn.PID, DeviceScannerActivity.class).get();
        DeviceRig.await(() -> {
            try {
                band.advertise();
            } catch (Exception e) {
                throw new AssertionError(e);
            }
            DeviceRig.layOut(scanner);
            return scanner.radarLayout.getChildCount() > 0;
        });
        scanner.radarLayout.getChildAt(0).performClick();
        Intent toBind = shadowOf(scanner).getNextStartedActivity();
        assertEquals(DeviceBindActivity.class.getName(), toBind.getComponent().getClassName());
        DeviceBindActivity bind = DeviceRig.openBindScreen(toBind);
        assertEquals(BAND_MAC, bind.device.getMac());
        assertEquals(BandStandIn.PID, bind.device.getPid());

        DeviceRig.await(() -> {
            fixLocation();
            return bind.statusDialog != null || bind.bindDialog != null;
        });
        return bind;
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
