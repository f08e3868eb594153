/*
 * Wraps the static BleConnector.discoverServices call for one connector in a Runnable, so the call
 * can be queued on a thread or handler and run later.
 */
package connect;

import com.ralvalia.ble.connector.BleConnector;
import com.ralvalia.ble.connector.log.BleLogger;

public class DiscoverServicesTask implements Runnable {
    public final BleConnector connection;

    public DiscoverServicesTask(BleConnector connection) {
        this.connection = connection;
    }

    @Override
    public void run() {
        BleLogger.i("ralvalia-ble-connector", "BluetoothGatt.discoverServices (2)");
        BleConnector.discoverServices(connection);
    }
}
