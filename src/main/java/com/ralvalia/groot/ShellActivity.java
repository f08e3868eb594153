/*
 * Hosts the app's main screen: a bottom RadioGroup of four tabs whose checked id drives
 * switchFragment, which creates each module's fragment through ARouter on first use, adds it to
 * one container and hides the rest. onCreate stops at a privacy-consent dialog until this
 * version's terms are accepted. initView fetches the user and device services and picks the
 * starting tab from the intent; initData then uses those services to register auth, status and
 * command listeners, start and bind CoreService, check login and request one location. The static
 * AppRuntime.recreateToSwitchTab carries the open tab across recreate(), and logout or unbind
 * events come back as intents to this same activity, handled in onNewIntent.
 */
package com.ralvalia.groot;

import android.annotation.SuppressLint;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.net.Uri;
import android.os.Bundle;
import android.os.IBinder;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.widget.RadioButton;
import android.widget.RadioGroup;

import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.alibaba.android.arouter.facade.annotation.Route;
import com.alibaba.android.arouter.launcher.ARouter;
import com.ralvalia.groot.base.ui.abs.ActivityCallback;
import com.ralvalia.groot.base.ui.abs.BaseCommonActivity;
import com.ralvalia.groot.base.ui.abs.BaseFragment;
import com.ralvalia.groot.base.ui.apk.SplashManager;
import com.ralvalia.groot.base.ui.dialog.ConfirmDialog;
import com.ralvalia.groot.base.ui.dialog.PersonalPrivacyProtectionDialog;
import com.ralvalia.groot.base.ui.theme.ThemeHelper;
import com.ralvalia.groot.base.ui.utils.ViewUtils;
import com.ralvalia.groot.core.CoreService;
import com.ralvalia.groot.global.AppRuntime;
import com.ralvalia.groot.global.device.DeviceCmd;
import com.ralvalia.groot.global.device.listener.OnDeviceCommandListener;
import com.ralvalia.groot.global.listener.OnMainPullStateListener;
import com.ralvalia.groot.global.model.GlobalSharedPrefs;
import com.ralvalia.groot.global.model.entity.DeviceRunState;
import com.ralvalia.groot.global.model.entity.PhoneLocation;
import com.ralvalia.groot.global.model.entity.PushMessage;
import com.ralvalia.groot.global.permission.PermissionChecker;
import com.ralvalia.groot.global.service.ModuleManager;
import com.ralvalia.groot.global.service.listener.OnAuthListener;
import com.ralvalia.groot.global.service.listener.OnGlobalStatusListener;
import com.ralvalia.groot.lib.common.asynccallback.AsyncCallback;
import com.ralvalia.groot.lib.common.error.Error;
import com.ralvalia.groot.lib.common.handler.GlobalHandler;
import com.ralvalia.groot.lib.common.thread.ThreadPool;
import com.ralvalia.groot.lib.common.util.LocationUtil;
import com.ralvalia.groot.lib.common.util.SystemUtil;
import com.ralvalia.groot.lib.log.Logger;
import com.ralvalia.mutimap.location.LocationServices;
import com.ralvalia.mutimap.location.comm.ILocation;
import com.ralvalia.mutimap.location.comm.IOnLocationChange;
import com.ralvalia.mutimap.utils.MapUtils;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.List;

/**
 * 主界面容器—底部tab切换各模块fragment
 */
@Route(path = "/app/shell")
public class ShellActivity extends BaseCommonActivity{
    private RadioGroup tabGroup;
    private RadioButton mainTab;
    private RadioButton sportTab;
    private RadioButton deviceTab;
    private RadioButton userTab;
    /**
     * Closed and reset to null by commandListener on GPS-status, sport-stop and local-data
     * commands, so each of those commands leaves no dialog showing.
     */
    private ConfirmDialog gpsDialog = null;
    //fragment
    private List<BaseFragment> fragments;
    /**
     * Each tab's fragment is built once, on the first selection of its tab, and kept for the
     * activity's life; null means not built yet or the route returned nothing.
     */
    private BaseFragment mainFragment;

