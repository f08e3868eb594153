/*
 * Runs as a sticky, bindable background service that keeps a paired device connected and mirrors
 * its state in a persistent notification. init registers app-exit, auth, global-status,
 * device-command and connection-state listeners plus a network watcher, and onDestroy unregisters
 * most of them and quits the worker looper. Connection checks are serialized on one worker-thread
 * Handler: sendConnectMessage queues MSG_CHECK_CONNECT_STATUS, checkConnectStatus decides whether
 * a connect is needed, and startConnect gates on Bluetooth, login and permission before calling
 * connect. Status callbacks rewrite the notification through updateNotificationBarStatus, and
 * while a watch is connected musicObserver pushes playback info to it. Remote-camera commands
 * either open the camera screen or post a tap-to-open notification.
 */
package com.ralvalia.groot.core;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.net.Network;
import android.os.Binder;
import android.os.Build;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.text.TextUtils;

import androidx.lifecycle.Observer;

import com.ralvalia.groot.R;
import com.ralvalia.groot.ShellActivity;
import com.ralvalia.groot.base.ui.abs.BaseService;
import com.ralvalia.groot.base.ui.notification.NotificationWrapper;
import com.ralvalia.groot.base.ui.utils.NotificationHelper;
import com.ralvalia.groot.camera.CameraForPhotoActivity;
import com.ralvalia.groot.global.AppRuntime;
import com.ralvalia.groot.global.device.Device;
import com.ralvalia.groot.global.device.DeviceCmd;
import com.ralvalia.groot.global.device.listener.OnDeviceCommandListener;
import com.ralvalia.groot.global.model.GlobalSharedPrefs;
import com.ralvalia.groot.global.model.entity.BindEntry;
import com.ralvalia.groot.global.model.entity.FirmwareUpdateInfo;
import com.ralvalia.groot.global.permission.PermissionChecker;
import com.ralvalia.groot.global.service.ModuleManager;
import com.ralvalia.groot.global.service.listener.OnAppExitListener;
import com.ralvalia.groot.global.service.listener.OnAuthListener;
import com.ralvalia.groot.global.service.listener.OnGlobalStatusListener;
import com.ralvalia.groot.global.service.module.DeviceService;
import com.ralvalia.groot.global.service.module.UserService;
import com.ralvalia.groot.lib.common.asynccallback.AsyncCallback;
import com.ralvalia.groot.lib.common.error.Error;
import com.ralvalia.groot.lib.common.handler.GlobalHandler;
import com.ralvalia.groot.lib.common.thread.MessageHandlerThread;
import com.ralvalia.groot.lib.common.util.BleUtil;
import com.ralvalia.groot.lib.common.util.LocaleUtil;
import com.ralvalia.groot.lib.common.util.NetworkUtil;
import com.ralvalia.groot.lib.component.json.GSON;
import com.ralvalia.groot.lib.log.Logger;
import com.ralvalia.music_control.model.MusicInfo;

import app.musiccontrol.MusicControlHelper;

public class CoreService extends BaseService {

    /**
     * Set only below Android N, where a broadcast receiver replaces the default-network callback;
     * onDestroy unregisters it only when it is non-null.
     */
    private NetworkReceiver networkReceiver;
    /**
     * Set only on Android N and above; a non-null value marks that the callback was registered and
     * must be unregistered in onDestroy.
     */
    private ConnectivityManager.NetworkCallback networkCallback;
    /**
     * Created lazily by updateNotificationBarStatus and reset to null by removeNotification, so
     * the next status update builds a fresh wrapper.
     */
    private NotificationWrapper notification;
    /**
     * Bound to the worker thread's looper, so every connect check runs off the main thread; it
     * stays null until init, which is why senders and removers check it first.
     */
    private Handler handler;

