package com.caltenex.upgrade;

import com.caltenex.ble.conn.listener.CRPBleFirmwareUpgradeListener;
import com.caltenex.standin.CRPWatch;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;

/*
 * Stand-in for the watch vendor's BLE SDK (com.caltenex), which no registry serves: sends a
 * firmware image to the watch (the stand-in CRPWatch keeps it), reporting progress and completion,
 * or onError(1, …) for an image that can't be read.
 */
public class FirmwareUpgradeManager {
    private static final FirmwareUpgradeManager INSTANCE = new FirmwareUpgradeManager();

    public static FirmwareUpgradeManager getInstance() {
        return INSTANCE;
    }

    public void upgrade(boolean startUpgrade, CRPBleFirmwareUpgradeListener listener, File firmwareFile, String mac) {
        if (!startUpgrade) {
            return;
        }
        byte[] image;
        try {
            image = Files.readAllBytes(firmwareFile.toPath());
        } catch (IOException e) {
            image = new byte[0];
        }
        if (image.length == 0) {
            listener.onError(1, "firmware file can't be read");
            return;
        }
        CRPWatch.get().receiveFirmware(image, listener);
    }
}
