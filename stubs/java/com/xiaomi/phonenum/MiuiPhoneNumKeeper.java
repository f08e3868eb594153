/*
 * Plain stand-in of the phone-number SDK (com.xiaomi.phonenum), which is not rebuilt: only the
 * members the app's copied SDK files call. Network calls go to the app's server setting.
 */
package com.xiaomi.phonenum;

import android.content.Context;

import com.xiaomi.phonenum.bean.Error;
import com.xiaomi.phonenum.bean.PhoneNum;
import com.xiaomi.phonenum.utils.CancellationSignal;
import com.xiaomi.phonenum.utils.PhoneUtil;

/** The system phone-number service of the phone's own ROM is not rebuilt: it answers NOT_SUPPORT. */
public class MiuiPhoneNumKeeper extends PhoneNumKeeper {
    public MiuiPhoneNumKeeper(Context context, String appId, PhoneUtil phoneUtil) {
        super(phoneUtil);
    }

    @Override
    public void setUp(SetupFinishedListener listener) {
        listener.onSetupFinished(Error.NOT_SUPPORT);
    }

    @Override
    public void dispose() {
    }

    @Override
    public PhoneNum blockObtainPhoneNum(int slotId, boolean needVerify, CancellationSignal cancellationSignal) {
        return Error.NOT_SUPPORT.result();
    }

    @Override
    public boolean invalidatePhoneNum(int slotId) {
        return false;
    }

    @Override
    public boolean invalidateVerifiedToken(int slotId) {
        return false;
    }
}