    private BaseFragment sportFragment;
    private BaseFragment deviceFragment;
    private BaseFragment userFragment;

    /**
     * Holds the checked RadioButton id, not a 0..3 index; it is saved under "tab" and mapped to an
     * index only in onChangedTheme.
     */
    private int currentTab;
    /**
     * Position in fragments of the fragment last shown; fragments follows creation order, so
     * opening the user tab first and then main gives user 0 and main 1.
     */
    private int selectedIndex;

    private FragmentManager fragmentManager;
    /**
     * Counts consecutive null location results; a real fix resets it to 0.
     */
    private int locationCount;
    /**
     * Set when the binding connects and cleared on disconnect; every use checks for null because
     * binding completes asynchronously.
     */
    private CoreService coreService;

    /**
     * When set, onResume answers it once with a PhoneLocation holding only the GPS on/off state,
     * then clears it so it fires at most once.
     */
    private AsyncCallback<PhoneLocation, Error> pendingLocationCallback;

    @Override
    public void onChangedTheme() {
        Logger.logInfo(logTag, "ShellActivity.onChangedTheme");
        // Saves the current tab as 0..3 in AppRuntime.recreateToSwitchTab before recreate(); after
        // recreation handleFragmentIntent reads it back to reopen the same tab. Unknown ids fall
        // back to 0.
        switch (currentTab) {
            case R.id.rb_main:
            default:
                AppRuntime.recreateToSwitchTab = 0;
                break;
            case R.id.rb_sport:
                AppRuntime.recreateToSwitchTab = 1;
                break;
            case R.id.rb_device:
                AppRuntime.recreateToSwitchTab = 2;
                break;
            case R.id.rb_user:
                AppRuntime.recreateToSwitchTab = 3;
                break;
        }
        Logger.logInfo(logTag, "ShellActivity.onChangedTheme before recreate "
                + "RECREATE_TO_SWITCH_TAB:" + AppRuntime.recreateToSwitchTab);
        // recreate() destroys this instance, so onDestroy removes the listeners and unbinds the
        // service before the new instance registers them again.
        ShellActivity.this.recreate();
    }

    @Override
    public void onLanguageChanged() {
        Logger.logInfo(logTag, "ShellActivity.onLanguageChanged");
    }


    @Override
    public void onCreate(Bundle savedInstanceState) {
        getDelegate();
        AppRuntime.finishActivities();
        super.onCreate(savedInstanceState);
        // Nothing starts before the user has agreed to this version's privacy terms.
        if (!GlobalSharedPrefs.isAgreePersonalPrivacy(SystemUtil.getVersionCode(this))) {
            // The early return skips setContentView and every later setup step; the dialog decides
            // whether the activity finishes or is recreated.
            showPrivacyConsent();
            return;
        }
        setContentView(R.layout.activity_shell);
        ThreadPool.get().submit(new Runnable() {
            @Override
            public void run() {
                try {
                    DisplayMetrics displayMetrics = getResources().getDisplayMetrics();
                    // Taking the smaller axis makes the value independent of orientation: a 1080 x
                    // 2340 screen gives 1080 either way.
                    int smallestWidth = Math.min(displayMetrics.widthPixels, displayMetrics.heightPixels);
                    // Floating division by 160.0 keeps the fraction: 1080 px at 480 dpi gives 1080
                    // / 3.0 = 360 dp, while integer division would truncate a density such as 440
                    // / 160 to 2. Any exception is swallowed, so AppRuntime.displayInfo is simply
                    // left unchanged.
                    AppRuntime.displayInfo = "dpi=" + displayMetrics.densityDpi + "   smallest_width_pixels=" + smallestWidth + "   real_smallestWidth=" + smallestWidth / (displayMetrics.densityDpi / 160.0) + "dp";
                } catch (Exception ignored) {
                }
            }
        });
    }

