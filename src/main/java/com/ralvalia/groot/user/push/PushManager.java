/*
 * Keeps a process-wide push client that registers with the MiPush SDK, binds the signed-in user's
 * uid as alias, and reacts to SDK results. GrootPushMessageReceiver posts SDK callbacks to the
 * handler, which runs on the main looper and routes each type code through a static dispatch
 * method to the matching handle method. The registered flag lets registration reach the SDK once,
 * until unregisterPush or a failed register result clears it. A successful register result
 * triggers setAlias, and alias results record in SharedPrefsUser whether the alias is bound.
 */
package com.ralvalia.groot.user.push;

import android.app.ActivityManager;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.TextUtils;

import com.alibaba.android.arouter.facade.Postcard;
import com.alibaba.android.arouter.launcher.ARouter;
import com.ralvalia.groot.global.AppRuntime;
import com.ralvalia.groot.global.model.entity.PushMessage;
import com.ralvalia.groot.global.service.ModuleManager;
import com.ralvalia.groot.global.service.module.UserService;
import com.ralvalia.groot.lib.log.Logger;
import com.ralvalia.groot.user.model.SharedPrefsUser;
import com.xiaomi.channel.commonutils.logger.LoggerInterface;
import com.xiaomi.mipush.sdk.MiPushClient;
import com.xiaomi.mipush.sdk.MiPushCommandMessage;
import com.xiaomi.mipush.sdk.MiPushMessage;

