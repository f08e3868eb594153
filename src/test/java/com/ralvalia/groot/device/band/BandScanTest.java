/*
 * Checks that the app's scanner and its product filter find an advertising BandStandIn by the
 * product ids in its advertisement. The filter is built from a BindEntry holding one product, and
 * a scan callback stores the first device that passes. The band advertises only after the shadow
 * adapter shows a registered LE scan callback, so its advertisement is not sent before anyone
 * listens. The found device's address, both product ids and its name are then compared.
 */
package com.ralvalia.groot.device.band;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.bluetooth.BluetoothAdapter;

import com.ralvalia.groot.device.model.entity.ScannedDevice;
import com.ralvalia.groot.device.scan.BleScanner;
import com.ralvalia.groot.device.ui.adapter.DeviceFilter;
import com.ralvalia.groot.global.AppRuntime;
import com.ralvalia.groot.global.model.entity.BindEntry;
import com.ralvalia.stub.device.band.BandStandIn;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowBluetoothAdapter;

import java.util.Collections;

/**
 * The scan match: the app's scanner and its product filter find the advertising band stand-in by
 * the product ids in its advertisement (the Mi IoT service data and the manufacturer data).
 */
@RunWith(RobolectricTestRunner.class)
public class BandScanTest {

    @Test
    public void aScanFindsTheBandByItsProduct() throws Exception {
        AppRuntime.application = RuntimeEnvironment.getApplication();
        shadowOf(BluetoothAdapter.getDefaultAdapter()).setEnabled(true);
        BandStandIn band = new BandStandIn("C8:0F:10:AA:BB:10").install();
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
        // Waiting for the scan callback to register keeps the advertisement from being missed.
        BandLink.await(() -> !adapter.getLeScanCallbacks().isEmpty());
        band.advertise();
        BandLink.await(() -> found[0] != null);
        // BleScanner is obtained through getInstance, so the scan is stopped and the filters
        // cleared before the test ends.
        scanner.stopScan();
        scanner.clearDeviceFilters();
        assertEquals(band.mac, found[0].getMac());
        assertEquals(BandStandIn.PID, found[0].getRalvaliaProductId());
        assertEquals(BandStandIn.MI_PID, found[0].getProductId());
        assertEquals("hey+ band", found[0].getName());
    }
}
