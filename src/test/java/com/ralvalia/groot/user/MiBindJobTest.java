/*
 * Checks Mi account linking against a stub server in two Robolectric tests. The first walks
 * settings to account safety and links the Mi identity set by XiaomiOAuthorize.signIn, then checks
 * the account's third map gains a "mi" entry. Repeating the same clicks unlinks it, and the entry
 * is gone. The second gives two accounts one band each, every band mapped to a Mi device id, signs
 * in as one account, and checks that DeviceCenter's map holds only that account's id. After each
 * test the Mi identity is cleared and AppFlow cleans up.
 */
package com.ralvalia.groot.user;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.ralvalia.groot.device.DeviceCenter;
import com.ralvalia.groot.user.ui.AccountSafeActivity;
import com.ralvalia.groot.user.ui.AccountSecurityActivity;
import com.ralvalia.groot.user.ui.MiBindActivity;
import com.ralvalia.groot.user.ui.R;
import com.ralvalia.groot.user.ui.SettingActivity;
import com.ralvalia.stub.server.StubServer;
import com.ralvalia.stub.server.UserEndpoints;
import com.xiaomi.account.openauth.XiaomiOAuthorize;

import org.junit.After;
import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.Collections;

/**
 * Job 7: a Mi account is linked to the signed-in account, then unlinked, from account safety; the
 * app knows the Mi devices of the account's own bands.
 */
@RunWith(RobolectricTestRunner.class)
public class MiBindJobTest {
    private static StubServer server;

    @BeforeClass
    public static void startServer() throws Exception {
        server = AppFlow.startServer();
    }

    @AfterClass
    public static void stopServer() {
        server.stop();
    }

    @After
    public void signOut() {
        // Clears the Mi identity so a later test's sign-in does not pick up a leftover one.
        XiaomiOAuthorize.signIn(null);
        AppFlow.cleanUp();
    }

    @Test
    public void aMiAccountIsBoundThenUnbound() {
        UserEndpoints.Account pat = UserEndpoints.addAccount(server, "pat@example.org", "patpass12");
        AppFlow app = new AppFlow().signIn("pat@example.org", "patpass12");
        app.click(R.id.A0);
        app.follow(SettingActivity.class);
        app.click(R.id.f0);
        app.follow(AccountSecurityActivity.class);
        app.click(R.id.second_item);
        app.follow(AccountSafeActivity.class);
        // All four rows must be visible on account safety before any linking is tried.
        for (int row : new int[]{R.id.N0, R.id.t0, R.id.m0, R.id.p0}) {
            assertTrue("the WeChat, Mi, Facebook and Google rows are shown", app.view(row).isShown());
        }

        // Set before the click so the bind screen links "pat-mi", the value then expected in the
        // account's third map.
        XiaomiOAuthorize.signIn("pat-mi");
        app.click(R.id.t0);
        app.follow(MiBindActivity.class);
        app.click(R.id.tv_mi_bind_ok);
        // The bind screen finishes after its request, so the stored account is read only once it
        // is finishing.
        AppFlow.await(() -> app.current.isFinishing());
        assertEquals("pat-mi", pat.third.get("mi"));
        app.returnTo(AccountSafeActivity.class);

        // The same row and button a second time remove the link, as the assertFalse below checks.
        app.click(R.id.t0);
        app.follow(MiBindActivity.class);
        app.click(R.id.tv_mi_bind_ok);
        AppFlow.await(() -> app.current.isFinishing());
        assertFalse(pat.third.containsKey("mi"));
    }

    @Test
    public void theAppKnowsOnlyTheMiDidsOfTheAccountsOwnBands() {
        UserEndpoints.Account yan = UserEndpoints.addAccount(server, "yan@example.org", "yanpass12");
        UserEndpoints.Account zed = UserEndpoints.addAccount(server, "zed@example.org", "zedpass12");
        // Each band is registered to its own account under a distinct address, and the band.miDids
        // store maps its did to a Mi id: "mi.yan" for yan, "mi.zed" for zed.
        server.<String>store("band.miDids").put(AppFlow.serverDevice(server, yan, "C8:0F:10:00:00:0A", 1).did, "mi.yan");
        server.<String>store("band.miDids").put(AppFlow.serverDevice(server, zed, "C8:0F:10:00:00:0B", 1).did, "mi.zed");
        new AppFlow().signIn("yan@example.org", "yanpass12");
        // Waits until the map is filled, then requires exactly the one key "mi.yan", so zed's band
        // must not appear.
        AppFlow.await(() -> !DeviceCenter.getInstance().mijiaDeviceMap.isEmpty());
        assertEquals(Collections.singleton("mi.yan"), DeviceCenter.getInstance().mijiaDeviceMap.keySet());
    }
}
