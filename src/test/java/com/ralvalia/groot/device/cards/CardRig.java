package com.ralvalia.groot.device.cards;

import static com.ralvalia.groot.device.ui.DeviceRig.await;
import static com.ralvalia.groot.device.ui.DeviceRig.done;
import static com.ralvalia.groot.device.ui.DeviceRig.idle;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.bluetooth.BluetoothAdapter;
import android.content.Intent;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;
import androidx.test.core.app.ApplicationProvider;

import com.alibaba.android.arouter.launcher.ARouter;
import com.miui.tsmclient.Facade;
import com.ralvalia.groot.ShellActivity;
import com.ralvalia.groot.device.DeviceCenter;
import com.ralvalia.groot.device.band.manager.TransitManager;
import com.ralvalia.groot.device.ui.DeviceRig;
import com.ralvalia.groot.device.ui.R;
import com.ralvalia.groot.device.ui.fragment.DeviceDetailFragment;
import com.ralvalia.groot.device.ui.fragment.DeviceFragment;
import com.ralvalia.groot.device.ui.fragment.DeviceHeyFragment;
import com.ralvalia.groot.global.AppRuntime;
import com.ralvalia.groot.global.device.BleService;
import com.ralvalia.groot.global.device.Device;
import com.ralvalia.groot.global.model.GlobalSharedPrefs;
import com.ralvalia.groot.global.model.entity.DevicePropValue;
import com.ralvalia.groot.global.service.ModuleManager;
import com.ralvalia.groot.lib.common.storage.sp.SharedPreEngine;
import com.ralvalia.groot.lib.common.util.SystemUtil;
import com.ralvalia.groot.lib.component.cache.CacheManager;
import com.ralvalia.groot.lib.component.network.ApiClient;
import com.ralvalia.groot.lib.component.network.entity.NetworkOption;
import com.ralvalia.groot.lib.component.network.okhttp.OkHttpRequestClient;
import com.ralvalia.groot.notification.GrootNotificationListenerService;
import com.ralvalia.groot.user.UserProxy;
import com.ralvalia.groot.user.model.SharedPrefsUser;
import com.ralvalia.music_control.MusicControl;
import com.ralvalia.stub.device.band.BandStandIn;
import com.ralvalia.stub.server.StubServer;
import com.ralvalia.stub.server.UserEndpoints;

import org.robolectric.Robolectric;

import java.util.concurrent.atomic.AtomicReference;

/**
 * The app as its start leaves it for the device tab's card entries: the stand-in server, network
 * client, router and module services, a signed-in account, and the band stand-in bound and
 * connected through DeviceCenter. The card service stand-in starts empty.
 */
final class CardRig {
    final StubServer server;
    final Application app = ApplicationProvider.getApplicationContext();
    final BandStandIn band;
    final Device device;

    CardRig() throws Exception {
        this(BandStandIn.PID);
    }

    /** The same with the band bound as a band of the given product. */
    CardRig(int pid) throws Exception {
        server = StubServer.start(0);
        AppRuntime.application = app;
        AppRuntime.serverUrlFormat = server.urlFormat();
        AppRuntime.devicePropValue = new DevicePropValue();
        SharedPreEngine.init(app);
        CacheManager.init(app);
        ApiClient.init(OkHttpRequestClient.class, new NetworkOption.Builder().setUserAgent("groot-test").build());
        ARouter.init(app);
        shadowOf(app).grantPermissions(Manifest.permission.BLUETOOTH_SCAN, Manifest.permission.BLUETOOTH_CONNECT,
                Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION);
        shadowOf(BluetoothAdapter.getDefaultAdapter()).setEnabled(true);
        SharedPrefsUser.clearUserPrefs();
        UserProxy.instance = null;
        ModuleManager.instance = null;
        DeviceCenter.instance = null;
        TransitManager.instance = null;
        Facade.reset();
        // the card entries show for an account of the China region, and open for one linked to Mi
        UserEndpoints.Account account = UserEndpoints.addAccount(server, "rider@example.org", "secret123");
        account.country = "CN";
        account.third.put("mi", "mi-rider");
        // a filled-in profile, so that the shell's check after a sync opens no profile page
        account.profile.put("profile_gender", "female");
        AtomicReference<Object> login = new AtomicReference<>();
        UserProxy.getInstance().login("rider@example.org", "secret123", "", done(login));
        await(() -> login.get() != null);
        assertEquals("ok", login.get());
        ModuleManager.getInstance().init(app, false);
        band = new BandStandIn("C8:0F:10:AA:CC:01").install();
        device = bind(pid);
    }

