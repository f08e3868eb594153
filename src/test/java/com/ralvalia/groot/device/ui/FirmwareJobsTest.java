package com.ralvalia.groot.device.ui;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;

import com.ralvalia.stub.server.DeviceEndpoints;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.nio.charset.StandardCharsets;
import java.util.Arrays;

/**
 * Job 15: the info screen finds the server's newer firmware, the update screen downloads it from
 * the server and the device receives the same file.
 */
@RunWith(RobolectricTestRunner.class)
public class FirmwareJobsTest {
    private DeviceRig rig;

    @Before
    public void setUp() throws Exception {
        rig = new DeviceRig();
        rig.bindWatch();
    }

    @After
    public void tearDown() {
        rig.stop();
    }

    @Test
    public void aNewerFirmwareIsDownloadedAndSentToTheWatch() {
        byte[] image = new byte[5000];
        Arrays.fill(image, (byte) 7);
        System.arraycopy("CRP-W1-2.1.0".getBytes(StandardCharsets.US_ASCII), 0, image, 0, 12);
        DeviceEndpoints.publishFirmware(rig.server, DeviceRig.WATCH_PID, "CRP-W1-2.1.0", image);

        DeviceInfoActivity info = DeviceRig.open(DeviceInfoActivity.class, null).get();
        DeviceRig.await(() -> info.firmwareUpdateInfo != null);
        assertEquals("CRP-W1-2.1.0", info.firmwareUpdateInfo.getNewVersion());

        info.findViewById(R.id.item_firmware).performClick();
        DeviceCheckUpdateActivity check = DeviceRig.next(info, DeviceCheckUpdateActivity.class).get();
        check.findViewById(R.id.tv_upgrade).performClick();
        DeviceRig.await(() -> org.robolectric.Shadows.shadowOf(check).peekNextStartedActivity() != null);
        DeviceOtaActivity ota = DeviceRig.next(check, DeviceOtaActivity.class).get();

        DeviceRig.await(() -> rig.watch.firmwareImage != null);
        assertArrayEquals(image, rig.watch.firmwareImage);
        DeviceRig.await(() -> ota.status == DeviceOtaActivity.OtaStatus.SUCCESS || ota.status == DeviceOtaActivity.OtaStatus.REBOOT);
    }
}
