/*
 * Gives the app's activities a shared base for theme, status bar, loading dialog, network
 * monitoring and routing. onCreate injects router fields, registers as a theme observer, applies
 * the stored theme, fetches module services and registers a connectivity receiver, which onDestroy
 * unregisters. setContentView is redirected so the status bar is styled first, and initView then
 * initData run after the content is set. Every navigation path, ARouter or startActivity, stamps a
 * fresh AppRuntime.startTime into key_postmark for BaseActivity.checkPostmark to compare.
 */
package com.ralvalia.groot.base.ui.abs;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.Resources;
import android.net.ConnectivityManager;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.View;

import androidx.appcompat.app.AppCompatActivity;

import com.alibaba.android.arouter.facade.Postcard;
import com.alibaba.android.arouter.facade.callback.NavigationCallback;
import com.alibaba.android.arouter.launcher.ARouter;
import com.ralvalia.groot.base.ui.R;
import com.ralvalia.groot.base.ui.dialog.LoadingDialog;
import com.ralvalia.groot.base.ui.language.AppLanguageChangeObserver;
import com.ralvalia.groot.base.ui.statusbar.StatusBar;
import com.ralvalia.groot.base.ui.theme.AppThemeChangeObserver;
import com.ralvalia.groot.base.ui.theme.BaseuiSharedPrefs;
import com.ralvalia.groot.base.ui.theme.ThemeHelper;
import com.ralvalia.groot.global.AppRuntime;
import com.ralvalia.groot.global.device.Device;
import com.ralvalia.groot.global.service.ModuleManager;
import com.ralvalia.groot.global.service.module.DeviceService;
import com.ralvalia.groot.global.service.module.MainService;
import com.ralvalia.groot.global.service.module.SportService;
import com.ralvalia.groot.global.service.module.UserService;
import com.ralvalia.groot.lib.common.util.NetworkUtil;
import com.ralvalia.groot.lib.log.Logger;

public abstract class BaseCommonActivity extends AppCompatActivity implements AppThemeChangeObserver, AppLanguageChangeObserver {
    public final String logTag = this.getClass().getSimpleName();

    public LoadingDialog loadingDialog;
    public DeviceService deviceService;
    public UserService userService;
    public SportService sportService;
    public MainService mainService;

    /**
     * Filled in onResume only while empty, so once set it keeps its first value.
     */
    public String pagePath;

    /**
     * 设置状态栏样式以及文字颜色
     *
     * @param isLightMode 状态栏样式
     * @param headerColor 状态栏文字颜色
     */
    public void applyStatusBar(boolean isLightMode, boolean headerColor) {
        // -1 means follow the system; any other stored mode passes true as the last argument,
        // while -1 passes false.
        int nightMode = BaseuiSharedPrefs.getThemeMode();
        if (nightMode != -1) {
            switch (nightMode) {
                case 1:
                    StatusBar.setStatusBar(this, isLightMode, headerColor, resolveThemeAttribute(R.attr.baseStatusBarColor), true);
                    break;
                default:
                    StatusBar.setStatusBar(this, isLightMode, headerColor, resolveThemeAttribute(R.attr.baseStatusBarColor), true);
                    break;
            }
        } else {
            StatusBar.setStatusBar(this, isLightMode, headerColor, resolveThemeAttribute(R.attr.baseStatusBarColor), false);
        }
    }

    /**
     * 设置view，同时设置状态栏样式以及文字颜色
     *
     * @param layoutResID 布局资源id
     * @param isLightMode 状态栏样式
     * @param headerColor 状态栏文字颜色
     */
    public void setLayoutWithStatusBar(int layoutResID, boolean isLightMode, boolean headerColor) {
        // The status bar is styled before inflation, initView runs only after the content exists
        // so views can be found, and initData follows initView.
        applyStatusBar(isLightMode, headerColor);
        super.setContentView(layoutResID);
        initView();
        initData();
    }

    public void setViewWithStatusBar(View view, boolean isLightMode, boolean headerColor) {
        applyStatusBar(isLightMode, headerColor);
        super.setContentView(view);
        initView();
        initData();
    }

    public abstract void initView();

    public abstract void initData();

    public boolean shouldTrackPage() {
        return false;
    }

    /**
     * Hook called by networkReceiver on each connectivity broadcast; empty by default.
     */
    public void onNetworkChange(boolean available) {

    }

