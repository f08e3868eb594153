package com.ralvalia.ble.connector.error;

/**
 * A refusal from the server during bind; detailCode is the server's own code.
 */
public class ServerError extends BleError {
    public static final int CODE = 40;

    public ServerError(int detailCode, String message) {
        super(CODE, detailCode, message);
    }
}