import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class PushManager {

    /**
     * Type codes carried in Message.what. The receiver posts with these and the handler switch
     * reads them, so both sides must agree on the values.
     */
    public static final int TYPE_COMMAND_REULST = 1;
    public static final int TYPE_PASS_THROUGH_MESSAGE = 2;
    public static final int TYPE_NOTIFICATION_ARRIVED = 3;
    public static final int TYPE_NOTIFICATION_CLICKED = 4;

    /**
     * Lazily creates the singleton with double-checked locking. The volatile instance field makes
     * a fully built object visible to threads that skip the synchronized block.
     */
    public static PushManager getInstance() {
        if (instance == null) {
            synchronized (instanceLock) {
                if (instance == null) {
                    instance = new PushManager();
                }
            }
        }
        return instance;
    }

    /**
     * Field initializers run before this body, so context and handler already exist when
     * initialize is called.
     */
    public PushManager() {
        initialize();
    }

    /**
     * 初始化
     */
    public final void initialize() {
    }

    public final String logTag = getClass().getSimpleName();
    public static final Object instanceLock = new Object();
    public static volatile PushManager instance = null;
    /**
     * Captured once at construction from AppRuntime.application and used by isMainProcess and the
     * SDK calls in registerPush. A null value here would fail inside isMainProcess.
     */
    public Context context = AppRuntime.application;

    public Object registerLock = new Object();
    public boolean registered = false;
    /**
     * Set from the first argument of a successful register command result.
     */
    public String regId;
    /**
     * Set from the first argument when set-alias or unset-alias succeeds. The other command
     * branches only print it.
     */
    public String alias;
    /**
     * Bound to the main looper, so every posted SDK callback is handled on the main thread, one at
     * a time, in posting order. Unknown what values fall through to default and are ignored.
     */
    public Handler handler = new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case TYPE_COMMAND_REULST:
                    MiPushCommandMessage commandMessage = (MiPushCommandMessage) msg.obj;
                    PushManager.dispatchCommandResult(PushManager.this, commandMessage);
                    break;
                case TYPE_PASS_THROUGH_MESSAGE:
                    MiPushMessage passThroughMessage = (MiPushMessage) msg.obj;
                    PushManager.dispatchPassThroughMessage(PushManager.this, passThroughMessage);
                    break;
                case TYPE_NOTIFICATION_ARRIVED:
                    MiPushMessage arrivedMessage = (MiPushMessage) msg.obj;
                    PushManager.dispatchNotificationArrived(PushManager.this, arrivedMessage);
                    break;
                case TYPE_NOTIFICATION_CLICKED:
                    MiPushMessage clickedMessage = (MiPushMessage) msg.obj;
                    PushManager.dispatchNotificationClicked(PushManager.this, clickedMessage);
                    break;
                default:
                    break;
            }
        }
    };

    /**
     * Static forwarders used by the handler. Each one calls the matching handle method on the
     * given manager.
     */
    public static void dispatchCommandResult(PushManager manager, MiPushCommandMessage message) {
        manager.handleCommandResult(message);
    }

    public static void dispatchPassThroughMessage(PushManager manager, MiPushMessage message) {
        manager.handlePassThroughMessage(message);
    }

    public static void dispatchNotificationArrived(PushManager manager, MiPushMessage message) {
        manager.handleNotificationArrived(message);
    }

    public static void dispatchNotificationClicked(PushManager manager, MiPushMessage message) {
        manager.handleNotificationClicked(message);
    }

    public boolean isRegistered() {
        return registered;
    }

    public void registerPush() {
        // Outside the main process it returns without touching the flag or the SDK.
        if (!isMainProcess()) {//仅在主进程注册消息
            return;
        }

        synchronized (registerLock) {
            // The flag is set before the SDK call, so a concurrent or later call returns here even
            // while the first registration is in flight. unregisterPush or a failed register
            // result clears it.
            if (registered) {
                return;
            }
            registered = true;
        }
        Logger.logInfo(logTag, "registerPushService");
        MiPushClient.registerPush(context, "MI_APP_ID_PLACEHOLDER", "MI_APP_KEY_PLACEHOLDER");
        // Routes SDK log output into the app Logger under this class's tag, ignoring the SDK's own
        // tag. It is installed only by a call that got past the registered check.
        LoggerInterface newLogger = new LoggerInterface() {

            @Override
            public void setTag(String tag) {
                // ignore
            }

            @Override
            public void log(String content, Throwable t) {
                Logger.logWithThrowable(logTag, content, t);
            }

            @Override
            public void log(String content) {
                Logger.logInfo(logTag, content);
            }
        };
        com.xiaomi.mipush.sdk.Logger.setLogger(context, newLogger);
    }

    /**
     * Returns true only when the running-process list has an entry with this process's pid and a
     * name equal to the package name, which is the default name of an app's main process. A null
     * list gives false, so registerPush then does nothing.
     */
    public final boolean isMainProcess() {
        ActivityManager am = ((ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE));
        List<ActivityManager.RunningAppProcessInfo> processInfos = am.getRunningAppProcesses();
        String mainProcessName = context.getPackageName();
        int myPid = android.os.Process.myPid();
        if (processInfos != null) {
            for (ActivityManager.RunningAppProcessInfo info : processInfos) {
                if (info.pid == myPid && mainProcessName.equals(info.processName)) {
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * Drops the uid alias when a UserService exists, then unregisters from the SDK and clears the
     * flag so the next registerPush calls the SDK again. Unlike registerPush, it makes no
     * main-process check.
     */
    public void unregisterPush() {
        UserService userService = ModuleManager.getInstance().getUserService();
        if (null != userService) {
            MiPushClient.unsetAlias(AppRuntime.application, userService.getAccountInfo().getUid(), null);
        }
        MiPushClient.unregisterPush(AppRuntime.application);
        registered = false;
    }

    public final void handleCommandResult(MiPushCommandMessage message) {
        String command = message.getCommand();
        List<String> arguments = message.getCommandArguments();
        // Missing arguments become null. For arguments ["id"], cmdArg1 is "id" and cmdArg2 is
        // null; a null or empty list makes both null.
        String cmdArg1 = ((arguments != null && arguments.size() > 0) ? arguments.get(0) : null);
        String cmdArg2 = ((arguments != null && arguments.size() > 1) ? arguments.get(1) : null);
        String log;
        if ("register".equals(command)) {
            // A result code of 0 means success. Any other code logs a failure and clears the
            // registered flag so a later registerPush can try again.
            if (message.getResultCode() == 0L) {
                // The first argument is kept as the registration id, and the uid is then sent as
                // alias. The SDK reports that result back here under set-alias.
                regId = cmdArg1;
                log = "Register push success. mRegId=" + regId;
                UserService userService = ModuleManager.getInstance().getUserService();
                if (null != userService) {
                    log += ", setAlias Alias=" + userService.getAccountInfo().getUid();
                    MiPushClient.setAlias(AppRuntime.application, userService.getAccountInfo().getUid(), null);
                }
            } else {
                log = "Register push fail.";
                synchronized (registerLock) {
                    registered = false;
                }
            }
        } else if ("set-alias".equals(command)) {
            if (message.getResultCode() == 0L) {
                alias = cmdArg1;
                log = "Set alias success. mAlias=" + alias;
                // Records that the alias is bound; a successful unset-alias stores false.
                SharedPrefsUser.setMiPushAliasSet(true);
            } else {
                log = "Set alias fail.";
            }
        } else if ("unset-alias".equals(command)) {
            if (message.getResultCode() == 0L) {
                alias = cmdArg1;
                log = "unset_alias_success. mAlias=" + alias;
                SharedPrefsUser.setMiPushAliasSet(false);
            } else {
                log = "unset_alias_fail.";
            }
        } else if ("set-account".equals(command)) {
            if (message.getResultCode() == 0L) {
                log = "set_account_success. mAlias=" + alias;
            } else {
                log = "set_account_fail.";
            }
        } else if ("unset-account".equals(command)) {
            if (message.getResultCode() == 0L) {
                log = "unset_account_success. mAlias=" + alias;
            } else {
                log = "unset_account_fail.";
            }
        } else if ("subscribe-topic".equals(command)) {
            if (message.getResultCode() == 0L) {
                log = "subscribe_topic_success. mAlias=" + alias;
            } else {
                log = "subscribe_topic_fail.";
            }
        } else if ("unsubscibe-topic".equals(command)) {
            if (message.getResultCode() == 0L) {
                log = "unsubscribe_topic_success. mAlias=" + alias;
            } else {
                log = "unsubscribe_topic_fail.";
            }
        } else if ("accept-time".equals(command)) {
            if (message.getResultCode() == 0L) {
                log = "set_accept_time_success. mAlias=" + alias;
            } else {
                log = "set_accept_time_fail.";
            }
        } else {
            // Any other command logs the SDK's reason text instead of a success or fail message.
            log = message.getReason();
        }
        Logger.logInfo(logTag, "onCommandResult log-->" + log);
    }

    /**
     * Parses the content as JSON and reads msgid, type and body. optString returns an empty string
     * for a missing key, so the isEmpty checks treat absent and empty fields alike. Content that
     * is not valid JSON returns through the catch.
     */
    public final void handleNotificationArrived(MiPushMessage message) {
        Logger.logInfo(logTag, "onNotificationMessageArrived message:" + message);
        try {
            JSONObject msgObject = new JSONObject(message.getContent());
            String msgId = msgObject.optString("msgid");//消息ID
            String category = msgObject.optString("type");//消息分组
            String body = msgObject.optString("body");//消息体
            if (!TextUtils.isEmpty(category) && !TextUtils.isEmpty(body)) {

            }
        } catch (JSONException e) {
            return;
        }
    }

    public final void handleNotificationClicked(MiPushMessage message) {
        Logger.logInfo(logTag, "onNotificationMessageClicked message:" + message);

        UserService userService = ModuleManager.getInstance().getUserService();
        // With no UserService or no signed-in user, the tap is only logged and nothing opens.
        if (userService == null || !userService.isLoggedIn()) return;

        // Map.get returns null for a missing key, so PushMessage fields stay null when the extras
        // lack info_type, intent, message or web.
        Map<String, String> extraMap = message.getExtra();

        PushMessage pushMessage = new PushMessage();
        pushMessage.setInfoType(extraMap.get("info_type"));
        pushMessage.setIntent(extraMap.get("intent"));
        pushMessage.setMessage(extraMap.get("message"));
        pushMessage.setWeb(extraMap.get("web"));

        // ARouter builds a postcard for /app/shell, attaches the PushMessage as the push_extra
        // Parcelable and starts navigation.
        Postcard postcard = ARouter.getInstance().build("/app/shell");
        postcard.withParcelable("push_extra", pushMessage);
        postcard.navigation();
    }

    public final void handlePassThroughMessage(MiPushMessage message) {
        Logger.logInfo(logTag, "onReceivePassThroughMessage message:" + message);
        try {
            // Reads the same fields as handleNotificationArrived, and invalid JSON is caught here
            // as well.
            JSONObject msgObject = new JSONObject(message.getContent());
            String msgId = msgObject.optString("msgid");//消息ID
            String category = msgObject.optString("type");//消息分组
            String body = msgObject.optString("body");//消息体
        } catch (JSONException e) {
        }
    }
}
