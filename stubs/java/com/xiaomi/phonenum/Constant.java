/*
 * Plain stand-in of the phone-number SDK (com.xiaomi.phonenum), which is not rebuilt: only the
 * members the app's copied SDK files call. Network calls go to the app's server setting.
 */
package com.xiaomi.phonenum;

import com.ralvalia.groot.global.Api;

public class Constant {
    /** Read when the first strategy is fetched, after the app has set its server URL. */
    public static final String OBTAIN_STRATEGY_URL = Api.buildApiUrl("phonenum") + "obtainStrategy";
}
