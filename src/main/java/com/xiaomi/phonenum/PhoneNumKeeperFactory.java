/*
 * Chooses which PhoneNumKeeper the caller gets. It first builds a PhoneUtil suited to the ROM. It
 * returns the service-backed keeper only when some service answers the bind intent and the
 * permission check passes; otherwise it returns PhoneNumKeeperImpl.
 */
package com.xiaomi.phonenum;

import android.content.Context;
import android.content.Intent;
import android.content.pm.ResolveInfo;

import com.xiaomi.phonenum.miui.MiuiReflPhoneUtil;
import com.xiaomi.phonenum.utils.PhoneUtil;
import com.xiaomi.phonenum.utils.PhoneUtilImpl;

import java.util.List;

public class PhoneNumKeeperFactory {

    /**
     * An empty resolve list means no installed service handles the action, giving false.
     */
    private boolean isSupportService(Context context){
        Intent intent = new Intent("com.xiaomi.simactivate.service.ACTION_BIND_SYSTEM_PHONE_SERVICE");
        List<ResolveInfo> lists = context.getPackageManager().queryIntentServices(intent, 0);
        return lists.size()>0;
    }

    public PhoneNumKeeper createPhoneNumKeeper(Context context, String appId) {
        PhoneUtil phoneUtil;
        // The keepers receive the application context, while the PhoneUtil gets the caller's
        // context as passed.
        Context applicationContext = context.getApplicationContext();
        if (PhoneUtilImpl.isMIUIRom()) {
            phoneUtil = new MiuiReflPhoneUtil(context);
        }else {
            phoneUtil = new PhoneUtilImpl(context);
        }
        if (isSupportService(applicationContext)
                && phoneUtil.checkPermission("com.xiaomi.permission.CLOUD_MANAGER")) {
            return new MiuiPhoneNumKeeper(applicationContext, appId, phoneUtil);
        }

        return new PhoneNumKeeperImpl(applicationContext, appId, phoneUtil);
    }
    
}