    /**
     * Cancel finishes the activity; confirm runs the application's post-consent setup and calls
     * recreate(), so onCreate runs the consent check again from the start.
     */
    private void showPrivacyConsent() {
        PersonalPrivacyProtectionDialog dialog = new PersonalPrivacyProtectionDialog();
        dialog.setListener(new PersonalPrivacyProtectionDialog.OnConfirmListener() {
            @Override
            public void onCancel() {
                finish();
            }

            @Override
            public void onConfirm() {
                GrootApplication.initAfterConsent(getApplication());
                recreate();
            }
        });
        dialog.show(getSupportFragmentManager(), null);
    }

    /*注册授权监听*/
    private void registerAuthListener() {
        // With no user module there is nothing to listen to, so no auth listener is added.
        if (userService != null) {
            userService.addAuthListener(authListener);
        }
    }

    @Override
    public void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // Requires the extra to be present and true; a missing key reads as false.
        if (intent.hasExtra("key_logout") && intent.getBooleanExtra("key_logout", false)) {
            Logger.logInfo(logTag, "ShellActivity.onNewIntent from logout");
            navigateToLogin();
            return;
        }
        if (intent.hasExtra("key_unbind") && intent.getBooleanExtra("key_unbind", false)) {
            Logger.logInfo(logTag, "ShellActivity.onNewIntent from unbind");
            return;
        }

