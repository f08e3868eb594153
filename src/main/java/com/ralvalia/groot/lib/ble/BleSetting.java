package com.ralvalia.groot.lib.ble;

import java.util.UUID;

/**
 * The band's GATT layout and the link settings picked for the phone model.
 * <p>
 * RBP service: the open characteristic carries plain RbpMsg frames (the bind channel), the RC4
 * characteristic the frames encrypted with the bind token (the main channel); both write and
 * notify. Mi service: the bind handshake (register, token, serial number). Ralvalia service: the
 * login handshake. App device auth service: the check that the band still holds a known token.
 */
public final class BleSetting {

    private static final String BASE = "-5a3c-4e7b-9d2e-6c1b7f0e2a10";

    public static final UUID SERVICE_UUID = UUID.fromString("a8f00001" + BASE);
    public static final UUID OPEN_CHARACTERISTIC_UUID = UUID.fromString("a8f00002" + BASE);
    public static final UUID RC4_CHARACTERISTIC_UUID = UUID.fromString("a8f00003" + BASE);

    public static final UUID RBP_SERVICE_UUID = SERVICE_UUID;
    public static final UUID RBP_NOTIFY_UUID = OPEN_CHARACTERISTIC_UUID;
    public static final UUID RBP_INDICATE_UUID = RC4_CHARACTERISTIC_UUID;
    public static final UUID BIND_CHANNEL_UUID = OPEN_CHARACTERISTIC_UUID;
    public static final UUID MAIN_CHANNEL_UUID = RC4_CHARACTERISTIC_UUID;

    public static final UUID SERVICE_MI = UUID.fromString("0000fe95-0000-1000-8000-00805f9b34fb");
    public static final UUID CHARACTER_MI_TOKEN = UUID.fromString("a8f00011" + BASE);
    public static final UUID CHARACTER_MI_CONTROL = UUID.fromString("a8f00012" + BASE);
    public static final UUID CHARACTER_MI_SN = UUID.fromString("a8f00013" + BASE);

    public static final UUID SERVICE_RALVALIA = UUID.fromString("a8f00020" + BASE);
    public static final UUID CHARACTER_LOGIN_CONTROL = UUID.fromString("a8f00021" + BASE);

    public static final UUID SERVICE_APP_DEVICE_AUTH = UUID.fromString("a8f00030" + BASE);
    public static final UUID CHARACTER_RALVALIA_VALIDATE_TOKEN_ACK = UUID.fromString("a8f00031" + BASE);
    public static final UUID CHARACTER_RALVALIA_VALIDATE_TOKEN_SESSION_START = UUID.fromString("a8f00032" + BASE);

    private static int connectionInterval = 12;
    private static int writeBatchCount = 6;
    private static long writeBatchDelay = 15L;

    private BleSetting() {
    }

    public static synchronized void setConnectionInterval(int interval) {
        connectionInterval = interval;
    }

    /**
     * Writes without response go out in batches of count, with delayMs between batches.
     */
    public static synchronized void setWriteBatch(int count, long delayMs) {
        writeBatchCount = count;
        writeBatchDelay = delayMs;
    }

    /**
     * The connection interval the band is asked to use while it receives firmware.
     */
    public static synchronized int getOtaConnInterval() {
        return connectionInterval;
    }

    static synchronized int getWriteBatchCount() {
        return writeBatchCount;
    }

    static synchronized long getWriteBatchDelay() {
        return writeBatchDelay;
    }
}
