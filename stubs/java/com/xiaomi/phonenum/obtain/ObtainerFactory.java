/*
 * Plain stand-in of the phone-number SDK (com.xiaomi.phonenum), which is not rebuilt: only the
 * members the app's copied SDK files call. Network calls go to the app's server setting.
 */
package com.xiaomi.phonenum.obtain;

public abstract class ObtainerFactory {
    public abstract PhoneNumObtainer createDataObtainer(DataObtainer.Config config, ObtainHandler handler);

    public abstract PhoneNumObtainer createServerObtainer(ServerObtainer.Config config, ObtainHandler handler);

    public abstract PhoneNumObtainer createSmsObtainer(SmsObtainer.Config config, ObtainHandler handler);
}
