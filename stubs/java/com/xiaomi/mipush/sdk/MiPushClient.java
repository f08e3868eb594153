/*
 * Stand-in for the MiPush SDK's client (the SDK is not served; there is no push service here).
 * Registration and alias calls are answered at once on this device: a registration id is made
 * for the app, and each command's result is broadcast to the app's PushMessageReceiver, as the
 * push service would deliver it. deliver() hands a pushed message to the receiver the same way.
 */
package com.xiaomi.mipush.sdk;

import android.content.Context;
import android.content.Intent;

import java.io.Serializable;
import java.util.Collections;
import java.util.UUID;

public class MiPushClient {
    static String regId;
    static String alias;

    public static void registerPush(Context context, String appId, String appKey) {
        if (regId == null) {
            regId = UUID.randomUUID().toString();
        }
        Logger.log("registerPush appId=" + appId);
        send(context, PushMessageReceiver.KIND_REGISTER,
                new MiPushCommandMessage("register", 0, Collections.singletonList(regId), null));
    }

    public static void unregisterPush(Context context) {
        regId = null;
    }

    public static void setAlias(Context context, String alias, String category) {
        MiPushClient.alias = alias;
        send(context, PushMessageReceiver.KIND_COMMAND,
                new MiPushCommandMessage("set-alias", regId == null ? 1 : 0, Collections.singletonList(alias), null));
    }

    public static void unsetAlias(Context context, String alias, String category) {
        MiPushClient.alias = null;
        send(context, PushMessageReceiver.KIND_COMMAND,
                new MiPushCommandMessage("unset-alias", 0, Collections.singletonList(alias), null));
    }

    public static String getRegId(Context context) {
        return regId;
    }

    /** The aliases this device is registered under (none, or the one set last). */
    public static java.util.List<String> getAllAlias(Context context) {
        return alias == null ? Collections.emptyList() : Collections.singletonList(alias);
    }

    /** Delivers a pushed message of the given kind (PushMessageReceiver.KIND_*) to the app. */
    public static void deliver(Context context, String kind, MiPushMessage message) {
        send(context, kind, message);
    }

    private static void send(Context context, String kind, Serializable message) {
        Intent intent = new Intent(PushMessageReceiver.ACTION);
        intent.setPackage(context.getPackageName());
        intent.putExtra(PushMessageReceiver.EXTRA_KIND, kind);
        intent.putExtra(PushMessageReceiver.EXTRA_MESSAGE, message);
        context.sendBroadcast(intent);
    }
}
