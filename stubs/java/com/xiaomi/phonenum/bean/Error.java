/*
 * Plain stand-in of the phone-number SDK (com.xiaomi.phonenum), which is not rebuilt: only the
 * members the app's copied SDK files call. Network calls go to the app's server setting.
 */
package com.xiaomi.phonenum.bean;

public enum Error {
    NONE(0), NOT_SUPPORT(1), NO_READ_PHONE_STATE_PERMISSION(2), NO_SEND_SMS_PERMISSION(3),
    SIM_NOT_READY(4), NOT_IN_SERVICE(5), NETWORK_ROAMING(6), SEND_SMS_FAILED(7), SMS_OBTAIN_FAILED(8),
    RECIVE_UNIKEY_FAILED(9), INTERRUPTED(10), IO_EXCEPTION(11), JSON(12), FAILED_ALL(13);

    public final int code;

    Error(int code) {
        this.code = code;
    }

    public PhoneNum result() {
        return result(name());
    }

    public PhoneNum result(String msg) {
        return new PhoneNum.Builder().errorCode(code).errorMsg(msg).build();
    }
}
