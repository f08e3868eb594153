/*
 * Provides static entry points for requests that arrive from a device, each taking the request
 * listener as its first argument. Every method body is empty, so the listener is never invoked and
 * any data passed in is discarded. Methods that also take an AsyncBleCallback never complete it,
 * so a caller waiting on that callback receives no success or failure from here.
 */
package ble.device.support;

import com.ralvalia.ble.common.device.DeviceRequestListener;
import com.ralvalia.ble.common.model.entity.DeviceHeartbeatData;
import com.ralvalia.ble.common.model.entity.FindPhoneAlert;
import com.ralvalia.ble.common.model.entity.UserConfig;
import com.ralvalia.ble.connector.callback.AsyncBleCallback;

import java.util.List;

/**
 * Calls may come in any order and any number of times, since none of them reads or changes shared
 * state.
 */
public final class DeviceRequestCalls {
    public static void requestDeviceInfo(DeviceRequestListener deviceRequestListener) {
    }

    public static void onFindPhoneAlert(DeviceRequestListener deviceRequestListener, FindPhoneAlert findPhoneAlert) {
    }

    public static void sendHeartbeat(DeviceRequestListener deviceRequestListener, DeviceHeartbeatData deviceHeartbeatData) {
    }

    public static void sendDeviceMessage(DeviceRequestListener deviceRequestListener, String message) {
    }

    public static void requestSyncState(DeviceRequestListener deviceRequestListener) {
    }

    /**
     * The query methods from here through queryWorkoutData share one shape: a long time argument
     * and a callback, both ignored.
     */
    public static void queryActivityData(DeviceRequestListener deviceRequestListener, long time, AsyncBleCallback asyncBleCallback) {
    }

    public static void queryHealthInfo(DeviceRequestListener deviceRequestListener, long time, AsyncBleCallback asyncBleCallback) {
    }

    public static void queryHeartRate(DeviceRequestListener deviceRequestListener, long time, AsyncBleCallback asyncBleCallback) {
    }

    public static void querySleepData(DeviceRequestListener deviceRequestListener, long time, AsyncBleCallback asyncBleCallback) {
    }

    public static void queryStepData(DeviceRequestListener deviceRequestListener, long time, AsyncBleCallback asyncBleCallback) {
    }

    public static void queryStressData(DeviceRequestListener deviceRequestListener, long time, AsyncBleCallback asyncBleCallback) {
    }

    public static void queryBloodOxygen(DeviceRequestListener deviceRequestListener, long time, AsyncBleCallback asyncBleCallback) {
    }

    public static void queryHrvData(DeviceRequestListener deviceRequestListener, long time, AsyncBleCallback asyncBleCallback) {
    }

    public static void queryTemperature(DeviceRequestListener deviceRequestListener, long time, AsyncBleCallback asyncBleCallback) {
    }

    public static void queryWorkoutData(DeviceRequestListener deviceRequestListener, long time, AsyncBleCallback asyncBleCallback) {
    }

    public static void sendNotificationText(DeviceRequestListener deviceRequestListener, String text) {
    }

    public static void finishSyncData(DeviceRequestListener deviceRequestListener) {
    }

    public static void setUserConfig(DeviceRequestListener deviceRequestListener, UserConfig userConfig) {
    }

    /**
     * The wildcard list type accepts a list of any element type; its contents are not read and the
     * callback is not completed.
     */
    public static void contactDownResult(DeviceRequestListener deviceRequestListener, List<? extends Object> list, AsyncBleCallback asyncBleCallback) {
    }
}