    /**
     * A stored mode selects the manual theme style; -1 selects the follow-system style.
     */
    public final void applyTheme() {
        if (BaseuiSharedPrefs.getThemeMode() != -1) {
            setTheme(R.style.BaseThemeManual);
        } else {
            setTheme(R.style.BaseThemeFollowSystem);
        }
    }

    public void showLoadingDialog() {
        showLoadingDialog(null);
    }

    public void showLoadingDialog(String content) {
        // A second call while a dialog exists is ignored, so its message is not updated;
        // BaseFragment instead replaces the dialog.
        if (loadingDialog != null) {
            return;
        }

        loadingDialog = new LoadingDialog.Builder().setMessage(content).build();
        loadingDialog.show(getSupportFragmentManager(), null);
    }

    /**
     * Clearing the reference lets the next showLoadingDialog build a new dialog.
     */
    private void dismissLoadingDialogSafely() {
        if (loadingDialog != null) {
            loadingDialog.dismiss();
            loadingDialog = null;
        }

    }

    public void dismissLoadingDialogOnUi() {
        // Posted through runOnUiThread so worker threads can dismiss; on the UI thread it runs at
        // once.
        runOnUiThread(this::dismissLoadingDialogSafely);
    }

    public boolean isLoading() {
        // A dialog that is built but not yet visible counts as not loading, so the back key still
        // finishes the activity in that window.
        return loadingDialog != null && loadingDialog.isVisible();
    }

    /**
     * Set at construction, so it is usable before onCreate; it is the context passed to ARouter
     * navigation with callbacks.
     */
    public Context context = this;

    @Override
    public Resources getResources() {
        Resources resources = super.getResources();
        // Forces fontScale back to 1.0 so the system font-size setting does not enlarge text; a
        // user scale of 1.3 is rewritten to 1.0 and reapplied.
        if (resources.getConfiguration().fontScale != 1.0F) {
            resources.getConfiguration().fontScale = 1.0F;
            resources.updateConfiguration(resources.getConfiguration(), resources.getDisplayMetrics());
        }
        return resources;
    }

    public int resolveThemeAttribute(int attr) {
        TypedValue typedValue = new TypedValue();
        getTheme().resolveAttribute(attr, typedValue, true);
        // With resolveRefs true, references are followed to the final value, so for a color
        // attribute data is the color int.
        return typedValue.data;
    }

    public Device getCurrentDevice() {
        if (deviceService != null) {
            return deviceService.getDevice();
        }

        return null;
    }

    public boolean isWatch() {
        Device device = getCurrentDevice();
        if (device == null) {
            return false;
        }

        return device.getType() == Device.Type.WATCH;
    }

    public void gotoActivityForResult(String path, Bundle bundle, int requestCode) {
        Postcard postcard = ARouter.getInstance().build(path);
        bundle = addPostmark(bundle);
        if (null != bundle) {
            postcard.with(bundle);
        }
        // Navigating with this activity and a request code sends the result to this activity's
        // onActivityResult.
        postcard.navigation(BaseCommonActivity.this,requestCode);
    }

    public void gotoActivity(String path) {
        gotoActivity(path, null, null);
    }

    public void gotoActivity(String path, Bundle bundle) {
        gotoActivity(path, bundle, null);
    }

    public void gotoActivity(String path, ActivityCallback activityCallback) {
        gotoActivity(path, null, activityCallback);

    }

