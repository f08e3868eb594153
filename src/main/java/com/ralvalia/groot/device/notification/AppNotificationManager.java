/*
 * Filters phone notifications, SMS and call events and forwards those that pass to a connected
 * wearable through DeviceCenter's BLE service as AppNotification objects. It also holds the
 * notification settings, which are loaded from shared prefs at construction, replaced or updated
 * from the server, and written back as JSON. The list in the settings maps keys such as package
 * names, push group keys, "system.phone", "system.sms" and a screen option entry to an on/off JSON
 * value read by NotificationUtil.parseIsOpen. onAppMessage and onSms each run a fixed chain of
 * gates (master switch, per-key switch, screen state, duplicate check, connection) before they
 * build and send a message. A private worker looper clears the SMS duplicate record two seconds
 * after the last accepted SMS and re-enables the listener component. Call handling ends or answers
 * calls through TelecomManager, reflection on telephony binders, or a simulated headset key.
 */
package com.ralvalia.groot.device.notification;

import android.Manifest;
import android.app.Notification;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.media.AudioManager;
import android.os.Build;
import android.os.Handler;
import android.os.IBinder;
import android.os.PowerManager;
import android.os.SystemClock;
import android.service.notification.NotificationListenerService;
import android.service.notification.StatusBarNotification;
import android.telecom.TelecomManager;
import android.telephony.TelephonyManager;
import android.text.TextUtils;
import android.util.ArrayMap;
import android.view.KeyEvent;

import androidx.core.app.NotificationManagerCompat;
import androidx.core.content.ContextCompat;

import com.android.internal.telephony.ITelephony;
import com.ralvalia.groot.device.DeviceCenter;
import com.ralvalia.groot.device.model.SharedPrefsDevice;
import com.ralvalia.groot.device.model.api.DeviceModuleApi;
import com.ralvalia.groot.device.model.entity.NotificationSetting;
import com.ralvalia.groot.device.ui.R;
import com.ralvalia.groot.global.AppRuntime;
import com.ralvalia.groot.global.device.model.AppNotification;
import com.ralvalia.groot.global.model.GlobalSharedPrefs;
import com.ralvalia.groot.global.permission.PermissionChecker;
import com.ralvalia.groot.lib.common.asynccallback.AsyncCallback;
import com.ralvalia.groot.lib.common.error.Error;
import com.ralvalia.groot.lib.common.handler.GlobalHandler;
import com.ralvalia.groot.lib.common.thread.MessageHandlerThread;
import com.ralvalia.groot.lib.common.util.ContactUtil;
import com.ralvalia.groot.lib.common.util.StringFormat;
import com.ralvalia.groot.lib.common.util.SystemUtil;
import com.ralvalia.groot.lib.component.json.GSON;
import com.ralvalia.groot.lib.component.network.entity.RestResult;
import com.ralvalia.groot.lib.log.Logger;
import com.ralvalia.groot.notification.GrootNotificationListenerService;
import com.ralvalia.groot.notification.PhoneStateListenerService;

import java.io.IOException;
import java.lang.reflect.Method;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Objects;
import java.util.Set;

/**
 * Process-wide singleton; its settings and duplicate records are shared by every caller of
 * getInstance.
 */
public class AppNotificationManager {

  /**
   * volatile so the double-checked read in getInstance never sees a reference to a half-built
   * manager from another thread.
   */
  public static volatile AppNotificationManager instance;
  public static final Object instanceLock = new Object();
  /**
   * Looper of a dedicated worker thread; runs the delayed SMS-record clear and the listener
   * component toggle off the caller's thread.
   */
  public final Handler workerHandler;
  /**
   * Per-package signature of the last forwarded app message; only one entry per package is kept,
   * so only back-to-back repeats are caught.
   */
  public final ArrayMap<String, String> lastMessages;
  /**
   * The constructor leaves this non-null, but fetchNotificationSetting can replace its list with
   * whatever the server returned, which is why the lookups below null-check the list.
   */
  public NotificationSetting notificationSetting;
  /**
   * These three fields form the cross-source SMS duplicate record; onSms and the clear runnable
   * both touch them only while holding this instance's monitor.
   */
  public String lastSmsSender;
  public String lastSmsContent;
  public String lastSmsSource;
  /**
   * Token passed with the clear runnable so removeCallbacksAndMessages drops only that pending
   * clear and nothing else on the worker.
   */
  private final Object smsClearToken = new Object();

  /**
   * The worker thread is started first so its looper exists when the Handler is built on it.
   */
  public AppNotificationManager() {
    // 初始化后台线程
    MessageHandlerThread inTimeThread = new MessageHandlerThread("AppNotificationManager-worker");
    inTimeThread.start();
    workerHandler = new Handler(inTimeThread.getLooper());

    lastMessages = new ArrayMap<>();

    // 从Sp中获取通知设置
    String notificationSettingStr = SharedPrefsDevice.getNotificationSetting();
    Logger.logInfo("groot-noti", "AppNotificationManager notificationSettingStr:" + notificationSettingStr);
    // Empty prefs skip parsing; empty and unparsable data both leave the field null and fall
    // through to the default below.
    if (!TextUtils.isEmpty(notificationSettingStr)) {
      notificationSetting = GSON.fromJson(notificationSettingStr, NotificationSetting.class);
    }
    if (null == notificationSetting) {
      // The default has an empty list, so every per-key check reports disabled until settings are
      // fetched or saved.
      notificationSetting = new NotificationSetting();
      notificationSetting.setList(new HashMap<String, String>());
    }
  }

