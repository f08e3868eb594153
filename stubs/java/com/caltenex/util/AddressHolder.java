package com.caltenex.util;

/*
 * Stand-in for the watch vendor's BLE SDK (com.caltenex), which no registry serves: the address of
 * the watch last connected.
 */
public class AddressHolder {
    private static String address;

    public static void setAddress(String mac) {
        address = mac;
    }

    public static String getAddress() {
        return address;
    }
}
