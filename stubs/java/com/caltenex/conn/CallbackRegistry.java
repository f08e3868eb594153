package com.caltenex.conn;

import com.caltenex.ble.conn.callback.CRPDeviceAlarmClockCallback;
import com.caltenex.ble.conn.callback.CRPDeviceDrinkWaterPeriodCallback;
import com.caltenex.ble.conn.callback.CRPDeviceGoalStepCallback;
import com.caltenex.ble.conn.callback.CRPDeviceMaxHeartRateCallback;
import com.caltenex.ble.conn.callback.CRPDevicePeriodTimeCallback;
import com.caltenex.ble.conn.callback.CRPDeviceQuickViewCallback;
import com.caltenex.ble.conn.callback.CRPDeviceSedentaryReminderCallback;
import com.caltenex.ble.conn.callback.CRPDeviceSupportWatchFaceCallback;
import com.caltenex.ble.conn.callback.CRPDeviceTimingMeasureHeartRateCallback;
import com.caltenex.ble.conn.listener.CRPBloodOxygenChangeListener;
import com.caltenex.ble.conn.listener.CRPCameraOperationListener;
import com.caltenex.ble.conn.listener.CRPHeartRateChangeListener;
import com.caltenex.ble.conn.listener.CRPPhoneOperationListener;
import com.caltenex.ble.conn.listener.CRPSleepChangeListener;
import com.caltenex.ble.conn.listener.CRPStepChangeListener;
import com.caltenex.ble.conn.listener.CRPStepsCategoryChangeListener;
import com.caltenex.ble.conn.listener.CRPWeatherChangeListener;

/*
 * Stand-in for the watch vendor's BLE SDK (com.caltenex), which no registry serves: the listeners and
 * the pending query callbacks of one session, where the watch's answers are delivered. The pending
 * flags say which setting a shared command 50/51 is about (null when none is pending).
 */
public class CallbackRegistry {
    public CRPSleepChangeListener sleepChangeListener;
    public CRPWeatherChangeListener weatherChangeListener;
    public CRPPhoneOperationListener phoneOperationListener;
    public CRPCameraOperationListener cameraOperationListener;
    public CRPBloodOxygenChangeListener bloodOxygenChangeListener;
    public CRPStepChangeListener stepChangeListener;
    public CRPHeartRateChangeListener heartRateChangeListener;
    public CRPStepsCategoryChangeListener stepsCategoryChangeListener;
    public CRPDeviceDrinkWaterPeriodCallback drinkWaterPeriodCallback;
    public CRPDeviceAlarmClockCallback alarmClockCallback;
    public CRPDeviceGoalStepCallback goalStepCallback;
    public CRPDevicePeriodTimeCallback periodTimeCallback;
    public CRPDeviceSedentaryReminderCallback sedentaryReminderCallback;
    public CRPDeviceSupportWatchFaceCallback supportWatchFaceCallback;
    public CRPDeviceTimingMeasureHeartRateCallback timingMeasureHeartRateCallback;
    public CRPDeviceMaxHeartRateCallback maxHeartRateCallback;
    public CRPDeviceQuickViewCallback quickViewCallback;
    public Boolean queryPending;
    public Boolean updatePending;

    public void setSleepChangeListener(CRPSleepChangeListener sleepChangeListener) {
        this.sleepChangeListener = sleepChangeListener;
    }

    public void setWeatherChangeListener(CRPWeatherChangeListener weatherChangeListener) {
        this.weatherChangeListener = weatherChangeListener;
    }

    public void setPhoneOperationListener(CRPPhoneOperationListener phoneOperationListener) {
        this.phoneOperationListener = phoneOperationListener;
    }

    public void setCameraOperationListener(CRPCameraOperationListener cameraOperationListener) {
        this.cameraOperationListener = cameraOperationListener;
    }

    public void setBloodOxygenChangeListener(CRPBloodOxygenChangeListener bloodOxygenChangeListener) {
        this.bloodOxygenChangeListener = bloodOxygenChangeListener;
    }

    public void setStepChangeListener(CRPStepChangeListener stepChangeListener) {
        this.stepChangeListener = stepChangeListener;
    }

    public void setHeartRateChangeListener(CRPHeartRateChangeListener heartRateChangeListener) {
        this.heartRateChangeListener = heartRateChangeListener;
    }

    public void setStepsCategoryChangeListener(CRPStepsCategoryChangeListener stepsCategoryChangeListener) {
        this.stepsCategoryChangeListener = stepsCategoryChangeListener;
    }

    public void setDrinkWaterPeriodCallback(CRPDeviceDrinkWaterPeriodCallback drinkWaterPeriodCallback) {
        this.drinkWaterPeriodCallback = drinkWaterPeriodCallback;
    }

    public void setAlarmClockCallback(CRPDeviceAlarmClockCallback alarmClockCallback) {
        this.alarmClockCallback = alarmClockCallback;
    }

    public void setGoalStepCallback(CRPDeviceGoalStepCallback goalStepCallback) {
        this.goalStepCallback = goalStepCallback;
    }

    public void setPeriodTimeCallback(CRPDevicePeriodTimeCallback periodTimeCallback) {
        this.periodTimeCallback = periodTimeCallback;
    }

    public void setSedentaryReminderCallback(CRPDeviceSedentaryReminderCallback sedentaryReminderCallback) {
        this.sedentaryReminderCallback = sedentaryReminderCallback;
    }

    public void setSupportWatchFaceCallback(CRPDeviceSupportWatchFaceCallback supportWatchFaceCallback) {
        this.supportWatchFaceCallback = supportWatchFaceCallback;
    }

    public void setTimingMeasureHeartRateCallback(CRPDeviceTimingMeasureHeartRateCallback timingMeasureHeartRateCallback) {
        this.timingMeasureHeartRateCallback = timingMeasureHeartRateCallback;
    }

    public void setMaxHeartRateCallback(CRPDeviceMaxHeartRateCallback maxHeartRateCallback) {
        this.maxHeartRateCallback = maxHeartRateCallback;
    }

    public void setQuickViewCallback(CRPDeviceQuickViewCallback quickViewCallback) {
        this.quickViewCallback = quickViewCallback;
    }

    public void setQueryPending(boolean pending) {
        this.queryPending = pending;
    }

    public void setUpdatePending(boolean pending) {
        this.updatePending = pending;
    }
}