    /** Binds the band as the device tab does with a scanned band. */
    private Device bind(int pid) {
        Device scanned = new Device();
        scanned.setMac(band.mac);
        scanned.setName(BandStandIn.NAME);
        scanned.setPid(pid);
        scanned.setMiPid(BandStandIn.MI_PID);
        DeviceRig.bind(scanned, null);
        Device current = DeviceCenter.getInstance().getCurrentDevice();
        return current;
    }

    void stop() {
        DeviceRig.release(band);
        UserProxy.instance = null;
        ModuleManager.instance = null;
        DeviceCenter.instance = null;
        TransitManager.instance = null;
        server.stop();
    }

    @SuppressWarnings("unchecked")
    static BleService<Device> driver() {
        return DeviceCenter.getInstance().getWearBleService();
    }

    /** The shell's device tab as the signed-in start shows it with the band bound. */
    DeviceHeyFragment deviceTab() {
        GlobalSharedPrefs.setAgreePersonalPrivacy(true);
        GlobalSharedPrefs.setAgreePersonalPrivacyVersion(SystemUtil.getVersionCode(app));
        // what the consent starts beside the rig's services: the music control the shell's service uses
        MusicControl.Companion.init(app, GrootNotificationListenerService.class);
        ShellActivity shell = Robolectric.buildActivity(ShellActivity.class).setup().get();
        shell.findViewById(R.id.rb_device).performClick();
        idle();
        DeviceFragment tab = (DeviceFragment) shell.getSupportFragmentManager().findFragmentByTag("tag_fra_device");
        await(() -> tab.detailFragment != null && ((DeviceDetailFragment) tab.detailFragment).childFragment != null);
        return (DeviceHeyFragment) ((DeviceDetailFragment) tab.detailFragment).childFragment;
    }

    /** Taps the device tab's entry and opens the screen it starts. */
    <T extends Activity> T tap(int entry, Class<T> screen) {
        DeviceHeyFragment hey = deviceTab();
        View item = hey.getView().findViewById(entry);
        assertTrue("entry hidden", item.isShown());
        item.performClick();
        await(() -> shadowOf(hey.requireActivity()).peekNextStartedActivity() != null);
        return next(hey.requireActivity(), screen);
    }

    /** The screen the given one opened last, opened as it asked. */
    static <T extends Activity> T next(Activity from, Class<T> expected) {
        Intent intent = shadowOf(from).getNextStartedActivity();
        assertEquals(expected.getName(), intent.getComponent().getClassName());
        T activity = Robolectric.buildActivity(expected, intent).setup().get();
        idle();
        return activity;
    }

    /** Hands the result the given screen finished with to the screen that opened it. */
    static void deliver(Activity from, Activity to) {
        assertTrue("still open", from.isFinishing());
        // the request that opened it (the started-for-result list is the whole app's)
        Intent started;
        do {
            started = shadowOf(to).getNextStartedActivityForResult().intent;
        } while (!from.getClass().getName().equals(started.getComponent().getClassName()));
        shadowOf(to).receiveResult(started, shadowOf(from).getResultCode(), shadowOf(from).getResultIntent());
        idle();
    }

    /** Clicks the view with the given id in the list row at position. */
    static void clickRow(RecyclerView list, int position, int viewId) {
        list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 1080, 1920);
        RecyclerView.ViewHolder holder = list.findViewHolderForAdapterPosition(position);
        View view = viewId == 0 ? holder.itemView : holder.itemView.findViewById(viewId);
        if (view == null) {
            view = holder.itemView;
        }
        view.performClick();
        idle();
    }
}
