/*
 * Plain holder: b() keeps the given list itself, not a copy, and FutureBean's d(), e() and f()
 * store its fields; unset values read null or zero.
 */
package com.caltenex.ble.conn.bean;

import java.util.List;

/*
 * Stand-in for the watch vendor's BLE SDK (com.caltenex), which no registry serves: the coming days' weather for the watch.
 */
public class CRPFutureWeatherInfo {
    private List<FutureBean> future;

    public List<FutureBean> getFuture() {
        return future;
    }

    public void b(List<FutureBean> future) {
        this.future = future;
    }

    public static class FutureBean {
        private int highTemperature;
        private int lowTemperature;
        private int weatherId;

        public int getHighTemperature() {
            return highTemperature;
        }

        public int getLowTemperature() {
            return lowTemperature;
        }

        public int getWeatherId() {
            return weatherId;
        }

        public void d(int highTemperature) {
            this.highTemperature = highTemperature;
        }

        public void e(int lowTemperature) {
            this.lowTemperature = lowTemperature;
        }

        public void f(int weatherId) {
            this.weatherId = weatherId;
        }
    }
}
