/*
 * Drives the watch bind flow under Robolectric against a simulated watch and a stub server held by
 * a DeviceRig. setUp builds the rig, installs a WatchStandIn for one MAC and grants the camera
 * permission, and tearDown releases the watch before stopping the rig. The first test feeds a
 * generated QR preview frame to the scanner and follows the intent it starts to the bind screen.
 * It then confirms on the watch, checks the binding on the watch, the app and the server, and
 * walks to the wear-hand setting. The second test opens the bind screen directly and never
 * confirms, so it expects the failure dialog and no binding anywhere.
 */
package com.ralvalia.groot.device.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.Context;
import android.content.Intent;
import android.hardware.Camera;
import android.location.Location;
import android.location.LocationManager;
import android.os.SystemClock;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.QRCodeWriter;
import com.ralvalia.device.watch.WatchBaileysDevice;
import com.ralvalia.groot.ShellActivity;
import com.ralvalia.groot.base.ui.dialog.SingleSelectItemDialog;
import com.ralvalia.groot.base.ui.widgets.FeatureItemView;
import com.ralvalia.groot.device.DeviceCenter;
import com.ralvalia.groot.device.ui.fragment.DeviceDetailFragment;
import com.ralvalia.groot.device.ui.fragment.DeviceFragment;
import com.ralvalia.groot.device.ui.fragment.DeviceWatchFragment;
import com.ralvalia.groot.global.device.Device;
import com.ralvalia.groot.user.UserProxy;
import com.ralvalia.stub.device.watch.WatchStandIn;
import com.ralvalia.stub.server.DeviceEndpoints;
import com.ralvalia.watch.protocol.pb.entity.PBProperty;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * The device tab binds the watch as its wearer does: the add-device page lists the server's
 * products, the watch family opens the QR page, the code the watch shows leads to the bind screen,
 * which registers the watch, asks for the use permit, binds it through the watch driver (the
 * wearer confirms on the watch) and reports the bind; the tab then shows the watch's page, whose
 * wear-hand setting reaches the watch.
 */
@RunWith(RobolectricTestRunner.class)
public class WatchBindJobTest {
    private static final String MAC = "C8:47:8C:00:12:34";

    private DeviceRig rig;
    private WatchStandIn watch;

    @Before
    public void setUp() throws Exception {
        rig = new DeviceRig();
        // The installed watch is kept so the tests can confirm the bind on it and read its bound
        // state and properties.
        watch = new WatchStandIn(MAC).install();
        // Granted up front because the first test expects the scanner to hold a camera once its
        // surface is created.
        shadowOf(rig.app).grantPermissions(Manifest.permission.CAMERA);
    }

    @After
    public void tearDown() {
        // The watch is released before the rig stops, the reverse of the order setUp built them
        // in.
        DeviceRig.release(watch);
        rig.stop();
    }

    @Test
    public void theDeviceTabBindsTheWatchByItsCodeAndSetsTheWearHand() throws Exception {
        ShellActivity shell = rig.openDeviceTab();
        // the second family (12, 23, 26) is bound by the code the watch shows
        DeviceWatchScannerActivity scanner = DeviceRig.addDevice(shell, WatchStandIn.PID, DeviceWatchScannerActivity.class).get();
        // The surface callback is invoked directly so the scanner opens its camera without a real
        // preview surface; the camera must be open before its preview size can be read.
        scanner.surfaceCreated(scanner.previewView.getHolder());
        assertNotNull(scanner.camera);
        Camera.Size size = scanner.camera.getParameters().getPreviewSize();
        // The frame uses the camera's own preview size so the scanner reads it with the dimensions
        // it expects; the text joins the MAC and the product id in the form parse also accepts in
        // the second test.
        scanner.onPreviewFrame(qrFrame(MAC + " pid=" + WatchStandIn.PID, size.width, size.height), scanner.camera);

        // The scanner's decode result is seen only through the activity it starts next, which must
        // be the bind screen.
        Intent toBind = shadowOf(scanner).getNextStartedActivity();
        assertEquals(DeviceBindActivity.class.getName(), toBind.getComponent().getClassName());
        DeviceBindActivity bind = DeviceRig.openBindScreen(toBind);
        // the watch (a compact model) asks its wearer to confirm
        String confirmTitle = bind.getString(R.string.bind_confirm_compact_title);
        // A one-element array lets the lambda record the confirmation, since captured locals must
        // be effectively final.
        boolean[] confirmed = {false};
        // On each poll the fix is refreshed, and the title check plus the flag make confirmBind
        // run once, the first time the compact confirm title shows; the wait ends when either
        // dialog appears.
        DeviceRig.await(() -> {
            fixLocation();
            if (!confirmed[0] && confirmTitle.contentEquals(bind.titleText.getText())) {
                // the wearer taps OK on the watch
                confirmed[0] = true;
                watch.confirmBind();
            }
            return bind.statusDialog != null || bind.bindDialog != null;
        });
        // A null bindDialog means the wait ended on the status dialog, the success path.
        assertNull("bind failed", bind.bindDialog);
        assertTrue(watch.isBound());
        // The bind must agree in three places: the watch's bound uid, the type of DeviceCenter's
        // current device, and the server record's did and uid.
        assertEquals(UserProxy.getInstance().accountInfo.getUid(), watch.boundUid());
        Device current = DeviceCenter.getInstance().getCurrentDevice();
        assertTrue(current instanceof WatchBaileysDevice);
        DeviceEndpoints.Binding onServer = DeviceEndpoints.device(rig.server, MAC);
        assertEquals(current.getDid(), onServer.did);
        assertEquals(UserProxy.getInstance().accountInfo.getUid(), onServer.uid);
        // after the success dialog, a watch's first bind opens its guide
        DeviceRig.await(() -> bind.isFinishing());
        assertEquals(DeviceOperationGuideActivity.class.getName(), shadowOf(bind).getNextStartedActivity().getComponent().getClassName());

        // back on the device tab, the watch's page shows
        DeviceFragment tab = (DeviceFragment) shell.getSupportFragmentManager().findFragmentByTag("tag_fra_device");
        // The detail fragment and its watch child are checked before the click below, which looks
        // up a view inside the child's view.
        assertTrue(tab.detailFragment instanceof DeviceDetailFragment);
        DeviceDetailFragment detail = (DeviceDetailFragment) tab.detailFragment;
        assertTrue(detail.childFragment instanceof DeviceWatchFragment);
        // The settings below read from and write to the watch, so the connection must be up first.
        DeviceRig.await(() -> DeviceCenter.getInstance().isDeviceConnected());

        // the watch page's usage settings: the watch moves from the left wrist to the right
        detail.childFragment.getView().findViewById(R.id.resId2131296766).performClick();
        // Running queued work lets the started UsageActivity be picked up by next().
        DeviceRig.idle();
        UsageActivity usage = DeviceRig.next(shell, UsageActivity.class).get();
        FeatureItemView wearItem = usage.findViewById(R.id.item_wear_type);
        String left = usage.getString(R.string.usage_wear_type_one);
        // Waiting for the left-hand value fixes the starting state, so reaching RIGHT_HAND later
        // shows a change made by this test.
        DeviceRig.await(() -> left.equals(wearItem.getItemValue()));
        wearItem.performClick();
        DeviceRig.idle();
        UsageWearTypeActivity wear = DeviceRig.next(usage, UsageWearTypeActivity.class).get();
        wear.findViewById(R.id.item_wear_type).performClick();
        DeviceRig.idle();
        SingleSelectItemDialog hands = (SingleSelectItemDialog) wear.getSupportFragmentManager().findFragmentByTag("selectItemDialog");
        // The dialog's callback is called directly with index 1; the wait on the watch's own
        // property below is what proves that index means the right hand.
        hands.callback.onItemSelected(1);
        DeviceRig.await(() -> wornOn() == PBProperty.WearHabitPropVal.WearType.RIGHT_HAND);
    }

