package com.ralvalia.groot.device.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.ralvalia.groot.device.DeviceCenter;
import com.ralvalia.stub.server.DeviceEndpoints;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * Jobs 23 and 30: the device's info screen, opened from the device tab, finds the watch, and unbinding it there removes it
 * from the account on the server and from the app.
 */
@RunWith(RobolectricTestRunner.class)
public class DeviceInfoJobsTest {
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
    public void findTheWatchThenUnbindIt() {
        assertEquals("the server holds the bind", true, DeviceEndpoints.device(rig.server, DeviceRig.WATCH_MAC).uid != null);
        DeviceInfoActivity info = DeviceRig.tap(rig.openDeviceTab(), R.id.featureItem1, DeviceInfoActivity.class).get();
        // no update is running, so the language-sync switch is offered
        assertEquals(android.view.View.VISIBLE, info.syncSwitch.getVisibility());

        info.findViewById(R.id.item_find_device).performClick();
        DeviceRig.await(() -> rig.watch.findCount == 1);

        info.findViewById(R.id.tv_unbind).performClick();
        DeviceUnBindActivity unbind = DeviceRig.next(info, DeviceUnBindActivity.class).get();
        unbind.findViewById(R.id.tv_unbind).performClick();
        DeviceRig.await(unbind::isFinishing);
        assertNull(DeviceEndpoints.device(rig.server, DeviceRig.WATCH_MAC).uid);
        assertTrue(DeviceCenter.getInstance().getDeviceListInstance().isEmpty());
    }
}
