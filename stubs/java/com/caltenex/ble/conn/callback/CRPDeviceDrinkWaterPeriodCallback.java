package com.caltenex.ble.conn.callback;

import com.caltenex.ble.conn.bean.CRPDrinkWaterPeriodInfo;

/*
 * Stand-in for the watch vendor's BLE SDK (com.caltenex), which no registry serves: answer with the drink-water reminder.
 */
public interface CRPDeviceDrinkWaterPeriodCallback {
    void a(CRPDrinkWaterPeriodInfo drinkWaterPeriodInfo);
}
