/*
 * Plain stand-in of the phone-number SDK (com.xiaomi.phonenum), which is not rebuilt: only the
 * members the app's copied SDK files call. Network calls go to the app's server setting.
 */
package com.xiaomi.phonenum.bean;

public class Sim {
    public final String iccid;
    public final String imsi;
    public final String mccmnc;
    public final String line1Number;

    public Sim(String iccid, String imsi, String mccmnc, String line1Number) {
        this.iccid = iccid;
        this.imsi = imsi;
        this.mccmnc = mccmnc;
        this.line1Number = line1Number;
    }
}
