/*
 * Represents a BLE watch that exchanges JSON over the fixed Ralvalia JSON characteristic.
 * startConnect opens the BLE link, then enables notifications on that characteristic, and reports
 * success only after both steps. Outgoing JSON goes through a single lazily created JsonClient,
 * and incoming notification bytes return to that same client through the connect callback set in
 * the constructor. Connection changes are forwarded to an optional DeviceConnectListener, and a
 * disconnect also fails the pending JSON request and empties the client's queue.
 */
package com.ralvalia.watch.protocol.device;

import app.client.JsonClient;

import com.ralvalia.ble.common.device.DeviceConnectListener;
import com.ralvalia.ble.common.stack.BleSetting;
import com.ralvalia.ble.connector.callback.AsyncBleCallback;
import com.ralvalia.ble.connector.callback.AsyncBleConnectCallback;
import com.ralvalia.ble.connector.error.BleError;
import com.ralvalia.ble.connector.log.BleLogger;
import com.ralvalia.ble.connector.request.result.DescriptorWriteResult;
import com.ralvalia.ble.transfer.device.BleDevice;
import com.ralvalia.watch.protocol.callback.AsyncProtocolCallback;

import java.util.UUID;

public class JsonDevice extends BleDevice {
    /**
     * Transient, like the other fields here, so Java serialization of the device skips it.
     */
    private transient final String TAG = "ralvalia-wa-JsonDevice";

    /**
     * Lock used only by getJsonClient for the one-time creation of jsonClient.
     */
    private final transient Object MONITOR = new Object();
    /**
     * volatile lets the unsynchronized first check in getJsonClient see a fully built client once
     * another thread has published it.
     */
    private transient volatile JsonClient jsonClient;
    private transient DeviceConnectListener deviceConnectListener;

    public JsonDevice() {
        // Each forward checks the listener at call time, so events that happen before
        // setDeviceConnectListener are not reported.
        setBleConnectCallback(new AsyncBleConnectCallback() {
            // Nothing is reported here; connection success reaches callers through startConnect
            // once notify has been enabled.
            @Override
            public void onConnected() {
            }

            @Override
            public void onConnecting() {
                if (deviceConnectListener != null) {
                    deviceConnectListener.onConnecting();
                }
            }

            @Override
            public void onDisconnected(BleError error) {
                // 清除上次未返回的json请求
                JsonClient client = getJsonClient();
                if (client.current != null) {
                    client.current.callback.sendFailureMessage(error);
                }
                client.handler.removeCallbacksAndMessages(null);
                client.queue.clear();

                if (deviceConnectListener != null) {
                    deviceConnectListener.onDisconnected(error);
                }
            }

            @Override
            public void onFailure(BleError error) {
                if (deviceConnectListener != null) {
                    deviceConnectListener.onFailure(error);
                }
            }

            @Override
            public void onReceiveBytes(UUID serviceId, UUID characteristicId, byte[] value) {
                // Every notification, whatever its service or characteristic, goes to the JSON
                // client with its UUIDs unchanged.
                getJsonClient().onRbResponse(serviceId, characteristicId, value);
            }
        });
    }

    /**
     * 开启json特征值的Notify
     *
     * @param callback setNotify回调
     */
    private void enableNotify(final AsyncBleCallback<Void, BleError> callback) {
        // Notify is always enabled on the fixed Ralvalia service and JSON characteristic from
        // BleSetting.
        setNotify(BleSetting.SERVICE_RALVALIA, BleSetting.CHARACTER_RALVALIA_JSON,
                new AsyncBleCallback<DescriptorWriteResult, BleError>() {
                    @Override
                    public void onSuccess(DescriptorWriteResult writeResult) {
                        BleLogger.i(TAG, "setNotify CHARACTER_RALVALIA_JSON onSuccess");
                        // The DescriptorWriteResult is not passed on; callers learn only that the
                        // notify write succeeded.
                        if (callback != null) {
                            callback.sendSuccessMessage(null);
                        }
                    }

                    @Override
                    public void onFailure(BleError error) {
                        if (callback != null) {
                            callback.sendFailureMessage(error);
                        }
                    }
                });
    }

