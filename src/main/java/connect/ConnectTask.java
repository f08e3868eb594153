/*
 * Abstract base for one way of connecting a BLE device. It carries the device, the connection
 * settings and the connection callback, and leaves connecting, service discovery, disconnecting
 * and removing the current BLE request to subclasses.
 */
package connect;

import com.ralvalia.ble.connector.callback.AsyncBleCallback;
import com.ralvalia.ble.connector.callback.AsyncBleConnectCallback;
import com.ralvalia.ble.connector.device.ConnectDevice;
import com.ralvalia.ble.connector.error.BleError;
import com.ralvalia.ble.connector.model.ConnectConfig;

public abstract class ConnectTask {
    /**
     * The fields are public and non-final, so a subclass or caller can replace them after
     * construction.
     */
    public ConnectDevice device;
    public ConnectConfig config;
    public AsyncBleConnectCallback connectCallback;

    public ConnectTask(ConnectDevice device, ConnectConfig config,
                       AsyncBleConnectCallback connectCallback) {
        this.device = device;
        this.config = config;
        this.connectCallback = connectCallback;
    }

    public abstract void connect();

    public abstract boolean isConnected();

    public abstract void discoverServices(final AsyncBleCallback<Void, BleError> callback);

    public abstract void disconnect(final AsyncBleCallback<Void, BleError> callback);

    public abstract void removeCurrentBleRequest();

}
