/*
 * Holds a bind reply: a mid string and an int code compared against the constants, where 0 is
 * SUCCESS and the defined codes are 0 through 7 plus 10.
 */
package com.ralvalia.groot.device.band.model.entity;

public class BindDeviceResult {
    public static final int SUCCESS = 0;
    public static final int CERT_INVALID = 1;
    public static final int ALREADY_RALVALIA_SAME = 2;
    public static final int ALREADY_RALVALIA_OTHER = 3;
    public static final int ALREADY_RALVALIA_OTHER_THIRD = 10;
    public static final int ALREADY_MI = 4;
    public static final int ONLY_ONE_TYPE = 5;
    public static final int SN_ERROR = 6;
    public static final int DEVICE_CODE_INVALID_STATE = 7;
    public String mid;
    public int code;
}
