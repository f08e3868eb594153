package com.ralvalia.groot.device.ui;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.bluetooth.BluetoothAdapter;
import android.content.Context;
import android.content.Intent;
import android.location.LocationManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.caltenex.ble.conn.bean.CRPAlarmClockInfo;
import com.ralvalia.groot.base.ui.dialog.SingleSelectItemDialog;
import com.ralvalia.groot.device.DeviceCenter;
import com.ralvalia.groot.device.band.ble.stack.pb.entity.PBAlarmClock;
import com.ralvalia.groot.device.model.SharedPrefsDevice;
import com.ralvalia.groot.device.model.entity.AlarmClockRepeatItem;
import com.ralvalia.groot.global.AppRuntime;
import com.ralvalia.groot.global.model.entity.DevicePropValue;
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
 * Jobs 18-21, from the device tab: an alarm set to workdays on the CRP watch's list reaches the
 * watch, and one switched while the watch is away stays as the watch keeps it; alarms added on the band's list each keep an id of their own, every day reaches the band
 * and reads back as such, and the list takes no sixth one; the watch's heart-rate alert is offered among its reminders; the do-not-disturb mode chosen on its screen reaches the watch with its preset
 * times; the band's usage settings are masked while the band is away; the watch asking for the weather gets the forecast of the city chosen on the weather
 * screen from the server; the band's weather screen shows that it has no city yet and offers to add
 * one, whose city search, failed offline, is retried and shows its result alone; its city, picked
 * while the band is away, is not kept, and picked again with the band back reaches it.
 */
@RunWith(RobolectricTestRunner.class)
public class SettingsJobsTest {
    private DeviceRig rig;
    private BandStandIn band;

    @Before
    public void setUp() throws Exception {
        rig = new DeviceRig();
    }

    @After
    public void tearDown() {
        if (band != null) {
            DeviceRig.release(band);
        }
        rig.stop();
    }

    @Test
    public void anAlarmSetToWorkdaysOnTheListReachesTheWatch() {
        rig.bindWatch();
        rig.watch.putAlarm(new CRPAlarmClockInfo(0, 7, 0, 0, true));
        rig.watch.putAlarm(new CRPAlarmClockInfo(1, 7, 30, 0, false));
        DeviceAlarmClockActivity list = DeviceRig.tap(rig.openDeviceTab(), R.id.resId2131296670, DeviceAlarmClockActivity.class).get();
        // this watch keeps its own alarms: the list has no add button, its rows are edited
        assertFalse(list.findViewById(R.id.iv_add).isShown());
        RecyclerView rows = list.findViewById(R.id.rv_alarm_clock);
        DeviceRig.await(() -> {
            DeviceRig.layOut(list);
            return rows.getChildCount() == 3;
        });
        rows.getChildAt(2).performClick();
        DeviceAlarmClockDetailActivity detail = DeviceRig.next(list, DeviceAlarmClockDetailActivity.class).get();
        repeat(detail, AlarmClockRepeatItem.WORKDAY);
        detail.findViewById(R.id.btn_top_right).performClick();
        DeviceRig.await(detail::isFinishing);
        byte[] alarm = rig.watch.alarms.get(1);
        assertEquals("on, weekly, Monday to Friday", "1 2 62", alarm[1] + " " + alarm[2] + " " + alarm[7]);
    }

    @Test
    public void anAlarmSwitchedOnWhileTheWatchIsAwayStaysOffOnTheList() {
        rig.bindWatch();
        rig.watch.putAlarm(new CRPAlarmClockInfo(0, 7, 0, 0, false));
        DeviceAlarmClockActivity list = DeviceRig.tap(rig.openDeviceTab(), R.id.resId2131296670, DeviceAlarmClockActivity.class).get();
        RecyclerView rows = list.findViewById(R.id.rv_alarm_clock);
        DeviceRig.await(() -> {
            DeviceRig.layOut(list);
            return rows.getChildCount() == 2;
        });
        rig.watch.dropLink();
        DeviceRig.await(() -> !list.isDeviceConnected());
        rows.getChildAt(1).findViewById(R.id.switch_enable).performClick();
        DeviceRig.layOut(list);
        assertFalse(list.alarmClocks.get(0).isEnable());
        assertFalse(((CompoundButton) rows.getChildAt(1).findViewById(R.id.switch_enable)).isChecked());
    }

