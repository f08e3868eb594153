/*
 * Decides which scanned BLE devices are accepted. A device passes only if it has a recognised
 * advertisement and its product id is in the product list given to the constructor. matches tries
 * checkHeyPlusPacket first and falls back to checkMoyangPacket. Both checks write what they find
 * onto the ScannedDevice, and matches then renames the devices it accepts.
 */
package com.ralvalia.groot.device.ui.adapter;

import android.text.TextUtils;

import com.caltenex.ble.scan.CRPScanRecordParser;
import com.caltenex.ble.scan.bean.CRPScanRecordInfo;
import com.ralvalia.groot.device.model.entity.ScannedDevice;
import com.ralvalia.groot.device.scan.BleScanner;
import com.ralvalia.groot.device.ui.R;
import com.ralvalia.groot.global.AppRuntime;
import com.ralvalia.groot.global.model.entity.BindEntry;
import com.ralvalia.groot.lib.ble.beacon.BleAdvertise;
import com.ralvalia.groot.lib.ble.beacon.BleAdvertiseParser;
import com.ralvalia.groot.lib.ble.beacon.MiotPacket;
import com.ralvalia.groot.lib.ble.beacon.MiotPacketParser;
import com.ralvalia.groot.lib.ble.beacon.RalvaliaManuFacturerPacket;
import com.ralvalia.groot.lib.ble.beacon.RalvaliaManuFacturerPacketParser;
import com.ralvalia.groot.lib.common.util.MacUtils;
import com.ralvalia.groot.lib.log.Logger;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class DeviceFilter extends BleScanner.DeviceFilter {
    public final String tag = getClass().getSimpleName();
    /**
     * Keyed by pid, so a later product with the same pid replaces an earlier one. With no bind
     * entry or no products the map stays empty, and matches then rejects every device.
     */
    public Map<Integer, BindEntry.Product> productsByPid;

    public DeviceFilter(BindEntry red) {
        productsByPid = new HashMap<>();
        if (red == null || red.getDevice().isEmpty())
            return;
        for (BindEntry.Product product : red.getDevice()) {
            productsByPid.put(product.getPid(), product);
        }
    }

    @Override
    public boolean matches(ScannedDevice device) {
        boolean isRalvaliaDevice = checkHeyPlusPacket(device);
        if (!isRalvaliaDevice) {
            // Runs only when the first check finds nothing, so a device with a matching Miot or
            // manufacturer packet is never checked this way.
            isRalvaliaDevice = checkMoyangPacket(device);
        }
        if (isRalvaliaDevice) {
            //判断产品白名单
            int pid = device.getRalvaliaProductId();
            if (productsByPid.containsKey(pid)) {
                // Pid 1 with a MAC inside the range read from string resources gets a fixed name.
                // Pid 1 outside that range falls through to the product's Bluetooth name like any
                // other pid.
                if (pid == 1 && MacUtils.isBetween(device.getMac(),
                        AppRuntime.application.getString(R.string.band_1s_nfc_mac_start),
                        AppRuntime.application.getString(R.string.band_1s_nfc_mac_end))) {
                    device.setName("hey+ band 1S NFC");
                } else {
                    BindEntry.Product product = productsByPid.get(pid);
                    // An empty Bluetooth name leaves the scanned name as it is, but the device is
                    // still accepted.
                    if (product != null && !TextUtils.isEmpty(product.getBluetoothName())) {
                        device.setName(product.getBluetoothName());
                    }
                }
                return true;
            }
        }
        return false;
    }

    public final boolean checkHeyPlusPacket(ScannedDevice device) {
        boolean isRalvaliaDevice = false;
        // The scan record is parsed once, and both packet parsers share the resulting list.
        List<BleAdvertise> advertises = BleAdvertiseParser.parse(device.getScanRecord());
        MiotPacket packet = MiotPacketParser.parse(advertises);
        if (packet != null && packet.productId == 0x038f) {
            device.setProductId(packet.productId);
            isRalvaliaDevice = true;
        }
        // Either packet alone is enough. When both are present the device gets both the product id
        // and the manufacturer packet.
        RalvaliaManuFacturerPacket ralvaliaPacket = RalvaliaManuFacturerPacketParser.parse(advertises);
        if (ralvaliaPacket != null) {
            device.setRalvaliaManuFacturerPacket(ralvaliaPacket);
            isRalvaliaDevice = true;
        }
        // Logged on every call, matched or not.
        Logger.logInfo(tag, "heyplus scanned:" + device.getName()
                + ", " + device.getMac()
                + ", " + device.getRssi()
                + ", " + device.getProductId()
                + ", " + device.getRalvaliaManuFacturerPacket()
                + ", " + " isRalvaliaDevice=" + isRalvaliaDevice);
        return isRalvaliaDevice;
    }

    public final boolean checkMoyangPacket(ScannedDevice device) {
        CRPScanRecordInfo info = CRPScanRecordParser.a(device.getScanRecord());
        // A null result rejects the device before anything is logged.
        if (info == null) {
            return false;
        }
        Logger.logInfo(tag, "moyang scanned:" + device.getName()
                + ", " + device.getMac()
                + ", " + device.getRssi()
                + ", " + info.a());
        // TextUtils.equals is null-safe, so a null value from info.a() just fails the comparison.
        if (TextUtils.equals("GQQ", info.a())) {
            // The device is given a manufacturer packet with a fixed product id, the same kind of
            // data checkHeyPlusPacket attaches.
            RalvaliaManuFacturerPacket ralvaliaPacket = new RalvaliaManuFacturerPacket();
            ralvaliaPacket.productId = 14;
            device.setRalvaliaManuFacturerPacket(ralvaliaPacket);
            return true;
        }
        return false;
    }
}
