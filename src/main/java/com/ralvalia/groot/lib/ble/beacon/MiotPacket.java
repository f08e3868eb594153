package com.ralvalia.groot.lib.ble.beacon;

/**
 * The Mi IoT beacon in the 0xFE95 service data: the product id after the frame control.
 */
public class MiotPacket {
    public int productId;
}