    @Test
    public void alarmsAddedOnTheBandKeepTheirIdsAndEveryDayAndNoSixthIsTaken() {
        AppRuntime.devicePropValue = new DevicePropValue();
        band = new BandStandIn("C8:0F:10:AA:BB:22").install();
        DeviceRig.bindBand(band);
        DeviceAlarmClockActivity list = DeviceRig.tap(rig.openDeviceTab(), R.id.alarm_btn, DeviceAlarmClockActivity.class).get();
        // the band lists its alarms by time: an earlier one added after a later one
        addAlarm(list, 22, 15, AlarmClockRepeatItem.EVERYDAY);
        addAlarm(list, 5, 55, AlarmClockRepeatItem.NEVER);
        addAlarm(list, 12, 0, AlarmClockRepeatItem.EVERYDAY);
        Map<Integer, PBAlarmClock.AlarmClockItem> onBand = band.alarms();
        assertEquals("[1, 2, 3]", onBand.keySet().toString());
        assertEquals("22:15 5:55 12:0", onBand.get(1).getHour() + ":" + onBand.get(1).getMinute() + " "
                + onBand.get(2).getHour() + ":" + onBand.get(2).getMinute() + " " + onBand.get(3).getHour() + ":" + onBand.get(3).getMinute());
        assertEquals(Collections.singletonList(PBAlarmClock.AlarmClockItem.RepeatType.EVERYDAY), onBand.get(1).getRepeatsList());
        assertEquals(Collections.singletonList(PBAlarmClock.AlarmClockItem.RepeatType.EVERYDAY), onBand.get(3).getRepeatsList());
        // read back from the band, the list (by time) shows 12:00 and 22:15 as every day
        RecyclerView rows = list.findViewById(R.id.rv_alarm_clock);
        DeviceRig.layOut(list);
        String everyDay = list.getString(R.string.device_alarm_repeat_everyday);
        assertEquals(everyDay, ((TextView) rows.getChildAt(2).findViewById(R.id.tv_repeat)).getText().toString());
        assertEquals(everyDay, ((TextView) rows.getChildAt(3).findViewById(R.id.tv_repeat)).getText().toString());

        addAlarm(list, 6, 0, AlarmClockRepeatItem.NEVER);
        addAlarm(list, 7, 0, AlarmClockRepeatItem.NEVER);
        assertEquals(5, band.alarms().size());
        shadowOf(list).clearNextStartedActivities();
        list.findViewById(R.id.iv_add).performClick();
        DeviceRig.idle();
        assertNull(shadowOf(list).getNextStartedActivity());
    }

    /** Adds an alarm on the list's add button: its time on the wheels, its repeat chosen, saved. */
    private static void addAlarm(DeviceAlarmClockActivity list, int hour, int minute, int repeat) {
        int before = list.alarmClocks.size();
        View add = list.findViewById(R.id.iv_add);
        assertTrue(add.isShown());
        add.performClick();
        Intent toDetail = shadowOf(list).peekNextStartedActivity();
        DeviceAlarmClockDetailActivity detail = DeviceRig.next(list, DeviceAlarmClockDetailActivity.class).get();
        repeat(detail, repeat);
        detail.timePicker.setTime(hour, minute, false);
        detail.findViewById(R.id.btn_top_right).performClick();
        DeviceRig.await(detail::isFinishing);
        shadowOf(list).receiveResult(toDetail, shadowOf(detail).getResultCode(), null);
        DeviceRig.await(() -> list.alarmClocks.size() == before + 1);
    }

