/*
 * Stand-in for the card-service (TSM) SDK's device description, which the host app implements.
 */
package com.miui.tsmclient.util;

import android.content.Context;

import java.util.List;

public interface IDeviceInfo {
    String getDeviceModel();

    List<String> getSIMNumber();

    String getDeviceId(Context context);

    boolean isESEEnabled(Context context);
}
