/*
 * Plain holder: g() to l() each store one field for the matching getter, and fields read null or
 * zero until set.
 */
package com.caltenex.ble.conn.bean;

/*
 * Stand-in for the watch vendor's BLE SDK (com.caltenex), which no registry serves: today's weather for the watch.
 */
public class CRPTodayWeatherInfo {
    private String city;
    private String cityNamePolish;
    private String statue;
    private int temperatureLow;
    private int temperatureCurrent;
    private int weatherKey;

    public String getCity() {
        return city;
    }

    public String getCityNamePolish() {
        return cityNamePolish;
    }

    public String getStatue() {
        return statue;
    }

    public int getTemperatureLow() {
        return temperatureLow;
    }

    public int getTemperatureCurrent() {
        return temperatureCurrent;
    }

    public int getWeatherKey() {
        return weatherKey;
    }

    public void g(String city) {
        this.city = city;
    }

    public void h(String cityNamePolish) {
        this.cityNamePolish = cityNamePolish;
    }

    public void i(String statue) {
        this.statue = statue;
    }

    public void j(int temperatureLow) {
        this.temperatureLow = temperatureLow;
    }

    public void k(int temperatureCurrent) {
        this.temperatureCurrent = temperatureCurrent;
    }

    public void l(int weatherKey) {
        this.weatherKey = weatherKey;
    }
}
