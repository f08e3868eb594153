package com.ralvalia.ble.common.stack;

import java.util.UUID;

/**
 * The watch's GATT layout.
 * <p>
 * Mi service: the bind and login handshakes (the event characteristic takes the 4-byte session
 * words, the token characteristic carries the token exchange). Ralvalia service: RbpMsg frames, in
 * the clear on the open characteristic and RC4-encrypted with the bind token on the RC4 one, and
 * JSON requests on the JSON one; all three write without response and notify.
 */
public final class BleSetting {

    private static final String BASE = "-7c2d-4b1e-8f3a-2d9e5b6c1a70";

    public static final UUID SERVICE_MI = UUID.fromString("0000fe95-0000-1000-8000-00805f9b34fb");
    public static final UUID CHARACTER_MI_TOKEN = UUID.fromString("00000001-0000-1000-8000-00805f9b34fb");
    public static final UUID CHARACTER_MI_EVENT = UUID.fromString("00000010-0000-1000-8000-00805f9b34fb");

    public static final UUID SERVICE_RALVALIA = UUID.fromString("b7e00001" + BASE);
    public static final UUID CHARACTER_RALVALIA_OPEN = UUID.fromString("b7e00002" + BASE);
    public static final UUID CHARACTER_RALVALIA_RC4 = UUID.fromString("b7e00003" + BASE);
    public static final UUID CHARACTER_RALVALIA_JSON = UUID.fromString("b7e00004" + BASE);

    private BleSetting() {
    }
}