    /**
     * Wraps disconnectBle to forward its outcome to the caller's callback, which may be null.
     */
    public void disconnect(final AsyncBleCallback<Void, BleError> callback) {
        super.disconnectBle(new AsyncBleCallback<Void, BleError>() {
            @Override
            public void onSuccess(Void aVoid) {
                if (callback != null) {
                    callback.sendSuccessMessage(aVoid);
                }
            }

            @Override
            public void onFailure(BleError error) {
                if (callback != null) {
                    callback.sendFailureMessage(error);
                }
            }
        });
    }

    public DeviceConnectListener getDeviceConnectListener() {
        return deviceConnectListener;
    }

    /**
     * 获取JsonClient，确保单实例
     *
     * @return JsonClient
     */
    public JsonClient getJsonClient() {
        // Double-checked locking: the outer check skips the lock once the client exists, and the
        // inner check stops two threads that both saw null from creating two clients.
        if (jsonClient == null) {
            synchronized (MONITOR) {
                if (jsonClient == null) {
                    jsonClient = new JsonClient();
                }
            }
        }
        return jsonClient;
    }

    public void sendJson(String json, AsyncProtocolCallback<String, BleError> callback) {
        // The whole JSON payload is logged before it is handed to the client, with this device as
        // the target.
        BleLogger.i(TAG, "sendJson:" + json);
        getJsonClient().sendJsonRequest(this, json, callback);
    }

    public void setDeviceConnectListener(DeviceConnectListener deviceConnectListener) {
        this.deviceConnectListener = deviceConnectListener;
    }

    /**
     * 设置notify
     *
     * @param serviceId        serviceId
     * @param characteristicId characteristicId
     * @param callback         setNotify回调
     */
    public void setNotify(final UUID serviceId, final UUID characteristicId, final AsyncBleCallback<DescriptorWriteResult, BleError> callback) {
        // Without a transfer layer the method returns at once, and neither callback method is ever
        // called, so a caller waiting on it gets no answer.
        if (getBleTransfer() == null) {
            return;
        }
        getBleTransfer().setNotify(serviceId, characteristicId, new AsyncBleCallback<DescriptorWriteResult, BleError>() {
            @Override
            public void onSuccess(DescriptorWriteResult descriptorWriteResult) {
                if (callback != null) {
                    // null is sent in place of the DescriptorWriteResult, so callers never see the
                    // write result itself.
                    callback.sendSuccessMessage(null);
                }
            }

            @Override
            public void onFailure(BleError error) {
                BleLogger.e(TAG, "setNotify onFailure:" + error);
                if (callback != null) {
                    callback.sendFailureMessage(error);
                }
            }
        });
    }

    public void startConnect(final AsyncProtocolCallback<Void, BleError> callback) {
        // The two steps run in order: first the BLE connection, then notify on the JSON
        // characteristic. A failure in either step reaches the caller unchanged. Success is sent
        // only after notify is on, because responses arrive through those notifications in
        // onReceiveBytes.
        super.connect(new AsyncBleCallback<Void, BleError>() {
            @Override
            public void onSuccess(Void aVoid) {
                enableNotify(new AsyncBleCallback<Void, BleError>() {
                    @Override
                    public void onSuccess(Void aVoid) {
                        if (callback != null) {
                            callback.sendSuccessMessage(aVoid);
                        }
                    }

                    @Override
                    public void onFailure(BleError error) {
                        if (callback != null) {
                            callback.sendFailureMessage(error);
                        }
                    }
                });
            }

            @Override
            public void onFailure(BleError error) {
                if (callback != null) {
                    callback.sendFailureMessage(error);
                }
            }
        });
    }
}