    /** Chooses the alarm's repeat from the detail's repeat menu. */
    private static void repeat(DeviceAlarmClockDetailActivity detail, int item) {
        detail.findViewById(R.id.item_repeat).performClick();
        DeviceRig.idle();
        ((SingleSelectItemDialog) detail.getSupportFragmentManager().findFragmentByTag("singleSelectItemDialog")).callback.onItemSelected(item);
    }

    @Test
    public void theWatchsHeartRateAlertIsOfferedAmongItsReminders() {
        rig.bindWatch();
        DeviceRemindActivity reminders = DeviceRig.tap(rig.openDeviceTab(), R.id.resId2131296739, DeviceRemindActivity.class).get();
        assertTrue(reminders.heartRateView.isShown());
        reminders.heartRateView.performClick();
        DeviceRig.next(reminders, HeartRateRemindActivity.class);
    }

    @Test
    public void theTimedDoNotDisturbModeReachesTheWatch() {
        rig.bindWatch();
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
    public void theBandsUsageSettingsAreMaskedWhileTheBandIsAway() {
        AppRuntime.devicePropValue = new DevicePropValue();
        band = new BandStandIn("C8:0F:10:AA:BB:23").install();
        DeviceRig.bindBand(band);
        UsageActivity usage = DeviceRig.tap(rig.openDeviceTab(), R.id.health_usage_btn, UsageActivity.class).get();
        usage.findViewById(R.id.item_back_shake).performClick();
        UsageBackShakeActivity backShake = DeviceRig.next(usage, UsageBackShakeActivity.class).get();
        assertFalse(backShake.findViewById(R.id.mask_layer).isShown());
        usage.findViewById(R.id.item_status_bar).performClick();
        UsageStatusBarActivity statusBar = DeviceRig.next(usage, UsageStatusBarActivity.class).get();
        assertFalse(statusBar.findViewById(R.id.mask_layer).isShown());
        shadowOf(BluetoothAdapter.getDefaultAdapter()).setEnabled(false);
        band.dropLink();
        DeviceRig.await(() -> backShake.findViewById(R.id.mask_layer).isShown());
        DeviceRig.await(() -> statusBar.findViewById(R.id.mask_layer).isShown());
    }

    @Test
    public void theWatchGetsTheForecastOfTheCityChosenOnItsWeatherScreen() {
        rig.bindWatch();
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
            DeviceWeatherAddActivity add = DeviceRig.next(weather, DeviceWeatherAddActivity.class).get();
            // offline, the search shows its error; back online, its retry finds the city
            ConnectivityManager network = (ConnectivityManager) rig.app.getSystemService(Context.CONNECTIVITY_SERVICE);
            NetworkInfo online = network.getActiveNetworkInfo();
            shadowOf(network).setActiveNetworkInfo(null);
            add.searchEditText.setText("hangzhou");
            assertTrue(add.errorView.isShown());
            shadowOf(network).setActiveNetworkInfo(online);
            add.retryButton.performClick();
            DeviceRig.await(() -> !add.searchResults.isEmpty());
            assertFalse(add.loadingView.isShown() || add.errorView.isShown());
            // the city picked while the band is away is not kept; picked again once the band is
            // back, it is sent to the band and the screen closes
            band.dropLink();
            band.settle();
            DeviceRig.settleBle();
            assertFalse(DeviceCenter.getInstance().isDeviceConnected());
            DeviceRig.layOut(add);
            add.cityRecyclerView.getChildAt(0).performClick();
            assertTrue(add.selectedCities.isEmpty());
            DeviceRig.await(() -> DeviceCenter.getInstance().isDeviceConnected());
            add.cityRecyclerView.getChildAt(0).performClick();
            DeviceRig.await(add::isFinishing);
        } finally {
            DeviceRig.release(band);
        }
    }
}
