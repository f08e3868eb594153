package com.ralvalia.groot.device.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.view.View;

import androidx.recyclerview.widget.RecyclerView;


import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.nio.charset.StandardCharsets;
import java.util.List;
import java.util.Map;

/**
 * Watch faces from the market, opened from the device tab: a dial chosen there is downloaded from
 * the server and installed on the watch.
 */
@RunWith(RobolectricTestRunner.class)
public class DialJobsTest {
    private DeviceRig rig;

    @Before
    public void start() throws Exception {
        rig = new DeviceRig();
    }

    @After
    public void stop() {
        rig.stop();
    }

    @Test
    public void aDialChosenInTheMarketIsDownloadedAndInstalledOnTheWatch() throws Exception {
        rig.bindWatch();
        // The device tab's board center entry opens the market.
        DeviceWatchDialMarketActivity market = DeviceRig.tap(rig.openDeviceTab(), R.id.resId2131296676, DeviceWatchDialMarketActivity.class).get();
        RecyclerView categories = market.findViewById(R.id.recyclerView);
        DeviceRig.await(() -> categories.getAdapter() != null && categories.getAdapter().getItemCount() > 1);
        layOut(categories);
        // The first category's card: a tap opens its first dial.
        View card = null;
        for (int i = 0; i < categories.getChildCount() && card == null; i++) {
            card = categories.getChildAt(i).findViewById(R.id.iv_dial);
        }
        card.performClick();

        DeviceWatchDialDetailsActivity details = DeviceRig.next(market, DeviceWatchDialDetailsActivity.class).get();
        View install = details.findViewById(R.id.resId2131297679);
        DeviceRig.await(install::isEnabled);
        install.performClick();
        DeviceRig.await(() -> rig.watch.files.get(116) != null);
        // The watch got the served archive of the first dial: a ustar file whose first entry is
        // that dial's folder.
        byte[] received = rig.watch.files.get(116);
        assertTrue(new String(received, 0, 100, StandardCharsets.US_ASCII).startsWith("face_100/"));
        assertEquals("ustar", new String(received, 257, 5, StandardCharsets.US_ASCII));
    }

    @Test
    public void aRetriedMarketShowsEachCategoryOnce() throws Exception {
        rig.bindWatch();
        DeviceWatchDialMarketActivity market = DeviceRig.tap(rig.openDeviceTab(), R.id.resId2131296676, DeviceWatchDialMarketActivity.class).get();
        DeviceRig.await(() -> market.wrapperList.size() == 4);
        // The server's last category goes away, and the user taps retry.
        rig.server.<List<Map<String, Object>>>store("dial.market").get("categories").remove(3);
        market.emptyView.findViewById(R.id.retryButton).performClick();
        DeviceRig.await(() -> market.wrapperList.size() != 4);
        assertEquals(3, market.wrapperList.size());
        assertEquals(3 + market.dialAdapter.getHeaderLayoutCount(), market.dialAdapter.getItemCount());
    }

    private static void layOut(View view) {
        view.measure(View.MeasureSpec.makeMeasureSpec(2000, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(2000, View.MeasureSpec.EXACTLY));
        view.layout(0, 0, 2000, 2000);
    }
}
