package com.ralvalia.groot.device.ui;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.Context;
import android.content.Intent;
import android.location.LocationManager;

import com.caltenex.ble.conn.bean.CRPAlarmClockInfo;
import com.ralvalia.groot.base.ui.dialog.SingleSelectItemDialog;
import com.ralvalia.groot.device.model.SharedPrefsDevice;
import com.ralvalia.stub.device.band.BandStandIn;
import com.ralvalia.stub.server.DeviceEndpoints;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

/**
 * Jobs 18-21, from the device tab: an alarm added on the alarm list reaches the watch, and the list
 * takes no sixth one; the do-not-disturb mode chosen on its screen reaches the watch with its preset
 * times; the watch asking for the weather gets the forecast of the city chosen on the weather
 * screen from the server; the band's weather screen shows that it has no city yet and offers to add
 * one.
 */
@RunWith(RobolectricTestRunner.class)
public class SettingsJobsTest {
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
    public void anAlarmAddedOnWorkdaysReachesTheWatchAndNoSixthIsTaken() {
        for (int id = 0; id < 4; id++) {
            rig.watch.putAlarm(new CRPAlarmClockInfo(id, 7, id, 0, true));
        }
        DeviceAlarmClockActivity list = DeviceRig.tap(rig.openDeviceTab(), R.id.resId2131296670, DeviceAlarmClockActivity.class).get();
        DeviceRig.await(() -> list.alarmClocks.size() == 4);
        list.findViewById(R.id.iv_add).performClick();
        Intent toDetail = shadowOf(list).peekNextStartedActivity();
        DeviceAlarmClockDetailActivity detail = DeviceRig.next(list, DeviceAlarmClockDetailActivity.class).get();
        detail.findViewById(R.id.item_repeat).performClick();
        DeviceRig.idle();
        ((SingleSelectItemDialog) detail.getSupportFragmentManager().findFragmentByTag("singleSelectItemDialog")).callback.onItemSelected(2);
        detail.findViewById(R.id.btn_top_right).performClick();
        DeviceRig.await(() -> rig.watch.alarms.containsKey(4) && detail.isFinishing());
        byte[] alarm = rig.watch.alarms.get(4);
        assertEquals("on, weekly, Monday to Friday", "1 2 62", alarm[1] + " " + alarm[2] + " " + alarm[7]);

        shadowOf(list).receiveResult(toDetail, shadowOf(detail).getResultCode(), null);
        DeviceRig.await(() -> list.alarmClocks.size() == 5);
        list.findViewById(R.id.iv_add).performClick();
        DeviceRig.idle();
        assertNull(shadowOf(list).getNextStartedActivity());
    }

    @Test
    public void theTimedDoNotDisturbModeReachesTheWatch() {
        UsageActivity usage = DeviceRig.tap(rig.openDeviceTab(), R.id.resId2131296766, UsageActivity.class).get();
        usage.findViewById(R.id.item_do_not_disturb).performClick();
        UsageNotDisturbActivity screen = DeviceRig.next(usage, UsageNotDisturbActivity.class).get();
        DeviceRig.await(() -> screen.editSetting != null);
        screen.findViewById(R.id.item_mode).performClick();
        DeviceRig.idle();
        SingleSelectItemDialog modes = (SingleSelectItemDialog) screen.getSupportFragmentManager().findFragmentByTag("selectItemDialog");
        assertEquals(screen.getString(R.string.dnd_mode_timing), modes.items.get(0));
        modes.callback.onItemSelected(0);
        DeviceRig.await(() -> rig.watch.doNotDisturb[0] != 0);
        assertArrayEquals(new int[]{22, 0, 8, 0}, rig.watch.doNotDisturb);
    }

    @Test
    public void theWatchGetsTheForecastOfTheCityChosenOnItsWeatherScreen() {
        Map<String, Object> hour = new HashMap<>();
        hour.put("temp", "21");
        hour.put("textType", "1");
        Map<String, Object> day = new HashMap<>();
        day.put("tempMin", "15");
        day.put("tempMax", "24");
        day.put("textType", "2");
        Map<String, Object> forecast = new HashMap<>();
        forecast.put("id", "101210101");
        forecast.put("name", "Hangzhou");
        forecast.put("hour", Collections.singletonList(hour));
        forecast.put("day", Collections.singletonList(day));
        DeviceEndpoints.publishWeather(rig.server, "101210101", forecast);
        // the weather screen shows the city found by location (GPS on, location always allowed);
        // the user turns that off and chooses a city found by the server's city search
        shadowOf(rig.app).grantPermissions(Manifest.permission.ACCESS_BACKGROUND_LOCATION);
        shadowOf((LocationManager) rig.app.getSystemService(Context.LOCATION_SERVICE)).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
        DeviceWatchWeatherActivity weather = DeviceRig.tap(rig.openDeviceTab(), R.id.resId2131296771, DeviceWatchWeatherActivity.class).get();
        assertTrue(weather.autoSwitch.isChecked());
        weather.autoSwitch.switchButton.performClick();
        weather.findViewById(R.id.cityName).performClick();
        Intent toSearch = shadowOf(weather).peekNextStartedActivity();
        DeviceWatchWeatherAddActivity search = DeviceRig.next(weather, DeviceWatchWeatherAddActivity.class).get();
        search.searchInput.setText("hangzhou");
        DeviceRig.await(() -> {
            DeviceRig.layOut(search);
            return search.recyclerView.getChildCount() == 1;
        });
        search.recyclerView.getChildAt(0).performClick();
        shadowOf(weather).receiveResult(toSearch, shadowOf(search).getResultCode(), shadowOf(search).getResultIntent());
        assertEquals("101210101", SharedPrefsDevice.getWeatherCityId());

        rig.watch.askWeather();
        DeviceRig.await(() -> !rig.watch.forecast.isEmpty());
        assertEquals(21, rig.watch.temperature);
        assertArrayEquals(new int[]{2, 15, 24}, rig.watch.forecast.get(0));
    }

    @Test
    public void theBandsWeatherScreenOffersToAddACity() {
        BandStandIn band = new BandStandIn("C8:0F:10:AA:BB:21").install();
        try {
            DeviceRig.bindBand(band);
            DeviceWeatherActivity weather = DeviceRig.tap(rig.openDeviceTab(), R.id.weather_btn, DeviceWeatherActivity.class).get();
            DeviceRig.await(() -> weather.emptyView.isShown());
            weather.titleBar.rightIconView.performClick();
            DeviceRig.next(weather, DeviceWeatherAddActivity.class).get();
        } finally {
            DeviceRig.release(band);
        }
    }
}