        Bundle extras = intent.getExtras();
        if (extras != null) {
            if (extras.containsKey("key_fragment")) {
                handleFragmentIntent(intent);
            }
            if (extras.containsKey("key_guide")) {
                boolean showGuide = extras.getBoolean("key_guide", false);
                // The flag is set before navigating, so the guide opens at most once even if the
                // extra arrives again.
                if (showGuide && !GlobalSharedPrefs.isOperationShow()) {
                    GlobalSharedPrefs.setOperationShow(true);
                    ShellActivity.this.gotoActivity("/device/guide");
                }
            }
        }
        handleExitExtra(intent);
        handlePushExtra(intent);
    }

    @Override
    public void onRestoreInstanceState(Bundle savedInstanceState) {
        //恢复fragment状态
        super.onRestoreInstanceState(savedInstanceState);
        // Checking the saved id fires the group's listener, which calls switchFragment for that
        // tab when it differs from the checked one; a missing key falls back to the main tab.
        tabGroup.check(savedInstanceState.getInt("tab", R.id.rb_main));
    }

    @Override
    public void onResume() {
        super.onResume();
        // The splash screen is fetched on every resume, not only on the first.
        SplashManager.fetchSplashScreenFromServer(AppRuntime.application);
        if (pendingLocationCallback != null) {
            PhoneLocation phoneLocation = new PhoneLocation();
            phoneLocation.setGpsOpen(LocationUtil.isGpsEnable(AppRuntime.application));
            pendingLocationCallback.onSuccess(phoneLocation);
            pendingLocationCallback = null;
        }
    }

    /**
     * Only "position" and "tab" are written; onRestoreInstanceState reads back just "tab".
     */
    @SuppressLint("MissingSuperCall")
    @Override
    public void onSaveInstanceState(Bundle outState) {
        //保存fragment状态
        outState.putInt("position", selectedIndex);
        outState.putInt("tab", currentTab);
    }

    @Override
    public void onDestroy() {
        Logger.logInfo(logTag, "onDestroy");
        super.onDestroy();
        MobclickAgent.onKillProcess(this);
        if (deviceService != null) {
            deviceService.stopOta();
            deviceService.removeGlobalStatusListener(statusListener);
            deviceService.removeGlobalStatusListener(runStateListener);
            deviceService.removeCommandListener(commandListener);
        }
        if (userService != null) {
            userService.removeAuthListener(authListener);
        }
        if (coreService != null) {
            coreService.bindWithUi(false);
        }
        // unbindService on a connection that was never bound throws IllegalArgumentException,
        // hence the flag.
        if (serviceBound) {
            context.unbindService(coreConnection);
        }


        ThemeHelper.unregister(this);
    }

    /**
     * Only logs when key_exit is present; the activity keeps running.
     */
    private void handleExitExtra(Intent intent) {
        Bundle bundle = intent.getExtras();
        if (bundle != null && bundle.containsKey("key_exit")) {
            Logger.logInfo(logTag, "exit");
        }
    }

    /**
     * An infoType of "0" routes by the push's intent name, and only "feedback_list" opens a
     * screen. An infoType of "1" opens the web address in an outside viewer when it starts with
     * "http", which lets both http and https through. Other types do nothing.
     */
    private void handlePushExtra(Intent intent) {
        if (intent.hasExtra("push_extra")) {
            PushMessage pushMessage = intent.getParcelableExtra("push_extra");
            if (pushMessage == null) {
                return;
            }

            if (pushMessage.getInfoType().equalsIgnoreCase("0")) {
                switch (pushMessage.getIntent()) {
                    case "feedback_list":
                        // open feedback list
                        ShellActivity.this.gotoActivity("/user/bugFeedback");
                        break;
                }
            } else if (pushMessage.getInfoType().equalsIgnoreCase("1")) {
                // show web
                if (!TextUtils.isEmpty(pushMessage.getWeb()) && pushMessage.getWeb().startsWith("http")) {
                    Uri uri = Uri.parse(pushMessage.getWeb());
                    Intent webIntent = new Intent(Intent.ACTION_VIEW, uri);
                    startActivity(webIntent);
                }
            }
        }
    }

    @Override
    public void onBackPressed() {
        // 返回键回到桌面，不关闭主界面
        Intent intent = new Intent(Intent.ACTION_MAIN);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        intent.addCategory(Intent.CATEGORY_HOME);
        startActivity(intent);
    }

    /**
     * 设备服务连接监听
     */
    private OnGlobalStatusListener runStateListener;

    /**
     * On connection it asks CoreService to check the firmware, skipped while the service is not
     * yet bound. On unbind it sends this activity an intent with key_unbind true, which
     * onNewIntent only logs.
     */
    private OnGlobalStatusListener statusListener = new OnGlobalStatusListener() {

        @Override
        public void onConnected() {
            Logger.logInfo(logTag, "onConnected");
            if (coreService != null) {
                coreService.checkFirmwareVersion();
            }
        }

        @Override
        public void onConnecting() {
            Logger.logInfo(logTag, "onConnecting");
        }

        @Override
        public void onDisconnected() {
            Logger.logInfo(logTag, "onDisconnected");
        }

        @Override
        public void onUnbind() {
            Logger.logInfo(logTag, "onUnbind");
            Intent unbindIntent = new Intent(ShellActivity.this, ShellActivity.class);
            unbindIntent.putExtra("key_unbind", true);
            ShellActivity.this.startActivity(unbindIntent);
        }

        @Override
        public void onBleOpen() {
            Logger.logInfo(logTag, "onBleOpen");
        }

        @Override
        public void onBleClose() {
            Logger.logInfo(logTag, "onBleClose");
        }
    };

    /**
     * 设备命令监听
     */
    private OnDeviceCommandListener commandListener = new OnDeviceCommandListener() {
        // GPS-status, sport-stop and local-data commands each close any open gpsDialog,
        // APP_SPORT_START only reads the current device's MAC, and other commands are ignored. The
        // callback argument is never read here, which is why runStateListener can pass null.
        @Override
        public void onReceive(DeviceCmd cmdAlias, Object cmdValue,
                              AsyncCallback<?, Error> callback) {
            // Commands are ignored once the activity is finishing or destroyed.
            if (isFinishing() || isDestroyed()) {
                return;
            }
            switch (cmdAlias) {
                case CMD_PHONE_GPS_STATUS:
                    Logger.logInfo(logTag, "device check location");
                    if (gpsDialog != null) {
                        gpsDialog.dismiss();
                        gpsDialog = null;
                    }
                    break;
                case APP_SPORT_START:
                    getCurrentDevice().getMac();
                    break;
                case APP_SPORT_STOP:
                    if (gpsDialog != null) {
                        gpsDialog.dismiss();
                        gpsDialog = null;
                    }
                    break;
                case APP_SPORT_USE_LOCAL_DATA:
                    if (gpsDialog != null) {
                        gpsDialog.dismiss();
                        gpsDialog = null;
                    }
                    break;
                default:
                    break;
            }
        }
    };

    @Override
    public void initData() {
        registerAuthListener();
        if (deviceService != null) {
            deviceService.addGlobalStatusListener(statusListener);
            deviceService.addCommandListener(commandListener);
            // Only onConnected is overridden: on each connection it asks for the device run state.
            runStateListener = new OnGlobalStatusListener() {
                @Override
                public void onConnected() {
                    deviceService.getDeviceRunState(new AsyncCallback<DeviceRunState, Error>() {
                        @Override
                        public void onSuccess(DeviceRunState resp) {
                            // A main state of 1 together with a track of 1 is replayed as
                            // APP_SPORT_START through commandListener; any other combination does
                            // nothing.
                            if (resp.getMainState() == 1 && resp.getTrack() == 1) {
                                commandListener.onReceive(DeviceCmd.APP_SPORT_START, null, null);
                            }
                        }

                        @Override
                        public void onFailure(Error error) {
                            Logger.logError(logTag, "deviceService.getDeviceRunState.onFailure" + error);
                        }
                    });
                }
            };
            deviceService.addGlobalStatusListener(runStateListener);
        }
        //初始化服务
        bindCoreService();

        if (userService != null) {
            // A logged-in user gets the account and notification settings refreshed. Otherwise the
            // login screen opens and this activity finishes once it arrives.
            if (userService.isLoggedIn()) {
                //全局数据加载
                userService.refreshAccount();
                if (deviceService != null) {
                    deviceService.fetchNotificationSetting();
                }
            } else {
                Logger.logInfo(logTag, "ShellActivity.initData not login and go to LoginActivity");
                navigateToLogin();
            }
        }

        handleExitExtra(getIntent());
        handlePushExtra(getIntent());
        startLocationUpdates();
    }
    /**
     * Requests a location off the UI thread only to set AppRuntime.isInAMapRegion.
     */
    private void startLocationUpdates(){
        boolean hasPermission = PermissionChecker.hasPermissions(context, PermissionChecker.getLocationPermissions(false));
        Logger.logInfo(logTag, "startLocation has permission=" + hasPermission);
        // Without location permission no request is made and AppRuntime.isInAMapRegion stays unchanged.
        if (!hasPermission) {
            return;
        }
        IOnLocationChange locationListener = new IOnLocationChange() {
            @Override
            public void onLocationChanged(ILocation location) {
                if (location == null) {
                    locationCount++;
                    Logger.logError(logTag, "ShellActivity.startLocation locationCount=" + locationCount);
                    // A null result retries with the same listener while the count is 3 or less.
                    // Nulls 1, 2 and 3 each retry and the fourth stops, so there are at most four
                    // requests in a row.
                    if (locationCount <= 3) {
                        LocationServices.requestLocation(context, this);
                    }
                    return;
                }
                locationCount = 0;
                AppRuntime.isInAMapRegion = MapUtils.isInAMapRegion(location.getLatLng());
            }
        };
        GlobalHandler.getGlobalThreadPool().submit(new Runnable() {
            @Override
            public void run() {
                LocationServices.requestLocation(context, locationListener);
            }
        });
    }
    /**
     * 授权结果监听
     */
    private final OnAuthListener authListener = new OnAuthListener() {
        @Override
        public void onAuthSuccess() {
        }

        @Override
        public void onAuthFailure() {
            Logger.logInfo(logTag, "onLogout");
            if (deviceService != null) {
                deviceService.onLoggedOut();
            }
            if (sportService != null) {
                sportService.onLoggedOut();
            }
            if (mainService != null) {
                mainService.onLoggedOut();
            }
            Intent intent = new Intent(ShellActivity.this, ShellActivity.class);
            intent.putExtra("key_logout", true);
            ShellActivity.this.startActivity(intent);
        }
    };

    @Override
    public void initView() {
        tabGroup = findViewById(R.id.rg_main);
        mainTab = findViewById(R.id.rb_main);
        sportTab = findViewById(R.id.rb_sport);
        deviceTab = findViewById(R.id.rb_device);
        userTab = findViewById(R.id.rb_user);
        //fragment
        fragments = new ArrayList<>();
        fragmentManager = getSupportFragmentManager();
        //tab切换
        tabGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                switchFragment(checkedId);
            }
        });
        //获取服务
        userService = ModuleManager.getInstance().getUserService();
        deviceService = ModuleManager.getInstance().getDeviceService();
        // Tabs of missing user or device modules are hidden, so they cannot be selected from the
        // tab bar.
        if (userService == null) {
            ViewUtils.setGoneAll(userTab);
        }
        if (deviceService == null) {
            ViewUtils.setGoneAll(deviceTab);
        }
        handleFragmentIntent(getIntent());
    }

    /**
     * 根据不同模块跳转不同fragment
     *
     * @param intent 携带参数
     */
    private void handleFragmentIntent(Intent intent) {
        int index = intent.getIntExtra("key_fragment", 0);
        Logger.logInfo(logTag, "ShellActivity.toFragment index:" + index);
        int tabIndex = AppRuntime.recreateToSwitchTab;
        Logger.logInfo(logTag, "ShellActivity.toFragment need switch tabIndex:" + tabIndex);
        switch (index) {
            case 1:
                sportTab.setChecked(true);
                break;
            case 2:
                deviceTab.setChecked(true);
                break;
            case 3:
                userTab.setChecked(true);
                break;
            case 0:
                mainTab.setChecked(true);
                if (tabIndex != -1 && tabIndex != 0) {
                    // Cleared to -1 before posting, so a later call on the same run does not
                    // switch the tab again.
                    AppRuntime.recreateToSwitchTab = -1;
                    GlobalHandler.getGlobalUiHandler().postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            Logger.logInfo(logTag, "ShellActivity.toFragment tabIndex:" + tabIndex);
                            if (tabIndex == 1) {
                                sportTab.setChecked(true);
                            } else if (tabIndex == 2) {
                                deviceTab.setChecked(true);
                            } else if (tabIndex == 3) {
                                userTab.setChecked(true);
                            }
                        }
                    }, 200);
                }
                break;
            default:
                mainTab.setChecked(true);
                break;
        }
    }

    /**
     * 切换fragment
     *
     * @param checkId 选中的tab id
     */
    private void switchFragment(int checkId) {
        currentTab = checkId;
        FragmentTransaction transaction = fragmentManager.beginTransaction();
        switch (checkId) {
            case R.id.rb_main: {
                Logger.logInfo(logTag, "switchFragment-->main");
                if (mainFragment == null) {
                    Object object = ARouter.getInstance().build("/main/mainFragment").navigation();
                    if (object == null) {
                        return;
                    }
                    mainFragment = (BaseFragment) object;
                    mainFragment.setOnMainPullStateListener(new OnMainPullStateListener() {
                        @Override
                        public void onStateChanged(boolean idle) {
                            if (coreService != null) {
                                // While the main fragment's pull is not idle, the service is asked
                                // to keep connection timing on; idle turns it off.
                                coreService.connectTiming(!idle);
                            }
                        }
                    });
                    transaction.add(R.id.fl_main, mainFragment, "tag_fra_main");
                    fragments.add(mainFragment);
                }
                showFragment(transaction, mainFragment);
            }
            break;
            case R.id.rb_sport: {
                Logger.logInfo(logTag, "switchFragment-->sport");
                if (sportFragment == null) {
                    Object object = ARouter.getInstance().build("/sport/sportFragment").withBoolean("isGoogle", true).navigation();
                    if (object == null) {
                        return;
                    }
                    sportFragment = (BaseFragment) object;
                    transaction.add(R.id.fl_main, sportFragment, "tag_fra_sport");
                    fragments.add(sportFragment);
                }
                showFragment(transaction, sportFragment);
            }
            break;
            case R.id.rb_device: {
                Logger.logInfo(logTag, "switchFragment-->device");
                if (deviceFragment == null) {
                    Object object = ARouter.getInstance().build("/device/deviceFragment").navigation();
                    if (object == null) {
                        return;
                    }
                    deviceFragment = (BaseFragment) object;
                    transaction.add(R.id.fl_main, deviceFragment, "tag_fra_device");
                    fragments.add(deviceFragment);
                }
                showFragment(transaction, deviceFragment);
            }
            break;
            case R.id.rb_user: {
                Logger.logInfo(logTag, "switchFragment-->user");
                if (userFragment == null) {
                    Object object = ARouter.getInstance().build("/user/userFragment").navigation();
                    if (object == null) {
                        return;
                    }
                    userFragment = (BaseFragment) object;
                    transaction.add(R.id.fl_main, userFragment, "tag_fra_user");
                    fragments.add(userFragment);
                }
                showFragment(transaction, userFragment);
            }
            break;
            default:
                break;
        }
    }

    /**
     * 显示Fragment
     */
    public void showFragment(FragmentTransaction transaction, BaseFragment targetFragment) {
        detachOtherFragments(transaction, targetFragment);
        transaction.addToBackStack(null);
        transaction.show(targetFragment);
        transaction.commit();
    }

    /**
     * 隐藏非目标fragment
     */
    private void detachOtherFragments(FragmentTransaction ft, BaseFragment targetFragment) {
        // Fragments are matched by class, not by instance: every fragment whose class differs from
        // the target's is hidden, and selectedIndex gets the position of the one that matches.
        Class targetClass = targetFragment.getClass();
        for (int i = 0; i < fragments.size(); i++) {
            if (!fragments.get(i).getClass().equals(targetClass)) {
                ft.hide(fragments.get(i));
            } else {
                selectedIndex = i;
            }
        }
    }

    /**
     * 初始化服务
     */
    private void bindCoreService() {
        Logger.logInfo(logTag, "initService");
        Intent intent = new Intent(context, CoreService.class);
        startService(intent);
        serviceBound = context.bindService(intent, coreConnection, Context.BIND_AUTO_CREATE);
    }

    private boolean serviceBound;
    private final ServiceConnection coreConnection = new ServiceConnection() {
        @Override
        public void onServiceConnected(ComponentName name, IBinder service) {
            // The cast assumes the binder comes from CoreService; bindWithUi(true) here is paired
            // with bindWithUi(false) in onDestroy.
            CoreService.MyBinder binder = (CoreService.MyBinder) service;
            coreService = binder.getService();
            if (coreService != null) {
                coreService.bindWithUi(true);
            }
        }

        @Override
        public void onServiceDisconnected(ComponentName name) {
            // Clearing the field makes each later use skip the service until it connects again.
            coreService = null;
        }
    };

    /**
     * 跳转登录界面
     */
    private void navigateToLogin() {
        // Setting 0 means the next ShellActivity opens on main, since handleFragmentIntent treats
        // 0 as no pending switch; this activity finishes only after the login screen has arrived.
        AppRuntime.recreateToSwitchTab = 0;
        ShellActivity.this.gotoActivity("/user/welcome", new ActivityCallback() {
            @Override
            public void onArrival() {
                ShellActivity.this.finish();
            }
        });
    }

}
