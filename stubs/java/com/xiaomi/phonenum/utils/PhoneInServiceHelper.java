/*
 * Plain stand-in of the phone-number SDK (com.xiaomi.phonenum), which is not rebuilt: only the
 * members the app's copied SDK files call. Network calls go to the app's server setting.
 */
package com.xiaomi.phonenum.utils;

import android.content.Context;
import android.telephony.ServiceState;
import android.telephony.TelephonyManager;

public class PhoneInServiceHelper {
    /** Polls the SIM's service state until it is in service or the time runs out. */
    public static boolean waitForService(Context context, int slot, long timeout) throws InterruptedException {
        TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
        long end = System.currentTimeMillis() + timeout;
        do {
            ServiceState state = null;
            try {
                state = tm.getServiceState();
            } catch (SecurityException ignored) {
            }
            if (state != null && state.getState() == ServiceState.STATE_IN_SERVICE) {
                return true;
            }
            Thread.sleep(200);
        } while (System.currentTimeMillis() < end);
        return false;
    }
}