  /**
   * Double-checked locking: the unlocked null test avoids taking the lock once the instance
   * exists, and the second test inside the lock stops two threads from both constructing it.
   */
  public static AppNotificationManager getInstance() {

    if (instance == null) {
      synchronized (instanceLock) {
        if (instance == null) {
          Logger.logInfo("groot-noti", "AppNotificationManager.init");
          instance = new AppNotificationManager();
        }
      }
    }
    return instance;
  }

  /**
   * 消息推送
   *
   * @param packageName 包名
   * @param title       标题
   * @param text        文本
   * @param subText     子标题
   */
  public void onAppMessage(final String packageName, final String title, final String text, final String subText,
                           final long postTime, final String groupKey, final boolean isSms) {
    // Gates run in this order: privacy consent, all-empty content, master switch, per-package
    // switch (with network-SMS rerouting and group-key whitelist), screen option, connection,
    // duplicate check; any failure returns without sending.
    Logger.logInfo("groot-noti", "AppNotificationManager.onAppMessage packageName:" + packageName
                    + " groupKey:" + groupKey + " isSMS:" + isSms);
    boolean isAgreePersonalPrivacy = GlobalSharedPrefs.isAgreePersonalPrivacy(SystemUtil.getVersionCode(AppRuntime.application));
    if (!isAgreePersonalPrivacy) {
      Logger.logError("groot-noti", "onAppMessage isAgreePersonalPrivacy=false and return");
      return;
    }
    // A message passes if any one of title, text or subText has content; only all three empty is
    // dropped.
    if (TextUtils.isEmpty(title) && TextUtils.isEmpty(text) && TextUtils.isEmpty(subText)) {
      Logger.logError("groot-noti", "onAppMessage title/text/subText is all null, packageName:"
              + packageName + " and return");
      return;
    }
    if (!isNotificationEnable()) {// 主开关检测
      Logger.logError("groot-noti", "AppNotificationManager.onAppMessage isAllOpen:false " +
              "packageName:" + packageName + " and return");
      return;
    }

    // A package that is not switched on may still get through: recognised network SMS are rerouted
    // to onSms with the title as sender, and a whitelisted push group key lets the message
    // continue here.
    if (!isPackageEnabled(packageName)) { // 白名单检测
      if (isNetworkSms(isSms, packageName, groupKey)) {// 敷设的网络短信，按网络短信推送
        // The SMS path applies its own "system.sms" switch and cross-source dedup, so an SMS
        // arriving both here and from another source with source "app" is sent once.
        onSms(title, text, "app");
        return;
      }
      if (!isWhiteListed(packageName, groupKey)) {
        Logger.logError("groot-noti", "AppNotificationManager.onAppMessage is not WhiteList and return");
        return;
      }
    }

    // Unmapped packages are still sent, labelled with the catch-all id "app.others".
    String appId = NotificationUtil.mapPackageToAppId(packageName, groupKey);
    if (TextUtils.isEmpty(appId)) {
      appId = "app.others";
    }

    // True means the "ralvalia.power" option is on and the screen is interactive. With that option
    // on, messages are forwarded only while the screen is off.
    boolean isScreenEnable = isScreenNotifiable(); // 灭屏通知检测
    if (isScreenEnable) {
      return;
    }

    if (!DeviceCenter.getInstance().isDeviceConnected()) {// 判断设备连接状态
      Logger.logError("groot-noti", "AppNotificationManager.onAppMessage device is not connect");
      return;
    }

    // Signature is title + text + subText + postTime; null parts append "null", so title "Hi",
    // text null, subText null, postTime 7 gives "Hinullnull7".
    StringBuilder stringBuilder = new StringBuilder();
    stringBuilder.append(title);
    stringBuilder.append(text);
    stringBuilder.append(subText);
    stringBuilder.append(postTime);
    if (lastMessages.containsKey(packageName)) { // 判断消息的一致性
      String lastMessage = lastMessages.get(packageName);
      Objects.requireNonNull(lastMessage);
      // Case-insensitive, so a repost that differs only in letter case is treated as a repeat and
      // dropped.
      if (lastMessage.equalsIgnoreCase(stringBuilder.toString())) {
        Logger.logInfo("groot-noti", "AppNotificationManager.onAppMessage message is repeat and no send");
        return;
      }
    }
    // Recorded before sending, so a send that later fails still blocks an identical repost of that
    // package.
    lastMessages.put(packageName, stringBuilder.toString()); // 记录新消息

    AppNotification appMessageNotification = new AppNotification();
    appMessageNotification.setType(AppNotification.Type.APP_MESSAGE);
    AppNotification.AppMessage appMessage = new AppNotification.AppMessage();
    appMessage.setAppId(appId);
    if (!TextUtils.isEmpty(title)) {
      // Titles over 50 chars become the first 46 plus "...", 49 chars in all; a 60-char title is
      // sent as 49 chars.
      if(title.length() <= 50){
        appMessage.setTitle(title);
      } else {
        appMessage.setTitle(title.substring(0, 46) + "...");
      }
    }
    if (!TextUtils.isEmpty(text)) {
      // Text over 400 chars becomes the first 395 plus "...", 398 chars; subText below is sent at
      // full length.
      if(text.length() <= 400){
        appMessage.setText(text);
      } else {
        appMessage.setText(text.substring(0, 395) + "...");
      }
    }
    if (!TextUtils.isEmpty(subText)) {
      appMessage.setSubText(subText);
    }

    appMessageNotification.setAppMessage(appMessage);
    Logger.logInfo("groot-noti", "AppNotification Message appId: " + appId);
    // Sending is asynchronous and both outcomes are only logged; there is no retry.
    DeviceCenter.getInstance().getWearBleService().sendNotification(appMessageNotification,
            new AsyncCallback<Void, Error>() {
              @Override
              public void onSuccess(Void result) {
                Logger.logInfo("groot-noti", "AppNotificationManager.onAppMessage onSuccess");
              }

              @Override
              public void onFailure(Error error) {
                Logger.logError("groot-noti", "AppNotificationManager.onAppMessage onFailure:" + error);
              }
            });
  }

