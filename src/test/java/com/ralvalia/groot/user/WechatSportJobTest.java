package com.ralvalia.groot.user;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

import android.view.View;

import com.ralvalia.groot.device.ui.DeviceRig;
import com.ralvalia.groot.user.ui.AccessWechatSportActivity;
import com.ralvalia.groot.user.ui.R;
import com.ralvalia.groot.user.ui.ThirdDataActivity;
import com.ralvalia.stub.device.band.BandStandIn;
import com.ralvalia.stub.server.StubServer;
import com.ralvalia.stub.server.UserEndpoints;

import org.junit.After;
import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** Job 32, the WeChat part: the WeChat sport page of the user tab shows the QR code of the bound band. */
@RunWith(RobolectricTestRunner.class)
public class WechatSportJobTest {
    private static StubServer server;
    private BandStandIn band;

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
        DeviceRig.release(band);
        AppFlow.cleanUp();
    }

    @Test
    public void theWechatSportPageShowsTheBandsQrCode() {
        UserEndpoints.addAccount(server, "wen@example.org", "wenpass12");
        AppFlow app = new AppFlow().signIn("wen@example.org", "wenpass12");
        band = AppFlow.bindBand("C8:0F:10:AA:BB:32");

        app.click(R.id.H0);
        app.follow(ThirdDataActivity.class);
        app.click(R.id.N0);
        AccessWechatSportActivity page = app.follow(AccessWechatSportActivity.class);
        // the image view shows from the start (empty): wait for the server's answer, whose code is drawn into it
        AppFlow.await(() -> page.qrUrl != null);
        assertEquals(View.VISIBLE, page.qrImageView.getVisibility());
        assertNotNull(page.qrImageView.getDrawable());
        assertEquals(String.format(server.urlFormat(), "wxsport") + band.did, page.qrUrl);
    }
}
