package com.caltenex.ble.conn.listener;

import com.caltenex.ble.conn.bean.CRPHeartRateInfo;
import com.caltenex.ble.conn.bean.CRPHistoryHeartRateInfo;
import com.caltenex.ble.conn.bean.CRPMovementHeartRateInfo;
import com.caltenex.ble.conn.type.CRPHistoryDynamicRateType;
import java.util.List;

/*
 * Stand-in for the watch vendor's BLE SDK (com.caltenex), which no registry serves: heart rate: a() measuring, b() workouts, c() history,
 * d() a day's 24-hour record, e() a single measurement, f() a workout's heart rate.
 */
public interface CRPHeartRateChangeListener {
    void a(int measuring);

    void b(List<CRPMovementHeartRateInfo> movements);

    void c(List<CRPHistoryHeartRateInfo> history);

    void d(CRPHeartRateInfo dayHeartRate);

    void e(int heartRate);

    void f(CRPHistoryDynamicRateType type, CRPHeartRateInfo heartRateInfo);
}