  /**
   * 对外来短信的分发处理
   */
  public synchronized void onSms(final String sender, final String content, final String fromSource) {

    // The method is synchronized on this instance, the same monitor the clear runnable takes, so a
    // clear can't run between the duplicate check and the record update.
    if (!isNotificationEnable()) {
      Logger.logInfo("groot-noti", "AppNotificationManager.onSms isNotificationEnable:false");
      return;
    }

    boolean isSmsOpen = isSmsEnabled();
    if (!isSmsOpen) {
      Logger.logInfo("groot-noti", "AppNotificationManager.onSms isSmsOpen:false");
      return;
    }

    // Same screen rule as app messages: with the screen option on, SMS are forwarded only while
    // the screen is off.
    boolean isScreenEnable = isScreenNotifiable(); // 灭屏通知检测
    if (isScreenEnable) {
      return;
    }

    // These early returns all happen before the record is written, so a message dropped here never
    // suppresses a later copy.
    if (TextUtils.isEmpty(sender) || TextUtils.isEmpty(content)) {
      Logger.logInfo("groot-noti", "AppNotificationManager.onSms fromSource:" + fromSource
              + " sender is null content is null");
      return;
    }

    Logger.logInfo("groot-noti", "AppNotificationManager.onSms fromSource:" + fromSource
            + " content length:" + content.length());

    // 过滤掉多个来源的短信回调
    String formatSender = sender;
    // A "+86" prefix is removed for comparison only, e.g. "+86123" becomes "123"; the original
    // sender is still what gets sent and looked up in contacts.
    if (formatSender.startsWith("+86")) {// 去掉+86前缀
      formatSender = formatSender.replace("+86", "");
    }


    if (!TextUtils.isEmpty(lastSmsSender)) {
      // 接收到了不是同一个APP推送出来的短信
      if (!fromSource.equalsIgnoreCase(lastSmsSource) && formatSender.equalsIgnoreCase(lastSmsSender)) {
        // 判断短信是否相同
        if (lastSmsContent.equals(content) || // 短信完全一致
                lastSmsContent.contains(content) || // 后收到短信内容包含于前收到短信内容
                content.contains(lastSmsContent)) { // 前收到短信内容包含了后收到短信内容
          Logger.logInfo("groot-noti", "AppNotificationManager.onSms fromSource:" + fromSource
                  + ", sms is repeat and return");
          return;
        }
      }
    }

    // 保存本次记录
    lastSmsSender = formatSender;
    lastSmsContent = content;
    lastSmsSource = fromSource;

    // 开启2S后台任务
    if(workerHandler == null){
      return;
    }
    // Every call replaces the pending clear with one 2 seconds later on the worker thread. This runs
    // before the connection check, so an SMS received while disconnected still suppresses its copies
    // from other sources.
    workerHandler.removeCallbacksAndMessages(smsClearToken);
    // postAtTime uses the uptimeMillis clock the Handler runs on, so the clear fires two seconds
    // after the latest accepted SMS.
    workerHandler.postAtTime(new Runnable() {
      @Override
      public void run() {
        synchronized (AppNotificationManager.this) {
          // Empty strings rather than null make the isEmpty test in onSms skip the duplicate
          // comparison after a clear.
          lastSmsSender = "";
          lastSmsContent = "";
          lastSmsSource = "";
        }
        Logger.logInfo("groot-noti", "AppNotificationManager.onSms clear record");
      }
    }, smsClearToken, SystemClock.uptimeMillis() + 2 * 1000);

    boolean isDeviceConnect = DeviceCenter.getInstance().isDeviceConnected();// 判断设备蓝牙连接状态
    if (!isDeviceConnect) {
      Logger.logError("groot-noti", "AppNotificationManager.onSms device is not connect");
      return;
    }
    
    AppNotification smsNotification = new AppNotification();
    smsNotification.setType(AppNotification.Type.SMS);
    AppNotification.Sms smsContent = new AppNotification.Sms();
    smsContent.setSender(sender);
    // The contact lookup uses the original sender, prefix included.
    String contact = ContactUtil.getContactByNumber(AppRuntime.application, sender);
    smsContent.setContact(contact);
    // Same limit as app text: over 400 chars becomes 395 chars plus "...".
    if (content.length() <= 400) {
      smsContent.setContent(content);
    } else {
      String contentStr = content.substring(0, 395) + "...";
      smsContent.setContent(contentStr);
    }

    smsNotification.setSms(smsContent);
    DeviceCenter.getInstance().getWearBleService().sendNotification(smsNotification,
            new AsyncCallback<Void, Error>() {
              @Override
              public void onSuccess(Void result) {
                Logger.logInfo("groot-noti", "AppNotificationManager.sendTelephoneNotification onSuccess");
              }

              @Override
              public void onFailure(Error error) {
                Logger.logError("groot-noti", "AppNotificationManager.sendTelephoneNotification onSuccess");
              }
            });
  }

  /**
   * 分发通话
   */
  public void onTelephony(AppNotification.Telephony.Status status, final String number) {


    // Calls pass only the master switch and the "system.phone" check (entry plus permissions);
    // unlike app messages and SMS there is no screen rule or duplicate check.
    boolean isAllOpen = isNotificationEnable();
    if (!isAllOpen) {
      Logger.logInfo("groot-noti", "AppNotificationManager.onTelephony isNotificationEnable:false");
      return;
    }

    boolean isPhoneOpen = isPhoneEnabled();
    if (!isPhoneOpen) {
      Logger.logInfo("groot-noti", "AppNotificationManager.onTelephony isPhoneOpen:false");
      return;
    }
    sendTelephoneNotification(status, number);
  }


