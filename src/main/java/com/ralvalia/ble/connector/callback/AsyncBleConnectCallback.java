/*
 * Turns connection events sent from any thread into calls of the on methods, all run on one looper
 * that is fixed when the object is built, in the order they were sent. Each send method posts one
 * message whose code picks the on method. Plain ints travel in arg1 and arg2, and received bytes
 * travel with their two UUIDs packed in an Object array. Subclasses must implement the five state
 * and receive methods, while the MTU and PHY methods do nothing by default.
 */
package com.ralvalia.ble.connector.callback;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import com.ralvalia.ble.connector.error.BleError;

import java.util.UUID;

/**
 * The connection events of one BleConnector, delivered on the looper of the thread that built the
 * callback (the main looper if it has none): state changes, bytes the device notifies, and the
 * negotiated MTU and PHY.
 */
public abstract class AsyncBleConnectCallback {

    /**
     * These codes are private to this dispatcher, and a message with any other code falls through
     * the switch and is ignored.
     */
    private static final int MSG_CONNECTING = 1;
    private static final int MSG_CONNECTED = 2;
    private static final int MSG_DISCONNECTED = 3;
    private static final int MSG_FAILURE = 4;
    private static final int MSG_RECEIVE = 5;
    private static final int MSG_MTU = 6;
    private static final int MSG_PHY_UPDATE = 7;
    private static final int MSG_PHY_READ = 8;

    private final Handler dispatcher;

    public AsyncBleConnectCallback() {
        // The looper is taken from the constructing thread, so build the callback on the thread
        // that should run it.
        Looper looper = Looper.myLooper();
        dispatcher = new Handler(looper == null ? Looper.getMainLooper() : looper) {
            @Override
            public void handleMessage(Message msg) {
                switch (msg.what) {
                    case MSG_CONNECTING:
                        onConnecting();
                        break;
                    case MSG_CONNECTED:
                        onConnected();
                        break;
                    case MSG_DISCONNECTED:
                        onDisconnected((BleError) msg.obj);
                        break;
                    case MSG_FAILURE:
                        onFailure((BleError) msg.obj);
                        break;
                    case MSG_RECEIVE:
                        // Unpacked by position, in the order sendReceiveBytesMessage packs them:
                        // service, characteristic, value.
                        Object[] args = (Object[]) msg.obj;
                        onReceiveBytes((UUID) args[0], (UUID) args[1], (byte[]) args[2]);
                        break;
                    case MSG_MTU:
                        onMtuChanged(msg.arg1);
                        break;
                    case MSG_PHY_UPDATE:
                        onPhyUpdate(msg.arg1, msg.arg2);
                        break;
                    case MSG_PHY_READ:
                        onPhyRead(msg.arg1, msg.arg2);
                        break;
                }
            }
        };
    }

    public abstract void onConnected();

    public abstract void onConnecting();

    public abstract void onDisconnected(BleError error);

    public abstract void onFailure(BleError error);

    public abstract void onReceiveBytes(UUID serviceId, UUID characteristicId, byte[] value);

    /**
     * These three default to no-ops, so subclasses override only the notifications they want.
     */
    public void onMtuChanged(int mtu) {
    }

    public void onPhyUpdate(int txPhy, int rxPhy) {
    }

    public void onPhyRead(int txPhy, int rxPhy) {
    }

    public void sendConnectingMessage() {
        dispatcher.sendMessage(dispatcher.obtainMessage(MSG_CONNECTING));
    }

    public void sendConnectedMessage() {
        dispatcher.sendMessage(dispatcher.obtainMessage(MSG_CONNECTED));
    }

    public void sendDisconnectedMessage(BleError error) {
        dispatcher.sendMessage(dispatcher.obtainMessage(MSG_DISCONNECTED, error));
    }

    public void sendFailureMessage(BleError error) {
        dispatcher.sendMessage(dispatcher.obtainMessage(MSG_FAILURE, error));
    }

    public void sendReceiveBytesMessage(UUID serviceId, UUID characteristicId, byte[] value) {
        // The value array travels by reference inside the message and is not copied.
        dispatcher.sendMessage(dispatcher.obtainMessage(MSG_RECEIVE, new Object[]{serviceId, characteristicId, value}));
    }

    public void sendMtuChangedMessage(int mtu) {
        // The MTU rides in arg1 with arg2 unused, so no object is boxed for it.
        dispatcher.sendMessage(dispatcher.obtainMessage(MSG_MTU, mtu, 0));
    }

    public void sendPhyUpdateMessage(int txPhy, int rxPhy) {
        // The transmit PHY goes in arg1 and the receive PHY in arg2, matching the parameter order
        // of onPhyUpdate and onPhyRead.
        dispatcher.sendMessage(dispatcher.obtainMessage(MSG_PHY_UPDATE, txPhy, rxPhy));
    }

    public void sendPhyReadMessage(int txPhy, int rxPhy) {
        dispatcher.sendMessage(dispatcher.obtainMessage(MSG_PHY_READ, txPhy, rxPhy));
    }
}
