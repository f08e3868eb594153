package com.caltenex.ble.conn.listener;

import com.caltenex.ble.conn.bean.CRPBloodOxygenInfo;
import com.caltenex.ble.conn.bean.CRPHistoryBloodOxygenInfo;
import java.util.List;

/*
 * Stand-in for the watch vendor's BLE SDK (com.caltenex), which no registry serves: SpO2 readings from the watch; e() is a single measurement.
 */
public interface CRPBloodOxygenChangeListener {
    void a(boolean continueState);

    void b(int timingMeasure);

    void c(List<CRPHistoryBloodOxygenInfo> history);

    void d(CRPBloodOxygenInfo continueBloodOxygen);

    void e(int bloodOxygen);
}