    @Test
    public void aBindTheWearerNeverConfirmsFailsWithTheWatchsTimeout() {
        // The intent is built by parsing the same code text the scanner would see and is placed
        // under key_parcelable, so this test skips the camera.
        Intent toBind = new Intent().putExtra("key_parcelable", DeviceWatchScannerActivity.parse(MAC + " pid=" + WatchStandIn.PID, null));
        DeviceBindActivity bind = DeviceRig.openBindScreen(toBind.setClass(rig.app, DeviceBindActivity.class));
        // Without confirmBind the wait ends only once the bind screen gives up and shows a dialog.
        DeviceRig.await(() -> {
            fixLocation();
            return bind.bindDialog != null || bind.statusDialog != null;
        });
        assertNotNull(bind.bindDialog);
        // The failure dialog's title must be the code 33 resource, the one the test name ties to
        // the watch's timeout.
        assertEquals(bind.getString(R.string.bind_fail_code_33), bind.bindDialog.title);
        assertFalse(watch.isBound());
        // Nothing may be left behind: the server record has no uid and the app has no current
        // device.
        assertNull(DeviceEndpoints.device(rig.server, MAC).uid);
        assertNull(DeviceCenter.getInstance().getCurrentDevice());
    }

    private PBProperty.WearHabitPropVal.WearType wornOn() {
        try {
            // The stored wear-habit bytes are decoded as the protobuf message; any failure becomes
            // an AssertionError, so the caller's wait lambda needs no exception handling.
            return PBProperty.WearHabitPropVal.parseFrom(watch.prop(PBProperty.PROP_ID.DEVICE_SETTING_WEAR_HABIT)).getWearType();
        } catch (Exception e) {
            throw new AssertionError(e);
        }
    }

    /** A camera preview frame (its luminance plane) that shows the QR code of the given text. */
    private static byte[] qrFrame(String text, int width, int height) throws Exception {
        // The code is square at the frame's shorter side and drawn from the top-left corner; for
        // example a 640 by 480 preview gets a 480 by 480 code.
        int side = Math.min(width, height);
        BitMatrix code = new QRCodeWriter().encode(text, BarcodeFormat.QR_CODE, side, side);
        // Sized as a YUV 4:2:0 preview buffer, a luminance plane of width*height bytes followed by
        // half as many chroma bytes, which stay zero.
        byte[] frame = new byte[width * height * 3 / 2];
        for (int y = 0; y < height; y++) {
            for (int x = 0; x < width; x++) {
                // Pixels outside the code's square and light modules become 255, and dark modules
                // become 0.
                boolean dark = x < side && y < side && code.get(x, y);
                frame[y * width + x] = (byte) (dark ? 0 : 255);
            }
        }
        return frame;
    }

    private void fixLocation() {
        // A GPS fix with a fixed position and 5 m accuracy, stamped with the current wall and
        // elapsed-realtime clocks so it reads as fresh.
        Location location = new Location(LocationManager.GPS_PROVIDER);
        location.setLatitude(48.1);
        location.setLongitude(11.5);
        location.setAccuracy(5f);
        location.setTime(System.currentTimeMillis());
        location.setElapsedRealtimeNanos(SystemClock.elapsedRealtimeNanos());
        // The LocationManager shadow hands the fix to registered listeners and to last-known
        // queries.
        shadowOf((LocationManager) rig.app.getSystemService(Context.LOCATION_SERVICE)).simulateLocation(location);
    }
}