    public void gotoActivity(String path, Bundle bundle, ActivityCallback activityCallback) {
        Postcard postcard = ARouter.getInstance().build(path);
        bundle = addPostmark(bundle);
        if (null != bundle) {
            postcard.with(bundle);
        }
        // With a callback, each ARouter stage is logged and forwarded to the matching
        // ActivityCallback method; without one, navigation is called with no context argument.
        if (activityCallback != null) {
            postcard.navigation(context, new NavigationCallback() {
                @Override
                public void onFound(Postcard postcard) {
                    Logger.logInfo(logTag, "onFound:" + postcard.getPath());
                    activityCallback.onFound();
                }

                @Override
                public void onLost(Postcard postcard) {
                    Logger.logError(logTag, "onLost:" + postcard.toString());
                    activityCallback.onLost();
                }

                @Override
                public void onArrival(Postcard postcard) {
                    Logger.logInfo(logTag, "onArrival:" + postcard.getPath());
                    activityCallback.onArrival();
                }

                @Override
                public void onInterrupt(Postcard postcard) {
                    Logger.logError(logTag, "onInterrupt:" + postcard.toString());
                    activityCallback.onInterrupt();
                }

            });
        } else {
            postcard.navigation();
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // Example: with package a.b, class a.b.ui.MainActivity gives pagePath ui.MainActivity, and
        // a class outside that package keeps its full name.
        if (!shouldTrackPage() && TextUtils.isEmpty(pagePath)) {
            pagePath = this.getClass().getName();
            String prefix = getPackageName() + ".";
            if (pagePath.startsWith(prefix)) {
                pagePath = pagePath.replace(prefix, "");
            }
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        shouldTrackPage();
    }

    @Override
    public void setContentView(int layoutResID) {
        // Every subclass call to setContentView therefore styles the bar with isLightMode true and
        // headerColor false and runs initView and initData; other colors need
        // setLayoutWithStatusBar directly.
        setLayoutWithStatusBar(layoutResID, true, false);
    }

    @Override
    public void setContentView(View view) {
        setViewWithStatusBar(view, true, false);
    }

    @Override
    public void onBackPressed() {
        //在加载框显示时，屏蔽返回键
        if (isLoading()) {
            return;
        }
        finish();
    }

    @Override
    public void onStart() {
        super.onStart();
    }

    @Override
    public void onStop() {
        super.onStop();
    }

    @Override
    public void onDestroy() {
        // onDestroy runs on the UI thread, so the dismissal happens at once. The receiver is
        // unregistered only when onCreate registered it, because unregisterReceiver throws
        // IllegalArgumentException for an unknown receiver.
        dismissLoadingDialogOnUi();
        loadingDialog = null;
        if (receiverRegistered) {
            unregisterReceiver(networkReceiver);
            receiverRegistered = false;
        }
        super.onDestroy();
    }

    @Override
    public void onChangedTheme() {
        Logger.logInfo(logTag, "onChangedTheme");
        // Queues this class name in AppRuntime.pendingKeys at most once, so the next
        // BaseActivity.checkPostmark for this class skips validation and removes the key.
        String simpleName = this.getClass().getSimpleName();
        if (!AppRuntime.pendingKeys.contains(simpleName)) {
            AppRuntime.pendingKeys.add(simpleName);
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Injection runs first so fields filled by ARouter are ready for the rest of onCreate and
        // the subclass's code.
        ARouter.getInstance().inject(this);
        ThemeHelper.registerObserver(this);
        applyTheme();
        userService = ModuleManager.getInstance().getUserService();
        deviceService = ModuleManager.getInstance().getDeviceService();
        sportService = ModuleManager.getInstance().getSportService();
        mainService = ModuleManager.getInstance().getMainService();

        IntentFilter networkFilter = new IntentFilter();
        networkFilter.addAction(ConnectivityManager.CONNECTIVITY_ACTION);
        // The flag records registration so onDestroy unregisters exactly once.
        registerReceiver(networkReceiver, networkFilter);
        receiverRegistered = true;
    }

    @Override
    public void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        try {
            Logger.logInfo(logTag, this.getClass().getSimpleName() + ".onNewIntent");
        } catch (Exception e) {

        }
    }

    public boolean receiverRegistered;
    /**
     * Each connectivity broadcast is turned into one availability value for onNetworkChange.
     */
    public final BroadcastReceiver networkReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            boolean available = NetworkUtil.isNetworkAvailable(context);

            onNetworkChange(available);
        }
    };

    @Override
    public void onLanguageChanged() {
        Logger.logInfo(logTag, "onLanguageChanged");
    }

    @Override
    public void startActivity(Intent intent) {
        // Stamps intents started directly so they pass BaseActivity's check like routed ones.
        intent = addPostmarkToIntent(intent);
        super.startActivity(intent);
    }

    @Override
    public void startActivityForResult(Intent intent, int requestCode) {
        intent =addPostmarkToIntent(intent);
        super.startActivityForResult(intent, requestCode);
    }

    public final Intent addPostmarkToIntent(Intent intent) {
        // Extras are read, stamped and merged back; when the intent has no extras, a new bundle
        // holding only the postmark is added.
        Bundle bundle = intent.getExtras();
        bundle = addPostmark(bundle);
        intent.putExtras(bundle);
        return intent;

    }

    public final Bundle addPostmark(Bundle bundle) {
        if (bundle == null) {
            bundle = new Bundle();
        }
        // Each call overwrites the shared AppRuntime.startTime, so only the most recently stamped
        // launch matches in checkPostmark.
        AppRuntime.startTime = System.currentTimeMillis();
        bundle.putLong("key_postmark", AppRuntime.startTime);
        return bundle;
    }
}