  /**
   * Ends the current call; the outcome is only logged, never returned to the caller.
   */
  public void rejectCall() {
    Logger.logInfo("groot-noti", "AppNotificationManager.rejectCall");
    boolean result = false;
    // From API 28 TelecomManager.endCall is used, which needs ANSWER_PHONE_CALLS; without that
    // grant the method returns before logging any result.
    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
      TelecomManager manager = (TelecomManager) AppRuntime.application.getSystemService(Context.TELECOM_SERVICE);
      if (manager != null) {
        if (ContextCompat.checkSelfPermission(AppRuntime.application, Manifest.permission.ANSWER_PHONE_CALLS) != PackageManager.PERMISSION_GRANTED) {
          Logger.logError("groot-noti", "AppNotificationManager.rejectCall android P ANSWER_PHONE_CALLS grant");
          return;
        }
        result = manager.endCall();
        Logger.logInfo("groot-noti", "AppNotificationManager.rejectCall android P:" + result);
      }
    } else {
      try {
        TelephonyManager telMag = (TelephonyManager) AppRuntime.application.getSystemService(Context.TELEPHONY_SERVICE);
        Class<TelephonyManager> telMagClass = TelephonyManager.class;
        // Below API 28, the hidden getITelephony method of TelephonyManager is called by
        // reflection, then endCall on the object it returns.
        Method getITelephony = telMagClass.getDeclaredMethod("getITelephony");
        getITelephony.setAccessible(true);
        Object ITelephony = getITelephony.invoke(telMag);
        if (ITelephony != null) {
          Method endCall = ITelephony.getClass().getMethod("endCall");
          endCall.setAccessible(true);
          Object isEndCall = endCall.invoke(ITelephony);
          // Only a Boolean true counts as success; any other return value leaves result false and
          // triggers the binder fallback below.
          result = isEndCall instanceof Boolean && (boolean) isEndCall;
        }
        if (!result) {
          Logger.logError("groot-noti", "AppNotificationManager.rejectCall use getITelephony can not reject call");

          // Fallback fetches the "phone" binder from ServiceManager by reflection and wraps it as
          // ITelephony; any exception on either path is caught and logged.
          com.android.internal.telephony.ITelephony telephony = com.android.internal.telephony.ITelephony.Stub.asInterface(
                  ((IBinder) Class.forName("android.os.ServiceManager").getMethod("getService",
                          new Class[]{String.class})
                          .invoke(null, new Object[]{"phone"})));
          if (telephony != null) {
            result = telephony.endCall();
          }
        }
      } catch (Exception ex) {
        Logger.logError("groot-noti", "AppNotificationManager.rejectCall ex:" + ex);
      }
    }
    Logger.logInfo("groot-noti", "AppNotificationManager.rejectCall result:" + result);

  }

  /**
   * The server is updated first; local settings change only when the server reports true, and a
   * failure leaves them untouched.
   */
  public void saveNotificationSetting(final boolean isNotificationEnable, final String packageName,
                                      final Boolean isOpen,
                                      final AsyncCallback<Boolean, Error> callback) {
    Logger.logInfo("groot-noti", "AppNotificationManager.saveNotificationSetting isNotificationEnable:"
            + isNotificationEnable + " key:" + packageName + " value:" + isOpen);
    String value = NotificationUtil.buildIsOpenJson(isOpen);
    DeviceModuleApi.updateNotificationSetting(isNotificationEnable, packageName, value,
            new AsyncCallback<RestResult<Boolean>, Error>() {

              @Override
              public void onSuccess(RestResult<Boolean> result) {
                Logger.logInfo("groot-noti", "AppNotificationManager.saveNotificationSetting " +
                        "onSuccess:" + result);

                // A true result always writes the master flag to prefs; the package entry is
                // written only when a package name and a non-null isOpen were given.
                if (result.getResult()) {
                  // With an empty packageName or null isOpen, only the master flag is updated and
                  // written to prefs.
                  setNotificationEnable(isNotificationEnable);
                  if (!TextUtils.isEmpty(packageName) && null != isOpen) {
                    saveListEntry(packageName, NotificationUtil.buildIsOpenJson(isOpen));
                  }
                }

                // The callback receives the server's boolean even when it is false, so callers
                // must check the value and not only rely on the success path.
                if(null != callback){
                  callback.sendSuccessMessage(result.getResult());
                }
              }

              @Override
              public void onFailure(Error error) {
                Logger.logInfo("groot-noti", "AppNotificationManager.saveNotificationSetting onFailure:" + error);
                if(null != callback){
                  callback.sendFailureMessage(error);
                }
              }
            });
  }

  /**
   * Applies no switches of its own; onTelephony does that, so a direct call sends whenever the
   * device is connected.
   */
  public final void sendTelephoneNotification(AppNotification.Telephony.Status status, String number) {

    String contact = "";
    // The contact lookup runs before the connection check, so it happens even when nothing will be
    // sent.
    if (!TextUtils.isEmpty(number)) {
      contact = ContactUtil.getContactByNumber(AppRuntime.application, number);
    }
    Logger.logInfo("groot-noti", "AppNotificationManager.sendTelephoneNotification status:" + status +
            " number:" + number + " contact:" + StringFormat.toUnicode(contact));

    boolean isDeviceConnect = DeviceCenter.getInstance().isDeviceConnected();
    if (!isDeviceConnect) {
      Logger.logError("groot-noti", "AppNotificationManager.sendTelephoneNotification device is not connect");
      return;
    }
    
    AppNotification callNotification = new AppNotification();
    callNotification.setType(AppNotification.Type.TELEPHONY);
    AppNotification.Telephony callData = new AppNotification.Telephony();
    callData.setStatus(status);
    
    // The empty number is replaced only after the contact lookup, which therefore never sees the
    // single space.
    if (TextUtils.isEmpty(number)) {
      // 号码为空时使用空格代替
      number = " ";
    }
    // Empty numbers are sent as a single space, while an empty contact is left unset.
    callData.setNumber(number);
    
    if (!TextUtils.isEmpty(contact)) {
      callData.setContact(contact);
    }
    
    callNotification.setTelephony(callData);
    DeviceCenter.getInstance().getWearBleService().sendNotification(callNotification,
            new AsyncCallback<Void, Error>() {
              @Override
              public void onSuccess(Void result) {
                Logger.logInfo("groot-noti", "AppNotificationManager.sendTelephoneNotification onSuccess");
              }

              @Override
              public void onFailure(Error error) {
                Logger.logError("groot-noti", "AppNotificationManager.sendTelephoneNotification onFailure");
              }
            });
  }

  /**
   * 设置全局开关状态
   * 1. 开启：设置sp数据
   * 2. 关闭：设置sp数据
   *
   * @param isNotificationEnable 是否开启推送总开关
   */
  public void setNotificationEnable(boolean isNotificationEnable) {
    // Writes the whole settings object back to prefs, list included, not just the flag.
    if (null == notificationSetting) {
      return;
    }
    notificationSetting.setNotificationEnable(isNotificationEnable);
    SharedPrefsDevice.setNotificationSetting(GSON.toJson(notificationSetting));
  }

  /**
   * 更新推送白名单中key对应的值，并保存通知设置
   */
  public final void saveListEntry(String key, String isOpen) {
    // Empty key or value is ignored; if the list is null the entry is skipped but the settings are
    // still written to prefs.
    if (TextUtils.isEmpty(key) || TextUtils.isEmpty(isOpen)) {
      return;
    }
    if (notificationSetting.getList() != null) {
      notificationSetting.getList().put(key, isOpen);
    }
    SharedPrefsDevice.setNotificationSetting(GSON.toJson(notificationSetting));
  }

  /**
   * 重新启用通知监听服务组件，电话通知开启时同时启动来电监听服务
   */
  @SuppressWarnings("checkstyle:LineLength")
  public void toggleNotificationListenerService() {
    // Nothing is toggled unless this app already has notification-listener access.
    if (!isNotificationListenerEnabled()) {
      Logger.logError("groot-noti", "AppNotificationManager.toggleNotificationListenerService " +
              "isNotificationListenerEnabled is false and return");
      return;
    }

    if(workerHandler == null){
      return;
    }

    // Disabling and then re-enabling the listener component makes the system reconnect to it;
    // DONT_KILL_APP keeps this process alive through both changes.
    workerHandler.post(new Runnable() {
      @Override
      public void run() {
        Logger.logInfo("groot-noti", "AppNotificationManager.toggleNotificationListenerService");
        ComponentName thisComponent = new ComponentName(AppRuntime.application, GrootNotificationListenerService.class);

        PackageManager pm = AppRuntime.application.getPackageManager();
        pm.setComponentEnabledSetting(thisComponent,
                PackageManager.COMPONENT_ENABLED_STATE_DISABLED, PackageManager.DONT_KILL_APP);
        pm.setComponentEnabledSetting(thisComponent,
                PackageManager.COMPONENT_ENABLED_STATE_ENABLED, PackageManager.DONT_KILL_APP);
        // From API 24 requestRebind asks the system to bind the listener again after the component
        // flip.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
          Logger.logInfo("groot-noti", "AppNotificationManager.toggleNotificationListenerService " +
                  " SDK >= 24, requestRebind");
          NotificationListenerService.requestRebind(thisComponent);
        }
      }
    });

    // The phone-state service is started on the UI handler independently of the worker task, so
    // the two may run in either order.
    boolean isPhoneEnable = isPhoneEnabled();
    if (isPhoneEnable) {
      GlobalHandler.getGlobalUiHandler().post(new Runnable() {
        @Override
        public void run() {
          enablePhoneStateListenerService(true);
        }
      });
    } else {
      Logger.logError("groot-noti", "AppNotificationManager.toggleNotificationListenerService isPhoneEnable=false");
    }

  }

  /**
   * Each enable call issues a new startService, and a disable stops the service regardless of how
   * many starts came before.
   */
  public void enablePhoneStateListenerService(boolean enable) {
    Logger.logInfo("groot-noti", "enablePhoneStateListenerService enable=" + enable);
    Intent serviceIntent = new Intent(AppRuntime.application, PhoneStateListenerService.class);
    if (enable) {// 开启
      AppRuntime.application.startService(serviceIntent);
    } else { // 关闭
      AppRuntime.application.stopService(serviceIntent);
    }
  }

  @SuppressWarnings("checkstyle:LineLength")
  public void acceptCall() {

    Logger.logError("groot-noti", "AppNotificationManager.acceptCall");
    // Any exception on this binder path, or a system whose telephony binder has no
    // answerRingingCall (Android 10 and later), falls back to the headset-hook method. A null
    // binder returns without any fallback.
    try {
      // Reflection on ServiceManager returns the raw "phone" binder, which Stub.asInterface turns
      // into ITelephony.
      ITelephony telephony = ITelephony.Stub.asInterface(
              ((IBinder) Class.forName("android.os.ServiceManager").getMethod("getService",
                      new Class[]{String.class})
                      .invoke(null, new Object[]{"phone"})));
      if (telephony != null) {
        telephony.answerRingingCall();
      }
    } catch (Exception | NoSuchMethodError ex) {
      answerCallByHeadsetHook();
    }

  }

  /**
   * 通过模拟耳机按键接听来电
   */
  public final void answerCallByHeadsetHook() {
    // For the manufacturer matched below, and only with no wired headset, a headset-plug broadcast
    // is sent before the key press and again in the finally block.
    boolean needHeadsetBroadcast;
    AudioManager audioManager = (AudioManager) AppRuntime.application.getSystemService(Context.AUDIO_SERVICE);
    boolean isHtcWithoutHeadset = "HTC".equalsIgnoreCase(Build.MANUFACTURER) &&
            !audioManager.isWiredHeadsetOn();
    needHeadsetBroadcast = isHtcWithoutHeadset;
    if (needHeadsetBroadcast) {
      sendHeadsetPlugBroadcast(AppRuntime.application, false);
    }
    try {
      // Sends the headset-hook keycode through the shell input tool; exec returns once the process
      // starts, so only an IOException from starting it leads to the intent fallback.
      Runtime.getRuntime().exec("input keyevent " +
              Integer.toString(KeyEvent.KEYCODE_HEADSETHOOK));
    } catch (IOException e) {
      // Fallback sends an ordered media-button down event and then an up event, each limited to
      // receivers holding CALL_PRIVILEGED.
      Intent hookDown = new Intent(Intent.ACTION_MEDIA_BUTTON)
              .putExtra(Intent.EXTRA_KEY_EVENT, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_HEADSETHOOK));
      Intent hookUp = new Intent(Intent.ACTION_MEDIA_BUTTON)
              .putExtra(Intent.EXTRA_KEY_EVENT, new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_HEADSETHOOK));
      AppRuntime.application.sendOrderedBroadcast(hookDown, "android.permission.CALL_PRIVILEGED");
      AppRuntime.application.sendOrderedBroadcast(hookUp, "android.permission.CALL_PRIVILEGED");
    } finally {
      if (needHeadsetBroadcast) {
        sendHeadsetPlugBroadcast(AppRuntime.application, false);
      }
    }
  }

  /**
   * The "state" extra is 1 for plug and 0 for unplug; any exception from sending is swallowed so
   * call answering continues.
   */
  public static void sendHeadsetPlugBroadcast(Context context, boolean plug) {
    Intent intent = new Intent("android.intent.action.HEADSET_PLUG");
    intent.addFlags(0x40000000);
    intent.putExtra("state", plug ? 1 : 0);
    intent.putExtra("name", "mysms");
    try {
      context.sendOrderedBroadcast(intent, null);
    } catch (Exception ex) {

    }
  }

  /**
   * Checks to see if we have the required permissions
   * to {@link Manifest.permission#READ_PHONE_STATE}
   * {@link Manifest.permission#CALL_PHONE}
   */
  public boolean hasPhonePermissions(Context context) {
    // Uses the SDK-dependent list from getPhonePermissions, so the set required grows on newer
    // releases.
    return PermissionChecker.hasPermissions(context, getPhonePermissions());
  }

  public boolean hasSmsPermissions(Context context) {
    return PermissionChecker.hasPermissions(context, getSmsPermissions());
  }

  /**
   * 判断状态栏通知是否需要推送
   *
   * @param sbn 状态栏通知
   * @return 需要推送返回true
   */
  public boolean shouldPostNotification(StatusBarNotification sbn, CharSequence title, CharSequence text,
                                        CharSequence subText) {
    // Decides only whether the content is worth forwarding; per-package switches and the master
    // switch are applied later in onAppMessage.
    String packageName = sbn.getPackageName();
    Notification notification = sbn.getNotification();
    if (notification == null) {
      return false;
    }

    if (notification.extras == null) {
      return false;
    }

    if (TextUtils.isEmpty(packageName)) {
      Logger.logError("groot-noti", "packageName is null, return");
      return false;
    }

    String groupKey = notification.getGroup();

    // 打印收到的通知
    Logger.logInfo("groot-noti", "NotificationListenerService-->packageName=" + packageName
                    + " isOngoing=" + sbn.isOngoing()
                    + " tag=" + sbn.getTag()
                    + " flags=" + notification.flags
                    + " category=" + notification.category
                    + " when=" + notification.when
                    + " priority=" + notification.priority
                    + " actions=" + Arrays.toString(notification.actions)
                    + " group=" + notification.getGroup()
                    + " SortKey=" + notification.getSortKey()
                    + " sbn=[" + sbn.toString() + " ]"
    );

    // Ongoing notifications are dropped for every package except the two messaging packages below,
    // and those are kept only when they pass their own priority and flag tests.
    if (sbn.isOngoing()) {// 常驻通知
      if ("com.tencent.mobileqq".equalsIgnoreCase(packageName)) {
        // Ongoing notifications from this package need priority 1 or higher; default (0) and lower
        // are dropped.
        if (sbn.getNotification().priority < 1) {
          Logger.logError("groot-noti", "packageName:" + packageName
                  + " priority < 1, return");
          return false;
        }

        if (notification.flags == 0x6a) {
          Logger.logError("groot-noti", "packageName:" + packageName
                  + " flags=" + notification.flags + ", return");
          return false;
        }

      } else if ("com.tencent.mm".equalsIgnoreCase(packageName)) {
        if (notification.flags == 2 || notification.flags == 98) {
          Logger.logError("groot-noti", "packageName:" + packageName
                  + " flags=" + notification.flags + ", return");
          return false;
        }
      } else {
        // The app id is resolved here only to decide whether to log; the notification is dropped
        // either way.
        String appId = NotificationUtil.mapPackageToAppId(packageName, groupKey);
        if (!TextUtils.isEmpty(appId)) {
          Logger.logError("groot-noti", "packageName:" + packageName + " isOngoing:true, return");
        }
        return false;
      }
    }

    // For these two packages a notification without a tag is dropped whether or not it is ongoing.
    if (packageName.equalsIgnoreCase("jp.naver.line.android") ||
            packageName.equalsIgnoreCase("com.whatsapp")) {
      if (sbn.getTag() == null) {
        Logger.logError("groot-noti", "packageName:" + packageName
                + " sbn.getTag() == null, return");
        return false;
      }
    }

    if ("com.ss.android.lark".equalsIgnoreCase(packageName) &&  // 飞书
            notification.flags == 528) {
      Logger.logError("groot-noti", "packageName:" + packageName
              + " flags=" + notification.flags + ", return");
      return false;
    }

    // Anything not caught by the rules above is accepted, including notifications whose title,
    // text and subText are all empty.
    return true;
  }

  /**
   * Turns permission names into localized labels joined by "、"; permissions with no branch here,
   * such as READ_PHONE_NUMBERS, add nothing.
   */
  public String getNeedPermissionNames(Context context, List<String> needPermissions) {
    StringBuilder sb = new StringBuilder();
    for (String permission : needPermissions) {
      Logger.logInfo("groot-noti", "AppNotificationManager.getNeedPermissions permission:" + permission);
      if (permission.equalsIgnoreCase(Manifest.permission.READ_PHONE_STATE)) {
        sb.append("、").append(context.getString(R.string.permission_read_phone_state));
      }

      if (permission.equalsIgnoreCase(Manifest.permission.CALL_PHONE)) {
        sb.append("、").append(context.getString(R.string.permission_call_phone));

      }
      if (permission.equalsIgnoreCase(Manifest.permission.READ_CALL_LOG)) {
        sb.append("、").append(context.getString(R.string.permission_read_call_log));
      }
      if (permission.equalsIgnoreCase(Manifest.permission.ANSWER_PHONE_CALLS)) {
        sb.append("、").append(context.getString(R.string.permission_answer_phone_calls));
      }
      if (permission.equalsIgnoreCase(Manifest.permission.RECEIVE_SMS)) {
        sb.append("、").append(context.getString(R.string.permission_receive_sms));
      }
      if (permission.equalsIgnoreCase(Manifest.permission.READ_SMS)) {
        sb.append("、").append(context.getString(R.string.permission_read_sms));
      }
      if (permission.equalsIgnoreCase(Manifest.permission.READ_CONTACTS)) {
        sb.append("、").append(context.getString(R.string.permission_read_contacts));
      }
    }

    if (sb.length() > 0) {
      // Every label is prefixed with the separator, so substring(1) removes the leading one;
      // [READ_SMS, READ_CONTACTS] yields "<sms label>、<contacts label>".
      String permissionStr = sb.toString().substring(1);
      Logger.logInfo("groot-noti", "needPermissions:" + permissionStr);
      return permissionStr;
    }
    return "";
  }

  /**
   * 获取通知配置
   */
  public NotificationSetting getNotificationSetting() {
    // Returns the live object, so any change a caller makes also changes what the manager checks.
    return notificationSetting;
  }

  /**
   * 请求通知设置信息
   *
   * @param callback 是否成功请求配置信息回调
   */
  public void fetchNotificationSetting(final AsyncCallback<NotificationSetting, Error> callback) {
    // On success the master flag and list are overwritten in place and persisted, and the callback
    // receives the server's object, not the local one.
    DeviceModuleApi.getNotificationSettingRemote(new AsyncCallback<RestResult<NotificationSetting>, Error>() {

      @Override
      public void onFailure(Error error) {
        Logger.logInfo("groot-noti", "AppNotificationManager.getNotificationSetting onFailure:" + error);
        if (null != callback) {
          callback.sendFailureMessage(error);
        }
      }

      @Override
      public void onSuccess(RestResult<NotificationSetting> result) {
        Logger.logInfo("groot-noti", "AppNotificationManager.getNotificationSetting onSuccess:"
                + GSON.toJson(result));
        if (null != result) {
          notificationSetting.setNotificationEnable(result.getResult().isNotificationEnable());
          // The list is replaced by the server's list as it comes; a null list makes every per-key
          // check report disabled.
          notificationSetting.setList(result.getResult().getList());
          SharedPrefsDevice.setNotificationSetting(GSON.toJson(notificationSetting));
        }
        if (null != callback) {
          callback.sendSuccessMessage(result.getResult());
        }
      }
    });
  }

  /**
   * Three tiers: below API 28 four permissions; API 28 and 29 add ANSWER_PHONE_CALLS for five;
   * above 29 also add READ_PHONE_NUMBERS for six.
   */
  public String[] getPhonePermissions() {
    String[] needPermissions;
    int sdk = Build.VERSION.SDK_INT;
    if (sdk >= Build.VERSION_CODES.P) {
      if (sdk > 29) {
        needPermissions = new String[] {Manifest.permission.READ_PHONE_STATE,
                Manifest.permission.READ_PHONE_NUMBERS,
                Manifest.permission.CALL_PHONE,
                Manifest.permission.READ_CALL_LOG,
                Manifest.permission.ANSWER_PHONE_CALLS,
                Manifest.permission.READ_CONTACTS};
      } else {
        needPermissions = new String[] {Manifest.permission.READ_PHONE_STATE,
                Manifest.permission.CALL_PHONE,
                Manifest.permission.READ_CALL_LOG,
                Manifest.permission.ANSWER_PHONE_CALLS,
                Manifest.permission.READ_CONTACTS};
      }
    } else {
      needPermissions = new String[] {Manifest.permission.READ_PHONE_STATE,
              Manifest.permission.CALL_PHONE,
              Manifest.permission.READ_CALL_LOG,
              Manifest.permission.READ_CONTACTS};
    }

    return needPermissions;
  }

  public String[] getSmsPermissions() {
    return new String[] {Manifest.permission.RECEIVE_SMS,
            Manifest.permission.READ_SMS,
            Manifest.permission.READ_CONTACTS};
  }

  /**
   * 推送白名单中packageName是否开启
   *
   * @return 开启则返回true，否则返回false
   */
  public boolean isPackageEnabled(final String packageName) {

    // Used for package names, push group keys and the screen option entry; a missing key, null
    // setting, null list or empty value all read as off.
    if (TextUtils.isEmpty(packageName)) {
      return false;
    }

    if (notificationSetting == null) {
      return false;
    }

    if (notificationSetting.getList() == null) {
      return false;
    }

    String isOpenValue = notificationSetting.getList().get(packageName);
    if (TextUtils.isEmpty(isOpenValue)) {
      return false;
    }
    return NotificationUtil.parseIsOpen(isOpenValue);
  }

  @SuppressWarnings("checkstyle:BooleanExpressionComplexity")
  public final boolean isNetworkSms(boolean isSMS, String packageName, String groupKey) {

    // Each pattern needs isSMS plus a package match, and either a system check or an exact group
    // key; packageName must be non-null since it is dereferenced here.
    if (packageName.equalsIgnoreCase("com.android.mms") &&
            isSMS &&
            SystemUtil.isMiui()) {
      Logger.logInfo("groot-noti", "AppNotificationManager.onAppMessage message is MIUI network sms");
      return true;
    }

    if (packageName.equalsIgnoreCase("com.android.mms.service") &&
            isSMS &&
            TextUtils.equals("verification_group_key", groupKey)) {
      Logger.logInfo("groot-noti", "AppNotificationManager.onAppMessage message is VIVO network sms");
      return true;
    }

    if (packageName.equalsIgnoreCase("com.android.mms") &&
            isSMS &&
            TextUtils.equals("group_key_mms", groupKey)) {
      Logger.logInfo("groot-noti", "AppNotificationManager.onAppMessage message is HUAWEI network sms");
      return true;
    }

    return false;
  }

  /**
   * 判断推送主开关是否开启
   *
   * @return 主开关是否开启
   */
  public boolean isNotificationEnable() {
    // Both the stored flag and live listener access are required, so revoking listener access
    // disables all forwarding even while the flag is on.
    if (null == notificationSetting) {
      return false;
    }
    return notificationSetting.isNotificationEnable() && isNotificationListenerEnabled();
  }

  /**
   * 推送通知使能判断
   *
   * @return 只有在存在通知监听器权限的时候返回为true
   */
  public boolean isNotificationListenerEnabled() {
    Context context = AppRuntime.application;
    // Reads the system's current list of enabled listener packages, so the check reflects a
    // revocation right away.
    Set<String> set = NotificationManagerCompat.getEnabledListenerPackages(context);
    return set.contains(context.getPackageName());
  }

  public boolean isPhoneEnabled() {

    if (null == notificationSetting || null == notificationSetting.getList()) {
      return false;
    }
    // Needs both a parsed-open "system.phone" entry and every phone permission; a missing entry
    // reads as off.
    String isOpen = notificationSetting.getList().get("system.phone");
    Logger.logInfo("groot-noti", "AppNotificationManager.isPhoneEnable:" + isOpen);
    if (TextUtils.isEmpty(isOpen)) {
      return false;
    }
    return NotificationUtil.parseIsOpen(isOpen) && hasPhonePermissions(AppRuntime.application);
  }

  /**
   * True means drop the message: option off gives false and the message is forwarded; option on
   * with the screen on gives true; option on with the screen off gives false.
   */
  public final boolean isScreenNotifiable() {
    boolean screenState = isScreenInteractive();
    boolean isScreenEnable = isPackageEnabled("ralvalia.power");
    Logger.logInfo("groot-noti", "AppNotificationManager.isScreenEnable mIsScreenOff:" + (isScreenEnable)
            + " CurrentScreenState:" + screenState);
    return isScreenEnable && screenState;
  }

  public boolean isScreenInteractive() {
    PowerManager powerManager = (PowerManager) AppRuntime.application.getSystemService(Context.POWER_SERVICE);
    // isInteractive is true while the device is awake for user interaction, which is what turns on
    // the drop above.
    return powerManager.isInteractive();
  }

  public boolean isSmsEnabled() {

    if (null == notificationSetting || null == notificationSetting.getList()) {
      return false;
    }
    // Mirrors isPhoneEnabled with the "system.sms" entry and the SMS permission set.
    String isOpen = notificationSetting.getList().get("system.sms");
    Logger.logInfo("groot-noti", "AppNotificationManager.isSmsEnable:" + isOpen);
    if (TextUtils.isEmpty(isOpen)) {
      return false;
    }
    return NotificationUtil.parseIsOpen(isOpen) && hasSmsPermissions(AppRuntime.application);
  }

  /**
   * Synchronized on this instance, the same monitor onSms holds.
   */
  public final synchronized boolean isWhiteListed(String packageName, String groupKey) {

    boolean isWhitePackage = false;

    // 小米推送使用groupKey判断是否在白名单中
    if (packageName.equalsIgnoreCase("com.xiaomi.xmsf")) {
      if (!TextUtils.isEmpty(groupKey)) {
        isWhitePackage = isPackageEnabled(groupKey);
      }
    }


    Logger.logInfo("groot-noti", "AppNotificationManager.isWhiteList  packageName:" + packageName
            + " groupKey:" + groupKey
            + " isWhiteList:" + isWhitePackage);
    return isWhitePackage;
  }
}
