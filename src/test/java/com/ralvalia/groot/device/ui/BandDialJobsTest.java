package com.ralvalia.groot.device.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.view.View;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.recyclerview.widget.RecyclerView;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.ralvalia.groot.ShellActivity;
import com.ralvalia.groot.base.ui.dialog.ToastDialog;
import com.ralvalia.groot.device.DeviceCenter;
import com.ralvalia.groot.device.band.ble.stack.pb.entity.PBRbp;
import com.ralvalia.groot.device.dialog.ProgressDialogFragment;
import com.ralvalia.groot.device.model.entity.DialBackgroundResult;
import com.ralvalia.groot.global.AppRuntime;
import com.ralvalia.groot.global.device.BleService;
import com.ralvalia.groot.global.device.Device;
import com.ralvalia.groot.global.device.model.BoardInfo;
import com.ralvalia.groot.global.model.entity.DevicePropValue;
import com.ralvalia.groot.user.UserProxy;
import com.ralvalia.stub.device.band.BandStandIn;
import com.ralvalia.stub.server.UserEndpoints;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowNetworkInfo;

import java.util.List;
import java.util.concurrent.atomic.AtomicReference;

/**
 * Band dials: one from the board center, opened from the device tab, is sent to the band, which
 * then shows it, and one the band takes but fails to switch to ends the install with a message;
 * the board center lists the server's backgrounds and its custom tiles open the board editor; the
 * band's lost resources are repaired from the server's repair package of the files it names when
 * it connects, and the band, restarted, is whole.
 */
@RunWith(RobolectricTestRunner.class)
public class BandDialJobsTest {
    private DeviceRig rig;
    private BandStandIn band;

    @Before
    public void start() throws Exception {
        rig = new DeviceRig();
        AppRuntime.devicePropValue = new DevicePropValue();
        band = new BandStandIn("C8:0F:10:AA:BB:21").install();
    }

    @After
    public void stop() {
        DeviceRig.release(band);
        rig.stop();
    }

    /** Binds the band for an account of the China region (the band's page offers its dials to it) and opens the device tab's board center. */
    private DialBoardCenterActivity openBoardCenter() {
        rig.server.<UserEndpoints.Account>store("user.accounts").get(UserProxy.getInstance().accountInfo.getUid()).country = "CN";
        AtomicReference<Object> login = new AtomicReference<>();
        UserProxy.getInstance().login("owner@example.org", "secret123", "", DeviceRig.done(login));
        DeviceRig.await(() -> login.get() != null);
        DeviceRig.bindBand(band);
        return DeviceRig.tap(rig.openDeviceTab(), R.id.feature_dial_board_center, DialBoardCenterActivity.class).get();
    }

