package com.caltenex.ble.conn.listener;

/*
 * Stand-in for the watch vendor's BLE SDK (com.caltenex), which no registry serves: the watch asks for weather (a) or reports its temperature unit (b).
 */
public interface CRPWeatherChangeListener {
    void a();

    void b(int tempUnit);
}
