/*
 * Stand-in for the smart-card SDK's applet ids of the day tickets (part of the card-service SDK,
 * not served). The SDK's values aren't known here, so they are empty.
 */
package com.dalmedor.smartcard.terminal;

import com.dalmedor.smartcard.ByteArray;

public class APDUConstants {
    public static final ByteArray AID_FAKE_SPDB = ByteArray.wrap(new byte[0]);
    public static final ByteArray AID_ST_ONE_DAY_PASS = ByteArray.wrap(new byte[0]);
    public static final ByteArray AID_ST_THREE_DAY_PASS = ByteArray.wrap(new byte[0]);
}
