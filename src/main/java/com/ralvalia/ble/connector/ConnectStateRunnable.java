/*
 * Stores a connection state on a BleConnector and forwards it to that connector's connect
 * callback. CONNECTED does more than forward: it cancels the connect timeout on the connector's
 * worker handler, answers the request that started the connect, and lets the connector's queue
 * move on. The runnable reads and writes the connector's fields directly.
 */
package com.ralvalia.ble.connector;

import com.ralvalia.ble.connector.error.BleError;
import com.ralvalia.ble.connector.log.BleLogger;

/**
 * Publishes a connection state of a BleConnector to its connect callback. CONNECTED also ends the
 * connect request, so the queue moves on to the requests waiting behind it.
 */
public class ConnectStateRunnable implements Runnable {
    /**
     * BleConnector's guard message over the whole connect chain (its MSG_CONNECT_TIMEOUT).
     */
    private static final int MSG_CONNECT_TIMEOUT = 1001;

    /**
     * All three are fixed at construction. error may be null, and only DISCONNECTED and FAILURE
     * pass it on.
     */
    public final BleConnector connector;
    public final BleConnector.ConnectState state;
    public final BleError error;

    public ConnectStateRunnable(BleConnector connector, BleConnector.ConnectState state, BleError error) {
        this.connector = connector;
        this.state = state;
        this.error = error;
    }

    @Override
    public void run() {
        BleLogger.i("ralvalia-ble-connector", "connect state " + state + (error != null ? " " + error : ""));
        // The state is stored before any callback is posted, so a listener that asks the connector
        // already sees the new state.
        connector.connectState = state;
        // Without a connect callback, every state except CONNECTED stops here. CONNECTED goes on
        // so the request and the queue are still settled when nobody is listening.
        if (connector.connectCallback == null && state != BleConnector.ConnectState.CONNECTED) {
            return;
        }
        switch (state) {
            case CONNECTING:
                connector.connectCallback.sendConnectingMessage();
                break;
            case CONNECTED:
                if (connector.workerHandler != null) {
                    // Removing the timeout first means it cannot fire after this connect has
                    // succeeded.
                    connector.workerHandler.removeMessages(MSG_CONNECT_TIMEOUT);
                }
                if (connector.currentRequest != null && connector.currentRequest.getCallback() != null) {
                    // The request's own callback gets a null result, and it is posted before the
                    // connection's onConnected.
                    connector.currentRequest.getCallback().sendSuccessMessage(null);
                }
                // The finished request is cleared before the next one is scheduled.
                BleConnector.clearCurrentRequest(connector);
                connector.scheduleNextRequest();
                if (connector.connectCallback != null) {
                    connector.connectCallback.sendConnectedMessage();
                }
                break;
            case DISCONNECTED:
                // DISCONNECTED and FAILURE hand on the error given at construction, which may be
                // null.
                connector.connectCallback.sendDisconnectedMessage(error);
                break;
            case FAILURE:
                connector.connectCallback.sendFailureMessage(error);
                break;
        }
    }
}