    /** The board center's recommended boards, laid out wide enough to show them all. */
    private static RecyclerView recommendList(DialBoardCenterActivity center) {
        RecyclerView recommend = center.findViewById(R.id.recommend_recycler);
        recommend.measure(View.MeasureSpec.makeMeasureSpec(2000, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(400, View.MeasureSpec.EXACTLY));
        recommend.layout(0, 0, 2000, 400);
        return recommend;
    }

    @Test
    public void aDialFromTheBoardCenterIsInstalledAndShown() {
        DialBoardCenterActivity center = openBoardCenter();
        RecyclerView recommend = recommendList(center);
        recommend.findViewHolderForAdapterPosition(2).itemView.findViewById(R.id.install_button).performClick();
        AtomicReference<Object> listed = new AtomicReference<>();
        DeviceRig.await(() -> {
            listed.set(null);
            driver().getDeviceSurfaceList(DeviceRig.done(listed));
            DeviceRig.await(() -> listed.get() != null);
            return selected((List<?>) listed.get()) == 3;
        });
    }

    @Test
    public void aBoardTheBandDoesNotSwitchToEndsTheInstallWithAMessage() {
        DialBoardCenterActivity center = openBoardCenter();
        RecyclerView recommend = recommendList(center);
        // the band takes the board but, asked to switch to it, goes out of reach without answering
        band.silence(PBRbp.CMD.DEV_SURFACE_SET_CURRENT);
        // the message stays 3 s of the looper's time, which the reconnect can run through at once
        AtomicReference<Fragment> message = new AtomicReference<>();
        center.getSupportFragmentManager().registerFragmentLifecycleCallbacks(new FragmentManager.FragmentLifecycleCallbacks() {
            @Override
            public void onFragmentAttached(FragmentManager fm, Fragment fragment, Context context) {
                if (fragment instanceof ToastDialog) {
                    message.set(fragment);
                }
            }
        }, false);
        recommend.findViewHolderForAdapterPosition(2).itemView.findViewById(R.id.install_button).performClick();
        DeviceRig.await(() -> !band.isSilenced(PBRbp.CMD.DEV_SURFACE_SET_CURRENT));
        band.dropLink();
        DeviceRig.await(() -> message.get() != null);
        for (Fragment shown : center.getSupportFragmentManager().getFragments()) {
            assertFalse(shown instanceof ProgressDialogFragment);
        }
    }

    @Test
    public void theBoardCenterListsTheServersBackgroundsAndACustomTileOpensItsEditor() {
        DialBoardCenterActivity center = openBoardCenter();
        RecyclerView server = center.findViewById(R.id.server_recycler);
        DeviceRig.await(() -> server.getAdapter().getItemCount() == 2);
        assertEquals("Landscape", ((DialBackgroundResult) ((BaseQuickAdapter<?, ?>) server.getAdapter()).getItem(0)).getName());

        RecyclerView custom = center.findViewById(R.id.custom_recycler);
        custom.measure(View.MeasureSpec.makeMeasureSpec(2000, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(400, View.MeasureSpec.EXACTLY));
        custom.layout(0, 0, 2000, 400);
        custom.findViewHolderForAdapterPosition(1).itemView.performClick();
        DialCustomBoardActivity editor = DeviceRig.next(center, DialCustomBoardActivity.class).get();
        assertEquals(1, editor.getIntent().getIntExtra("key_parcelable", -1));
    }

    @Test
    public void theBandsLostResourcesAreRepairedFromTheServer() {
        band.loseFiles("face_9.res", "icons_2.res");
        // the phone is on Wi-Fi, where the repair starts without asking
        ConnectivityManager network = (ConnectivityManager) rig.app.getSystemService(Context.CONNECTIVITY_SERVICE);
        shadowOf(network).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED));
        rig.openShell(); // in front, its main tab checks for a repair when the band connects
        DeviceRig.bindBand(band);
        DeviceRig.await(() -> shadowOf(rig.app).peekNextStartedActivity() != null);
        Intent toRepair = shadowOf(rig.app).getNextStartedActivity();
        assertEquals(DeviceRepairActivity.class.getName(), toRepair.getComponent().getClassName());
        DeviceRepairActivity repair = Robolectric.buildActivity(DeviceRepairActivity.class, toRepair).setup().get();
        // the band takes both files from the server's package; once the screen has its answer and
        // waits for the reboot, the band restarts and comes back whole
        DeviceRig.await(() -> repair.otaStatus == DeviceRepairActivity.OtaStatus.REBOOT
                || repair.otaStatus == DeviceRepairActivity.OtaStatus.SUCCESS);
        band.dropLink();
        band.settle();
        DeviceRig.settleBle();
        DeviceRig.await(() -> repair.otaStatus == DeviceRepairActivity.OtaStatus.SUCCESS
                && DeviceCenter.getInstance().isDeviceConnected());
        assertEquals(repair.getString(R.string.repair_status_success), repair.statusText.getText().toString());
        AtomicReference<Object> lost = new AtomicReference<>();
        DeviceCenter.getInstance().getCurrentDevice().getRepairResDeviceLostFileNames(DeviceRig.done(lost));
        DeviceRig.await(() -> lost.get() != null);
        assertEquals("the band lists no lost file (an empty list, encoded)", "", lost.get());
        // then the screen goes back to the shell
        DeviceRig.await(() -> shadowOf(repair).peekNextStartedActivity() != null);
        assertEquals(ShellActivity.class.getName(), shadowOf(repair).getNextStartedActivity().getComponent().getClassName());
    }

    private static int selected(List<?> boards) {
        for (Object o : boards) {
            BoardInfo board = (BoardInfo) o;
            if (board.mIsSelected) {
                return board.mId;
            }
        }
        return -1;
    }

    @SuppressWarnings("unchecked")
    private static BleService<Device> driver() {
        return DeviceCenter.getInstance().getWearBleService();
    }
}
