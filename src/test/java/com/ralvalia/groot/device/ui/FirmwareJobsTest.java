/*
 * The first test publishes a 5000-byte firmware image for the watch's product on the rig's server.
 * It then walks from the device tab through the info, check-update and OTA screens, checks that
 * the bound watch received exactly those bytes, and waits until the OTA screen reaches success or
 * reboot. The second test publishes another version, types it into the developer page's dialog and
 * reads the update info handed to the check-update screen. Each test gets a fresh rig with the
 * watch bound, and the rig is stopped afterwards.
 */
package com.ralvalia.groot.device.ui;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.DialogInterface;
import android.widget.EditText;

import com.ralvalia.groot.global.model.entity.FirmwareUpdateInfo;
import com.ralvalia.stub.server.DeviceEndpoints;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.nio.charset.StandardCharsets;
import java.util.Arrays;

/**
 * Job 15: the info screen (from the device tab) finds the server's newer firmware, the update screen downloads it from
 * the server and the device receives the same file. Job 34: the developer page asks the server
 * for a version typed in.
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
        // The image is filler bytes of 7 with the version string copied over its first 12 bytes;
        // "CRP-W1-2.1.0" is exactly 12 ASCII characters, so the copy length must change with the
        // string.
        byte[] image = new byte[5000];
        Arrays.fill(image, (byte) 7);
        System.arraycopy("CRP-W1-2.1.0".getBytes(StandardCharsets.US_ASCII), 0, image, 0, 12);
        DeviceEndpoints.publishFirmware(rig.server, DeviceRig.WATCH_PID, "CRP-W1-2.1.0", image);

        DeviceInfoActivity info = DeviceRig.tap(rig.openDeviceTab(), R.id.featureItem1, DeviceInfoActivity.class).get();
        // The info screen sets firmwareUpdateInfo only once its lookup has come back, so the
        // version check waits for it.
        DeviceRig.await(() -> info.firmwareUpdateInfo != null);
        assertEquals("CRP-W1-2.1.0", info.firmwareUpdateInfo.getNewVersion());

        info.findViewById(R.id.item_firmware).performClick();
        DeviceCheckUpdateActivity check = DeviceRig.next(info, DeviceCheckUpdateActivity.class).get();
        check.findViewById(R.id.tv_upgrade).performClick();
        // The upgrade tap starts the OTA screen later, so the test waits until a started activity
        // is recorded before asking for it.
        DeviceRig.await(() -> org.robolectric.Shadows.shadowOf(check).peekNextStartedActivity() != null);
        DeviceOtaActivity ota = DeviceRig.next(check, DeviceOtaActivity.class).get();

        DeviceRig.await(() -> rig.watch.firmwareImage != null);
        assertArrayEquals(image, rig.watch.firmwareImage);
        // Either end status is accepted; the byte comparison above already shows that the whole
        // image arrived.
        DeviceRig.await(() -> ota.status == DeviceOtaActivity.OtaStatus.SUCCESS || ota.status == DeviceOtaActivity.OtaStatus.REBOOT);
    }

    @Test
    public void theDeveloperPageFindsATypedVersion() {
        // Only the version is checked in this test, so the 100 bytes of the image are left zero.
        DeviceEndpoints.publishFirmware(rig.server, DeviceRig.WATCH_PID, "CRP-W1-2.2.0", new byte[100]);
        DeveloperActivity developer = DeviceRig.open(DeveloperActivity.class, null).get();
        developer.findViewById(R.id.fiv_version).performClick();
        ((EditText) developer.dialog.findViewById(R.id.et_version)).setText("CRP-W1-2.2.0");
        developer.dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        DeviceRig.await(() -> shadowOf(developer).peekNextStartedActivity() != null);
        DeviceCheckUpdateActivity check = DeviceRig.next(developer, DeviceCheckUpdateActivity.class).get();
        // The check-update screen gets the found update as a parcelable under "key_parcelable",
        // and its version must be the one typed.
        FirmwareUpdateInfo info = check.getIntent().getParcelableExtra("key_parcelable");
        assertEquals("CRP-W1-2.2.0", info.getNewVersion());
    }
}
