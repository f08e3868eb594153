/*
 * Stand-in for the card-service (TSM) SDK's service agreement lookup. The agreements live on the
 * TSM server, which isn't here: a query answers with a record for the service that names no title
 * and no link of its own and needs no confirmation, so the app shows its own default agreement.
 * Confirmed agreement ids are kept in the app's preferences.
 */
package com.miui.tsmclient.util;

import android.content.Context;

import com.miui.tsmclient.entity.VersionControlInfo;
import com.miui.tsmclient.net.TSMAuthContants;

public class VersionControlHelper {

    public interface ActionCallBackListener {
        void onFailure(Integer errorCode);

        void onSuccess(VersionControlInfo info);
    }

    private static final VersionControlHelper INSTANCE = new VersionControlHelper();
    private VersionControlInfo versionControlInfo;

    public static VersionControlHelper getInstance() {
        return INSTANCE;
    }

    /** The record of the last query, or null before any. */
    public VersionControlInfo getVersionControlInfo() {
        return versionControlInfo;
    }

    public void queryAllServiceProtocol(Context context, String serviceName, TSMAuthContants.ActionType actionType,
                                        ActionCallBackListener listener) {
        VersionControlInfo info = new VersionControlInfo();
        info.mServiceName = serviceName;
        info.mTitle = "";
        info.mContent = "";
        info.mNeedConfirm = false;
        versionControlInfo = info;
        if (listener != null) {
            listener.onSuccess(info);
        }
    }

    public static void putVersionControlId(Context context, String serviceName, String versionControlId) {
        context.getSharedPreferences("tsm_version_control", Context.MODE_PRIVATE).edit()
                .putString(serviceName, versionControlId).apply();
    }
}
