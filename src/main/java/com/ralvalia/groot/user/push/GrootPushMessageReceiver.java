/*
 * Receives MiPush SDK callbacks and passes each non-null message to PushManager's main-looper
 * handler, tagged with the matching PushManager TYPE_ code. All real handling therefore runs later
 * on the main thread, not inside the callback. Register results are only logged here.
 */
package com.ralvalia.groot.user.push;

import android.content.Context;

import com.ralvalia.groot.lib.log.Logger;
import com.xiaomi.mipush.sdk.MiPushCommandMessage;
import com.xiaomi.mipush.sdk.MiPushMessage;
import com.xiaomi.mipush.sdk.PushMessageReceiver;

public class GrootPushMessageReceiver extends PushMessageReceiver {
    private final String TAG = getClass().getSimpleName();

    @Override
    public void onCommandResult(Context context, MiPushCommandMessage miPushCommandMessage) {
        Logger.logInfo(TAG, "onCommandResult message=" + miPushCommandMessage);
        // A null message is logged and then dropped, because the PushManager handle methods
        // dereference their message without a null check.
        if (miPushCommandMessage == null) {
            return;
        }
        // obtainMessage pairs the type code with the message as msg.obj, and sendToTarget queues
        // it on the main looper. There the handler's switch picks the matching dispatch method.
        PushManager.getInstance().handler.obtainMessage(PushManager.TYPE_COMMAND_REULST, miPushCommandMessage).sendToTarget();
    }

    @Override
    public void onNotificationMessageArrived(Context context, MiPushMessage miPushMessage) {
        Logger.logInfo(TAG, "onNotificationMessageArrived message=" + miPushMessage);
        if (miPushMessage == null) {
            return;
        }
        PushManager.getInstance().handler.obtainMessage(PushManager.TYPE_NOTIFICATION_ARRIVED, miPushMessage).sendToTarget();
    }

    @Override
    public void onNotificationMessageClicked(Context context, MiPushMessage miPushMessage) {
        Logger.logInfo(TAG, "onNotificationMessageClicked message=" + miPushMessage);
        if (miPushMessage == null) {
            return;
        }
        PushManager.getInstance().handler.obtainMessage(PushManager.TYPE_NOTIFICATION_CLICKED, miPushMessage).sendToTarget();
    }

    @Override
    public void onReceivePassThroughMessage(Context context, MiPushMessage miPushMessage) {
        Logger.logInfo(TAG, "onReceivePassThroughMessage message=" + miPushMessage);
        if (miPushMessage == null) {
            return;
        }
        PushManager.getInstance().handler.obtainMessage(PushManager.TYPE_PASS_THROUGH_MESSAGE, miPushMessage).sendToTarget();
    }

    @Override
    public void onReceiveRegisterResult(Context context, MiPushCommandMessage miPushCommandMessage) {
        // Only logs. The registration outcome is acted on in PushManager.handleCommandResult, when
        // a command result carrying the "register" command arrives through onCommandResult.
        Logger.logInfo(TAG, "onReceiveRegisterResult message=" + miPushCommandMessage);
    }
}
