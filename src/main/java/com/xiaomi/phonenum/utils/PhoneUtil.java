/*
 * Declares the device-side operations the obtainers call, such as SIM and network state,
 * permission checks, sending SMS and waiting for incoming SMS. Methods that take subId act on that
 * SIM subscription.
 */
package com.xiaomi.phonenum.utils;

import android.app.PendingIntent;
import android.net.Network;

import com.xiaomi.phonenum.bean.Sim;

import java.util.concurrent.TimeoutException;

public interface PhoneUtil {

    String getNetworkMccMnc(int subId);

    boolean isNetworkRoaming(int subId);

    boolean isNetWorkTypeMobile();

    Sim getSim(int subId);

    String getImei();

    boolean isSimStateReady(int subId);

    boolean getDataEnabled(int subId);

    int getPhoneType(int subId);

    Network waitForCellular(int subId, long waitTimeout)
            throws TimeoutException, InterruptedException;

    boolean checkPermission(String permission);

    void sendSms(int subId, String number, String text,
                 PendingIntent sentIntent);

    /**
     * 同步发送短信，发送短信测试通过为true。
     **/
    boolean sendSmsAndWait(int subId, String number, String text, long sendWaitTimeout)
            throws TimeoutException, InterruptedException;

    /**
     * 获取当前设备sim卡的个数。
     */
    int getPhoneCount();

    boolean waitForService(int subId, long waitTimeout) throws InterruptedException;

    SmsWaiter startReciveSms();

    void stopReciveSms(SmsWaiter smsWaiter);

    /**
     * waitSms blocks for one incoming message for up to timeout milliseconds; SmsReceiveObtainer
     * passes its remaining budget and treats TimeoutException and InterruptedException as failure.
     */
    interface SmsWaiter {
        String waitSms(long timeout) throws TimeoutException, InterruptedException;
    }

}
