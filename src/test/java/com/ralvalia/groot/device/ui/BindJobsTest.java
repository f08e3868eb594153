package com.ralvalia.groot.device.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;
import android.os.SystemClock;

import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.RecyclerView;

import com.ralvalia.groot.device.DeviceCenter;
import com.ralvalia.groot.device.ui.fragment.DeviceTypeFragment;
import com.ralvalia.groot.device.widgets.radar.RadarScanLayout;
import com.ralvalia.groot.global.device.Device;
import com.ralvalia.stub.server.DeviceEndpoints;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowBluetoothAdapter;
import org.robolectric.shadows.ShadowBluetoothDevice;

import java.util.ArrayList;

/**
 * Job 11: the add-device tab lists the server's products, the radar finds the watch in range,
 * and a tap on it binds the watch (server registration, use permit, the driver's bind, the bind
 * reported to the server) and leaves the watch connected as the current device.
 */
@RunWith(RobolectricTestRunner.class)
public class BindJobsTest {
    private DeviceRig rig;

    @Before
    public void setUp() throws Exception {
        rig = new DeviceRig();
    }

    @After
    public void tearDown() {
        rig.stop();
    }

    @Test
    public void theWatchFoundByTheRadarIsBoundAndConnected() {
        AppCompatActivity host = Robolectric.buildActivity(AppCompatActivity.class).setup().get();
        DeviceTypeFragment types = new DeviceTypeFragment();
        host.getSupportFragmentManager().beginTransaction().add(android.R.id.content, types).commitNow();
        RecyclerView list = host.findViewById(R.id.resId2131297342);
        DeviceRig.await(() -> {
            DeviceRig.layOut(host);
            return list.getAdapter().getItemCount() == 3 && list.getChildCount() == 3;
        });
        // the third entry is the watch family whose product (14) is found by discovery only
        list.getChildAt(2).performClick();
        DeviceRig.idle();
        DeviceScannerActivity scanner = DeviceRig.next(host, DeviceScannerActivity.class).get();
        assertEquals(14, scanner.deviceType.getDevice().get(0).getPid());

        DeviceRig.await(() -> {
            advertiseWatch();
            DeviceRig.layOut(scanner);
            return scanner.radarLayout.getChildCount() > 0;
        });
        RadarScanLayout radar = scanner.radarLayout;
        radar.getChildAt(0).performClick();
        Intent toBind = shadowOf(scanner).getNextStartedActivity();
        assertEquals(DeviceBindActivity.class.getName(), toBind.getComponent().getClassName());
        ActivityController<DeviceBindActivity> bindScreen = Robolectric.buildActivity(DeviceBindActivity.class, toBind).create();
        // the host steps a view animation that repeats without end for ever: the ripple stays still
        bindScreen.get().radarView.hide();
        bindScreen.get().radarView.animationSet = null;
        DeviceBindActivity bind = bindScreen.start().postCreate(null).resume().visible().get();
        assertEquals(DeviceRig.WATCH_MAC, bind.device.getMac());
        assertEquals(DeviceRig.WATCH_PID, bind.device.getPid());

        // the use permit is asked with where the phone is
        DeviceRig.await(() -> {
            fixLocation();
            return bind.statusDialog != null || bind.bindDialog != null;
        });
        assertTrue("bind failed", bind.bindDialog == null);
        Device current = DeviceCenter.getInstance().getCurrentDevice();
        assertNotNull(current);
        assertEquals(DeviceRig.WATCH_MAC, current.getMac());
        assertNotNull(current.getDid());
        DeviceRig.await(() -> DeviceCenter.getInstance().isDeviceConnected());
        DeviceEndpoints.Binding onServer = DeviceEndpoints.device(rig.server, DeviceRig.WATCH_MAC);
        assertEquals(current.getDid(), onServer.did);
        assertNotNull("the bind is reported to the server", onServer.uid);

        // after the success dialog the app goes on to the device's guide or the shell
        DeviceRig.await(() -> bind.isFinishing());
        Intent after = shadowOf(bind).getNextStartedActivity();
        assertNotNull(after);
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
