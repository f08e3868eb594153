/*
 * Stand-in for the card-service (TSM) SDK's system helper: the device model a card lives on.
 */
package com.miui.tsmclient.util;

import android.os.Build;

import com.miui.tsmclient.entity.CardInfo;

public class SysUtils {
    public static String getDeviceModel(CardInfo cardInfo) {
        return Build.MODEL;
    }
}