    /**
     * Message code for a connect check; senders remove queued copies first, so at most one check
     * is normally pending.
     */
    private static final int MSG_CHECK_CONNECT_STATUS = 100;

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        Logger.logInfo(logTag, "onStartCommand");
        // The start intent is ignored; START_STICKY asks the system to recreate the service after
        // it is killed.
        return START_STICKY;
    }

    @Override
    public void onDestroy() {
        Logger.logInfo(logTag, "onDestroy");
        super.onDestroy();
        if (deviceService != null) {
            deviceService.removeGlobalStatusListener(globalStatusListener);
            deviceService.removeCommandListener(deviceCommandListener);
            // Observers added with observeForever are never removed automatically, so the LiveData
            // would keep this service referenced without this call.
            deviceService.getConnectionState().removeObserver(connectionObserver);
        }
        // Removed unconditionally, since it may or may not have been added by onConnected;
        // removing an observer that is not registered does nothing.
        MusicControlHelper.getInstance().livePlayInfo().removeObserver(musicObserver);
        if (networkCallback != null) {
            ((ConnectivityManager) getSystemService(CONNECTIVITY_SERVICE)).unregisterNetworkCallback(networkCallback);
        }
        if (userService != null) {
            userService.removeAuthListener(authListener);
        }
        if (networkReceiver != null) {
            unregisterReceiver(networkReceiver);
        }
        removeNotification();
        if (handler != null) {
            // Quitting the looper ends the worker thread, and any pending connect check is
            // discarded with it.
            handler.getLooper().quit();
        }
    }

    /**
     * The emitted value is ignored; the notification text is rebuilt from the current isConnected
     * and isConnecting queries on every change.
     */
    private final Observer<Boolean> connectionObserver = new Observer<Boolean>() {
        @Override
        public void onChanged(Boolean aBoolean) {
            refreshNotification();
        }
    };

    @Override
    public void onLanguageChanged() {
        super.onLanguageChanged();
        // Channels are created again so their user-visible names follow the new language, then the
        // status text is redrawn with the new strings.
        NotificationHelper.createNotificationChannels(context);
        refreshNotification();
    }

    @Override
    public void onCreate() {
        super.onCreate();
        Logger.logInfo(logTag, "onCreate");

        init();
    }

    private void init() {
        // On app exit the notification is taken down and the service stops itself; this listener
        // is not removed in onDestroy.
        ModuleManager.getInstance().addExitListener(new OnAppExitListener() {
            @Override
            public void onAppExit() {
                Logger.logInfo(logTag, "onAppExit");
                removeNotification();
                stopSelf();
            }
        });

        NotificationHelper.createNotificationChannels(context);

        // Dedicated thread for connect checks so Bluetooth and service queries in
        // checkConnectStatus never block the main thread.
        MessageHandlerThread workerThread = new MessageHandlerThread("CoreService-worker");
        workerThread.start();
        handler = new Handler(workerThread.getLooper()) {
            @Override
            public void handleMessage(Message msg) {
                super.handleMessage(msg);
                switch (msg.what) {
                    case MSG_CHECK_CONNECT_STATUS:
                        // Dropping queued duplicates means a burst of requests results in a single
                        // checkConnectStatus run.
                        handler.removeMessages(MSG_CHECK_CONNECT_STATUS);
                        checkConnectStatus();
                        break;
                    // It only clears other queued copies of itself and triggers no work.
                    case MSG_DISCONNETING_STATUS:
                        handler.removeMessages(MSG_DISCONNETING_STATUS);
                        break;
                }
            }
        };

        if (userService != null) {
            userService.addAuthListener(authListener);
        }

        // When started on boot the notification is shown at once, with an empty status.
        if (AppRuntime.startedOnBoot) {
            updateNotificationBarStatus("");
        }
        if (deviceService != null) {
            // onCreate runs on the main thread, which observeForever requires.
            deviceService.getConnectionState().observeForever(connectionObserver);
            deviceService.addGlobalStatusListener(globalStatusListener);
            // When isDeviceEmpty() is true, the device list is fetched first. The notification and the
            // connect check follow only if isDeviceEmpty() has turned false by the time the fetch
            // succeeds.
            if (deviceService.isDeviceEmpty()) {
                Logger.logInfo(logTag, "init isDeviceEmpty and fore refreshDeviceList");
                fetchDeviceList(new AsyncCallback<Void, Error>() {
                    @Override
                    public void onSuccess(Void aVoid) {
                        Logger.logInfo(logTag, "init refreshDeviceList onSuccess");
                        if (!deviceService.isDeviceEmpty()) {
                            refreshNotification();
                            // The constant MSG_DISCONNETING_STATUS has value 2 and is passed here
                            // as the delay, so the forced check runs 2 s later (2 * 1000L = 2000
                            // ms).
                            sendConnectMessage(true, MSG_DISCONNETING_STATUS);
                        }
                    }

                    @Override
                    public void onFailure(Error err) {
                        Logger.logError(logTag, "init refreshDeviceList onFailure：" + err);
                    }
                });
            } else {
                Logger.logInfo(logTag, "init device is not empty");
                refreshNotification();
                sendConnectMessage(true, MSG_DISCONNETING_STATUS);
            }
            // Registered after the initial connect scheduling; only remote-camera commands are
            // acted on.
            deviceService.addCommandListener(deviceCommandListener);
        }
        // Registered last, so a network event arriving at once already finds the handler and
        // listeners in place.
        registerNetworkListener();
    }

    private void registerNetworkListener() {
        //监听网络
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            ConnectivityManager connectivityManager =
                    (ConnectivityManager) getSystemService(CONNECTIVITY_SERVICE);
            // The callback is stored in networkCallback by the assignment inside the call, which
            // is what onDestroy later unregisters.
            connectivityManager.registerDefaultNetworkCallback(networkCallback = new ConnectivityManager.NetworkCallback() {
                @Override
                public void onAvailable(Network network) {
                    onNetworkChange();
                }

                @Override
                public void onLost(Network network) {
                    onNetworkChange();
                }

                @Override
                public void onUnavailable() {
                    onNetworkChange();
                }
            });
        } else {
            IntentFilter filter = new IntentFilter();
            // Legacy connectivity broadcast action for devices below Android N; every broadcast
            // funnels into onNetworkChange.
            filter.addAction("android.net.conn.CONNECTIVITY_CHANGE");
            networkReceiver = new NetworkReceiver();
            registerReceiver(networkReceiver, filter);
        }
    }

    /**
     * Only runs on Wi-Fi. The check is posted to the global worker handler, the DeviceService is
     * looked up from ModuleManager at run time, and both result callbacks are empty, so nothing
     * here reacts to the outcome.
     */
    public void checkFirmwareVersion() {
        Logger.logInfo(logTag, "checkFirmwareVersion");
        if (NetworkUtil.isWifi(this)) {
            GlobalHandler.getGlobalWorkerHandler().post(new Runnable() {
                @Override
                public void run() {
                    DeviceService deviceService = ModuleManager.getInstance().getDeviceService();
                    if (deviceService != null) {
                        deviceService.checkFirmwareUpdate(new AsyncCallback<FirmwareUpdateInfo, Error>() {
                            @Override
                            public void onSuccess(FirmwareUpdateInfo firmwareUpdateInfo) {

                            }

                            @Override
                            public void onFailure(Error error) {

                            }
                        });
                    }
                }
            });
        }
    }

    /**
     * true forces one check 5 s from now, replacing any pending one; false cancels the pending
     * check. Only a single message is queued, not a repeating timer.
     */
    public void connectTiming(boolean connectTiming) {
        Logger.logInfo(logTag, "connectTiming:" + connectTiming);

        int timingPeriodSecond = 5;
        if (connectTiming) {
            sendConnectMessage(true, timingPeriodSecond);
        } else {
            removeConnectMessage();
        }
    }

    /**
     * Besides being a message code, its value 2 is used in init as a delay in seconds.
     */
    private static final int MSG_DISCONNETING_STATUS = 2;

    /**
     * With force false an already pending check is left untouched and the call returns; with force
     * true it is replaced. Only the first vararg is read, in seconds: sendConnectMessage(false, 5)
     * with nothing pending queues a check for 5000 ms; no argument or a value of 0 or less sends
     * it immediately.
     */
    private void sendConnectMessage(boolean force, int... delaySeconds) {
        Logger.logInfo(logTag, "sendConnectMessage");
        if (handler != null) {
            if (force == false && handler.hasMessages(MSG_CHECK_CONNECT_STATUS)) {
                Logger.logInfo(logTag, "sendConnectMessage has MSG_CHECK_CONNECT_STATUS and return");
                return;
            }
            handler.removeMessages(MSG_CHECK_CONNECT_STATUS);
            if (delaySeconds.length > 0 && delaySeconds[0] > 0) {
                Logger.logInfo(logTag, "sendConnectMessage send MSG_CHECK_CONNECT_STATUS delay " + delaySeconds[0] + "s");
                // Multiplying by 1000L makes the product a long, so large second counts cannot
                // overflow int milliseconds.
                handler.sendEmptyMessageDelayed(MSG_CHECK_CONNECT_STATUS, delaySeconds[0] * 1000L);
            } else {
                Logger.logInfo(logTag, "sendConnectMessage send MSG_CHECK_CONNECT_STATUS now");
                handler.sendEmptyMessage(MSG_CHECK_CONNECT_STATUS);
            }
        }
    }

    private void removeConnectMessage() {
        Logger.logInfo(logTag, "removeConnectMessage");
        if (handler != null) {
            handler.removeMessages(MSG_CHECK_CONNECT_STATUS);
        }
    }

    /**
     * Runs on the worker thread. Nothing happens when already connected or when the device list is
     * empty; only a disconnected state with at least one device leads to startConnect. Both
     * services must be non-null.
     */
    private void checkConnectStatus() {
        Logger.logInfo(logTag, "checkConnectStatus");
        if (deviceService != null && userService != null) {
            if (deviceService.isConnected()) {
                Logger.logInfo(logTag, "checkConnectStatus device is connected");
            } else {
                if (deviceService.getDeviceList().isEmpty()) {
                    Logger.logError(logTag, "checkConnectStatus device is null");
                } else {
                    startConnect();
                }
            }
        } else {
            Logger.logError(logTag, "checkConnectStatus deviceService or userService is null");
        }
    }

    /**
     * Gates are checked in order: Bluetooth off returns with no retry, logged out returns with no
     * retry, missing permission schedules a retry in 5 s. A null userService does not block the
     * connect.
     */
    public void startConnect() {
        Logger.logInfo(logTag, "startConnect SDK_INT=" + Build.VERSION.SDK_INT);

        if (!BleUtil.isBleEnabled()) {
            Logger.logError(logTag, "startConnect ble is closed and return");
            return;
        }

        if (userService != null && !userService.isLoggedIn()) {
            Logger.logError(logTag, "startConnect is not login and return");
            return;
        }

        if (!PermissionChecker.hasPermission(context)) {
            Logger.logError(logTag, "startConnect has no permission and return");
            // Non-forced, so an earlier pending check is kept rather than pushed back by 5 s.
            sendConnectMessage(false, 5);
            return;
        }

        // The connection attempt goes through connect. Its result is only logged here; state
        // changes arrive through globalStatusListener.
        if (deviceService != null) {
            deviceService.connect(new AsyncCallback<Void, Error>() {
                @Override
                public void onSuccess(Void aVoid) {
                    Logger.logInfo(logTag, "startConnect connect onSuccess");
                }

                @Override
                public void onFailure(Error err) {
                    Logger.logError(logTag, "startConnect onFailure:" + err);
                }
            });
        }
    }

    /**
     * The constructor is private, so only this service creates the receiver, and only below
     * Android N.
     */
    public class NetworkReceiver extends BroadcastReceiver {
        private NetworkReceiver() {
        }

        @Override
        public void onReceive(Context context, Intent intent) {
            onNetworkChange();
        }
    }

    /**
     * Called from the network callback or the broadcast receiver. With a network and a logged-in
     * user it fetches notification settings and requests an immediate check unless one is already
     * pending; losing the network cancels the pending check.
     */
    private void onNetworkChange() {
        boolean networkAvailable = NetworkUtil.isNetworkAvailable(this);
        Logger.logInfo(logTag, "onNetworkChange available:" + networkAvailable);
        if (networkAvailable) {
            // A null userService counts as logged out here, unlike in startConnect.
            boolean loggedIn = userService != null && userService.isLoggedIn();
            if (loggedIn && deviceService != null) {
                    deviceService.fetchNotificationSetting();
                    sendConnectMessage(false);
            }
        } else {
            removeConnectMessage();
        }
    }

    @Override
    public IBinder onBind(Intent intent) {
        // A new binder is returned on each bind; getService hands out this instance so bound
        // clients can call public methods such as startConnect or connectTiming directly.
        return new MyBinder();
    }

    public class MyBinder extends Binder {
        public CoreService getService() {
            return CoreService.this;
        }
    }

    /**
     * Only logs the flag; binding state changes no behavior.
     */
    public void bindWithUi(boolean active) {
        Logger.logInfo(logTag, "bindWithUi:" + active);
    }

    /**
     * Drives the notification text from device status events and restarts or cancels connect
     * checks around them.
     */
    private final OnGlobalStatusListener globalStatusListener = new OnGlobalStatusListener() {
        @Override
        public void onConnecting() {
            Logger.logInfo(logTag, "OnGlobalStatusListener onConnecting");
            // A connecting event while Bluetooth is off is shown as disconnected, since no
            // connection can complete.
            if (BleUtil.isBleEnabled()) {
                updateNotificationBarStatus(getString(R.string.notification_connecting));
            } else {
                updateNotificationBarStatus(getString(R.string.notification_disconnected));
            }
        }

        @Override
        public void onConnected() {
            Logger.logInfo(logTag, "OnGlobalStatusListener onConnected");
            updateNotificationBarStatus(getString(R.string.notification_connected));
            // Non-forced, so a check that is already pending stays as scheduled.
            sendConnectMessage(false);
            if (deviceService != null) {
                deviceService.toggleNotificationListenerService();
                // Music info is observed only when isWatch() is true, and the observer is dropped
                // on disconnect, so pushes stop while the device is disconnected.
                if (deviceService.isWatch()) {
                    MusicControlHelper.getInstance().livePlayInfo().observeForever(musicObserver);
                }
            }
        }

        @Override
        public void onDisconnected() {
            Logger.logInfo(logTag, "OnGlobalStatusListener onDisconnected");
            updateNotificationBarStatus(getString(R.string.notification_disconnected));
            // Stopping observation here means the next onConnected can add the observer again.
            MusicControlHelper.getInstance().livePlayInfo().removeObserver(musicObserver);
        }

        @Override
        public void onUnbind() {
            Logger.logInfo(logTag, "OnGlobalStatusListener onUnbind");
            // Only the notification is removed; pending connect checks are not cancelled here.
            removeNotification();
        }

        @Override
        public void onBleClose() {
            Logger.logInfo(logTag, "OnGlobalStatusListener onBleClose");
            // The status text changes only when isDeviceEmpty() is false. Pending checks are cancelled
            // either way.
            if (deviceService != null && !deviceService.isDeviceEmpty()) {
                updateNotificationBarStatus(getString(R.string.notification_disconnected));
            }
            removeConnectMessage();
        }

        @Override
        public void onBleOpen() {
            Logger.logInfo(logTag, "OnGlobalStatusListener onBleOpen");
        }

        @Override
        public void onFailure() {
            Logger.logInfo(logTag, "OnGlobalStatusListener onFailure");
            // Retries in 5 s unless a check is already pending.
            sendConnectMessage(false, 5);
        }

        @Override
        public void onEmpty() {
            Logger.logInfo(logTag, "OnGlobalStatusListener onEmpty");
            // No devices left: the notification goes away and no further checks run until another
            // event schedules one.
            removeNotification();
            removeConnectMessage();
        }
    };

    /**
     * Only REMOTE_CAMERA is handled; other commands are ignored, and the supplied callback is
     * never invoked.
     */
    private final OnDeviceCommandListener deviceCommandListener = new OnDeviceCommandListener() {
        @Override
        public void onReceive(DeviceCmd cmd, Object value, AsyncCallback<?, Error> callback) {
            if (DeviceCmd.REMOTE_CAMERA == cmd) {
                Logger.logInfo(logTag, "cmd: REMOTE_CAMERA");
                // Starting an activity and posting a notification are done from the global UI
                // handler.
                GlobalHandler.getGlobalUiHandler().post(new Runnable() {
                    @Override
                    public void run() {
                        Intent intent = new Intent(context.getApplicationContext(), CameraForPhotoActivity.class);
                        // While the app is in the foreground the camera opens directly. NEW_TASK is
                        // needed because the activity is started from a Service context. Otherwise
                        // a notification is posted that opens the camera when tapped.
                        if (AppRuntime.isForeground) {
                            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_EXCLUDE_FROM_RECENTS);
                            startActivity(intent);
                        } else {
                            // Built with 3 where the status notification uses 1, and its intent
                            // opens the camera screen when tapped.
                            NotificationWrapper notification = new NotificationWrapper(3, intent);
                            String formatName;
                            if (deviceService != null && !deviceService.isDeviceEmpty()) {
                                // Same title rule as the status notification, without the stored
                                // product-name lookup.
                                formatName = getString(R.string.notification_title) + (deviceService.isWatch() ? getString(R.string.device_type_watch) : getString(R.string.device_type_band));
                            } else {
                                formatName = getString(R.string.heyplus_name);
                            }
                            String notificationTitle = formatName;
                            String notificationContent = getString(R.string.device_photograph_return);
                            notification.showNotification(context, notificationTitle, notificationContent);
                        }
                    }
                });
            }
        }
    };

    /**
     * Only the first entry is forwarded. A null or empty array is sent as STOPPED with all other
     * fields left at their defaults.
     */
    private final Observer<MusicInfo[]> musicObserver = new Observer<MusicInfo[]>() {
        @Override
        public void onChanged(MusicInfo[] musicInfos) {
            com.ralvalia.groot.global.device.model.MusicInfo info = new com.ralvalia.groot.global.device.model.MusicInfo();
            if (musicInfos != null && musicInfos.length > 0) {
                MusicInfo firstInfo = musicInfos[0];
                Logger.logInfo(logTag, "pushMusic onChanged:" + GSON.toJson(firstInfo));
                info.setAlbum(firstInfo.getAlbum());
                info.setAppName(firstInfo.getAppName());
                info.setArtist(firstInfo.getArtist());
                info.setDuration(firstInfo.getDuration());
                info.setMaxVolume(firstInfo.getMaxVolume());
                info.setPkgName(firstInfo.getPkgName());
                // The state is mapped by enum constant name, so both MusicInfo.State enums must
                // share names or valueOf throws IllegalArgumentException.
                info.setState(com.ralvalia.groot.global.device.model.MusicInfo.State.valueOf(firstInfo.getState().name()));
                info.setPosition(firstInfo.getPosition());
                info.setTitle(firstInfo.getTitle());
                info.setVolume(firstInfo.getVolume());
            } else {
                info.setState(com.ralvalia.groot.global.device.model.MusicInfo.State.STOPPED);
            }
                // Pushes only while connected; disconnected updates are dropped, not queued.
                if (deviceService != null && deviceService.isConnected()){
                    if(!MusicControlHelper.getInstance().hasPermission()){
                        return;//连接成功但没有权限，也不推送
                    }
                    deviceService.pushMusicInfo(info, new AsyncCallback<Void, Error>() {
                        @Override
                        public void onSuccess(Void aVoid) {
                            Logger.logInfo(logTag, "pushMusic Success");
                        }

                        @Override
                        public void onFailure(Error err) {
                            Logger.logError(logTag, "pushMusic Fail:" + err);
                        }
                    });
                }
        }
    };

    /**
     * On login, a device list fetch is started if Bluetooth is off, and a check is forced
     * immediately; on logout, checks are cancelled and the notification removed.
     */
    private final OnAuthListener authListener = new OnAuthListener() {
        @Override
        public void onAuthSuccess() {
            Logger.logInfo(logTag, "onLogin");
            if (!BleUtil.isBleEnabled()) {
                Logger.logInfo(logTag, "onLogin bluetooth close and refreshDeviceList");
                fetchDeviceList(null);
            }
            // Forced, replacing any pending check; startConnect will still return early if
            // Bluetooth is off.
            sendConnectMessage(true);
        }

        @Override
        public void onAuthFailure() {
            Logger.logInfo(logTag, "onLogout");
            removeConnectMessage();
            removeNotification();
        }
    };

    private void fetchDeviceList(final AsyncCallback<Void, Error> callback) {
        Logger.logInfo(logTag, "fetchDeviceList from CoreService");
        if (deviceService != null) {
            // The fetch runs through refreshDeviceList. On success, settings are also synced when Bluetooth
            // is off and isDeviceEmpty() is false. The callback is optional.
            deviceService.refreshDeviceList(new AsyncCallback<Void, Error>() {
                @Override
                public void onSuccess(Void aVoid) {
                    // When Bluetooth is off and devices exist, connect is called with a null
                    // callback, so its result is not observed; the caller's callback is notified
                    // afterwards either way.
                    if (!BleUtil.isBleEnabled() && deviceService != null && !deviceService.isDeviceEmpty()) {
                        deviceService.connect(null);
                    }
                    if (callback != null) {
                        callback.sendSuccessMessage(null);
                    }
                }

                @Override
                public void onFailure(Error err) {
                    if (callback != null) {
                        callback.sendFailureMessage(err);
                    }
                }
            });
        }
    }

    /**
     * Title fallback: app name; when isDeviceEmpty() is false, the notification title plus watch or
     * band depending on isWatch(); then the stored product name for the locale, if it is
     * non-empty.
     */
    private void updateNotificationBarStatus(String status) {
        Logger.logInfo(logTag, "updateNotificationBarStatus status=" + status);
        // Example: Chinese locale, device present, stored product nameZh empty: title stays
        // notification_title plus the watch or band suffix; with a non-empty nameZh, that name
        // replaces it.
        String title = getString(R.string.heyplus_name);
        if (deviceService != null && !deviceService.isDeviceEmpty()) {
            title = getString(R.string.notification_title) + (deviceService.isWatch() ? getString(R.string.device_type_watch) : getString(R.string.device_type_band));
            Device device = deviceService.getDevice();
            if (device != null) {
                // Product details are stored as JSON per product id and parsed here on every
                // status update.
                BindEntry.Product product = GSON.fromJson(GlobalSharedPrefs.getProductDetail(device.getPid()), BindEntry.Product.class);
                if (product != null) {
                    // Nested choice: Chinese locale uses nameZh, otherwise nameEn, each falling
                    // back to the computed title when empty.
                    title = LocaleUtil.isChinese() ? !TextUtils.isEmpty(product.getNameZh()) ? product.getNameZh() : title : !TextUtils.isEmpty(product.getNameEn()) ? product.getNameEn() : title;
                }
            }
        }
        if (notification == null) {
            // The wrapper's intent opens ShellActivity; the same wrapper is reused for every later
            // status update until removed.
            notification = new NotificationWrapper(1, new Intent(context, ShellActivity.class));
        }
        notification.showNotification(context, title, status);
    }

    /**
     * Makes no change while isDeviceEmpty() is true. Status precedence is connected, then connecting,
     * then disconnected.
     */
    private void refreshNotification() {
        if (deviceService != null) {
            Logger.logInfo(logTag, "refreshNotification isDeviceEmpty=" + deviceService.isDeviceEmpty());
            if (deviceService.isDeviceEmpty()) {
                return;
            }
            updateNotificationBarStatus(isDeviceConnected()
                    ? getString(R.string.notification_connected)
                    : deviceService.isConnecting()
                    ? getString(R.string.notification_connecting)
                    : getString(R.string.notification_disconnected));
        }
    }

    /**
     * False when deviceService is null, so refreshNotification falls through to its other status
     * texts.
     */
    private boolean isDeviceConnected() {
        return deviceService != null && deviceService.isConnected();
    }

    private void removeNotification() {
        Logger.logInfo(logTag, "removeNotification");
        if (notification != null) {
            notification.removeNotification(context);
            // Clearing the reference makes the next updateNotificationBarStatus create and show a
            // new notification.
            notification = null;
        }
    }
}
