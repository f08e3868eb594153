package com.ralvalia.groot.lib.ble.beacon;

/**
 * The manufacturer data of the app's own devices: the product id (pid) the app binds by.
 */
public class RalvaliaManuFacturerPacket {
    public int productId;

    @Override
    public String toString() {
        return "RalvaliaManuFacturerPacket{productId=" + productId + '}';
    }
}
