/*
 * Gives the app's fragments the same base services as the activity base. onCreate injects router
 * fields, captures the host context and fetches module services. onViewCreated runs initView,
 * registers a connectivity receiver on that context, calls onChangedTheme and then initData, and
 * onDestroyView unregisters the receiver. Lifecycle callbacks are logged, with logging failures
 * ignored. Every navigation path stamps a fresh AppRuntime.startTime into key_postmark, the value
 * BaseActivity.checkPostmark compares on arrival.
 */
package com.ralvalia.groot.base.ui.abs;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.os.Bundle;
import android.view.View;

import androidx.fragment.app.Fragment;

import com.alibaba.android.arouter.core.LogisticsCenter;
import com.alibaba.android.arouter.facade.Postcard;
import com.alibaba.android.arouter.facade.callback.NavigationCallback;
import com.alibaba.android.arouter.launcher.ARouter;
import com.ralvalia.groot.base.ui.dialog.LoadingDialog;
import com.ralvalia.groot.base.ui.language.AppLanguageChangeObserver;
import com.ralvalia.groot.base.ui.theme.AppThemeChangeObserver;
import com.ralvalia.groot.global.AppRuntime;
import com.ralvalia.groot.global.device.Device;
import com.ralvalia.groot.global.listener.OnMainPullStateListener;
import com.ralvalia.groot.global.service.ModuleManager;
import com.ralvalia.groot.global.service.module.DeviceService;
import com.ralvalia.groot.global.service.module.MainService;
import com.ralvalia.groot.global.service.module.SportService;
import com.ralvalia.groot.global.service.module.UserService;
import com.ralvalia.groot.lib.common.util.NetworkUtil;
import com.ralvalia.groot.lib.log.Logger;

public abstract class BaseFragment extends Fragment implements AppThemeChangeObserver, AppLanguageChangeObserver {
    public final String TAG = this.getClass().getSimpleName();
    public final String KEY_PARCELABLE = "key_parcelable";
    public LoadingDialog loadingDialog;
    /**
     * Set through setOnMainPullStateListener; this class only stores it.
     */
    public OnMainPullStateListener onMainPullStateListener;

    public abstract void initView(View view, Bundle savedInstanceState);

    public abstract void initData();

    public DeviceService deviceService;
    public UserService userService;
    public SportService sportService;
    public MainService mainService;

    /**
     * Null until onCreate assigns getContext(); receiver registration and unregistration both go
     * through it.
     */
    public Context context;

    /**
     * Dismisses the current dialog, even if its show transaction has not committed yet, and clears the reference.
     */
    public void dismissLoadingDialog() {
        if (loadingDialog != null) {
            loadingDialog.dismiss();
            loadingDialog = null;
        }

    }

    public boolean isLoading() {
        // Only a visible dialog counts; one whose show has not taken effect reports false.
        return loadingDialog != null && loadingDialog.isVisible();
    }

    public void onNetworkChange(boolean available) {

    }

    /**
     * Null when no device service was supplied, and isWatch then reports false.
     */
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

    public void setOnMainPullStateListener(OnMainPullStateListener onMainPullStateListener) {
        this.onMainPullStateListener = onMainPullStateListener;
    }

    public void showLoadingDialog() {
        showLoadingDialog(null);
    }

    public void showLoadingDialog(String content) {
        // Each call dismisses the previous dialog before it builds and shows a new one, so the
        // latest is reachable through dismissLoadingDialog.
        dismissLoadingDialog();
        loadingDialog = new LoadingDialog.Builder().setMessage(content).build();
        // Shown through the child fragment manager, so the dialog belongs to this fragment rather
        // than the host activity.
        loadingDialog.show(getChildFragmentManager(), null);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        try {
            Logger.logInfo(TAG, this.getClass().getSimpleName() + ".onViewCreated");
        } catch (Exception e) {

        }
        // initView runs first so views exist before initData; onChangedTheme runs between them on
        // each view creation, so theme styling reaches fresh views.
        initView(view, savedInstanceState);
        IntentFilter networkFilter = new IntentFilter();
        networkFilter.addAction(ConnectivityManager.CONNECTIVITY_ACTION);
        // context is captured in onCreate. The receiver is unregistered in onDestroyView, and
        // failures there are ignored.
        context.registerReceiver(networkReceiver, networkFilter);
        registerNetwork = true;
        onChangedTheme();
        initData();
    }

    /**
     * True from registration until the first successful unregister, so the receiver is never
     * unregistered twice.
     */
    private boolean registerNetwork;

    @Override
    public void onDestroyView() {
        try {
            if (registerNetwork) {
                context.unregisterReceiver(networkReceiver);
                registerNetwork = false;
            }
        } catch (Exception e) {

        }
        super.onDestroyView();
    }

    @Override
    public void onDestroy() {
        // Clears the dialog, then unregisters the receiver only if onDestroyView did not already
        // do so; the flag makes that second attempt a no-op.
        dismissLoadingDialog();
        loadingDialog = null;
        try {
            Logger.logInfo(TAG, this.getClass().getSimpleName() + ".onDestroy");
            if (registerNetwork) {
                context.unregisterReceiver(networkReceiver);
                registerNetwork = false;
            }
        } catch (Exception e) {

        }
        super.onDestroy();
    }

    private final BroadcastReceiver networkReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // Each connectivity broadcast becomes one availability value passed to
            // onNetworkChange.
            boolean available = NetworkUtil.isNetworkAvailable(context);
            BaseFragment.this.onNetworkChange(available);
        }
    };

    @Override
    public void onDetach() {
        super.onDetach();
        try {
            Logger.logInfo(TAG, this.getClass().getSimpleName() + ".onDetach");
        } catch (Exception e) {

        }
    }

    @Override
    public  void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        try {
            Logger.logInfo(TAG, this.getClass().getSimpleName() + ".onHiddenChanged:" + hidden);
        } catch (Exception e) {

        }

    }

    @Override
    public void onPause() {
        super.onPause();
        try {
            Logger.logInfo(TAG, this.getClass().getSimpleName() + ".onPause");
        } catch (Exception e) {

        }
    }

    @Override
    public void onResume() {
        super.onResume();
        try {
            Logger.logInfo(TAG, this.getClass().getSimpleName() + ".onResume");
        } catch (Exception e) {

        }
    }

    /**
     * 创建当前 Fragment 时调用此方法
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        try {
            Logger.logInfo(TAG, this.getClass().getSimpleName() + ".onCreate");
        } catch (Exception e) {

        }
        // Router injection and service lookup happen once per fragment instance, before any view
        // exists.
        ARouter.getInstance().inject(this);
        context = getContext();
        userService = ModuleManager.getInstance().getUserService();
        deviceService = ModuleManager.getInstance().getDeviceService();
        sportService = ModuleManager.getInstance().getSportService();
        mainService = ModuleManager.getInstance().getMainService();
    }

    @Override
    public void onChangedTheme() {
        Logger.logInfo(TAG, this.getClass().getSimpleName() + ".onChangedTheme");
    }

    @Override
    public void onLanguageChanged() {
        Logger.logInfo(TAG, this.getClass().getSimpleName() + ".onLanguageChanged");
    }

    public void onVisibleToUser(boolean isVisibleToUser) {
        try {
            Logger.logInfo(TAG, this.getClass().getSimpleName() + ".onVisibleToUser:" + isVisibleToUser);
        } catch (Exception e) {

        }
    }

    /**
     * The overloads funnel into the callback variant, with null for missing arguments.
     */
    public void gotoActivity(String path) {
        gotoActivity(path, null, null);
    }

    public void gotoActivity(String path, Bundle bundle) {
        gotoActivity(path, bundle, null);
    }

    /**
     * Resolves the route itself with LogisticsCenter.completion and starts an explicit intent from
     * this fragment, so the result returns to this fragment's onActivityResult.
     */
    public void gotoActivity(String path, Bundle bundle, int requestCode) {
        Postcard postcard = ARouter.getInstance().build(path);
        bundle = addCheck(bundle);
        if (null != bundle) {
            postcard.with(bundle);
        }
        LogisticsCenter.completion(postcard);
        Intent intent = new Intent(getActivity(), postcard.getDestination());
        intent.putExtras(postcard.getExtras());
        // The overridden startActivityForResult stamps the intent again, so it carries the second
        // stamp, which matches the final AppRuntime.startTime; with stamps 1000 then 1002, it
        // holds 1002.
        startActivityForResult(intent, requestCode);
    }

    @Override
    public void startActivity(Intent intent) {
        // Covers intents started directly so they pass BaseActivity's postmark check.
        super.startActivity(addCheck(intent));
    }

    @Override
    public void startActivityForResult(Intent intent, int requestCode) {
        super.startActivityForResult(addCheck(intent), requestCode);
    }

    /**
     * Both addCheck overloads overwrite the AppRuntime.startTime that activities also set, so only
     * the latest stamp from any page is accepted by checkPostmark.
     */
    private Intent addCheck(Intent intent) {
        Bundle bundle = intent.getExtras();
        if (bundle == null) {
            bundle = new Bundle();
        }
        AppRuntime.startTime = System.currentTimeMillis();
        bundle.putLong("key_postmark", AppRuntime.startTime);
        intent.putExtras(bundle);
        return intent;
    }

    private Bundle addCheck(Bundle bundle) {
        if (bundle == null) {
            bundle = new Bundle();
        }
        AppRuntime.startTime = System.currentTimeMillis();
        bundle.putLong("key_postmark", AppRuntime.startTime);
        return bundle;
    }

    public void gotoActivity(String path, Bundle bundle, ActivityCallback activityCallback) {
        Postcard postcard = ARouter.getInstance().build(path);
        bundle = addCheck(bundle);
        // addCheck never returns null, so the bundle is attached without the null check the other
        // overload keeps.
        postcard.with(bundle);
        if (activityCallback != null) {
            // Uses the context captured in onCreate; each stage is logged and forwarded to the
            // matching ActivityCallback method.
            postcard.navigation(context, new NavigationCallback() {
                @Override
                public void onFound(Postcard postcard) {
                    Logger.logInfo(TAG, "onFound:" + postcard.getPath());
                    activityCallback.onFound();
                }

                @Override
                public void onLost(Postcard postcard) {
                    Logger.logError(TAG, "onLost:" + postcard.toString());
                    activityCallback.onLost();
                }

                @Override
                public void onArrival(Postcard postcard) {
                    Logger.logInfo(TAG, "onArrival:" + postcard.getPath());
                    activityCallback.onArrival();
                }

                @Override
                public void onInterrupt(Postcard postcard) {
                    Logger.logError(TAG, "onInterrupt:" + postcard.toString());
                    activityCallback.onInterrupt();
                }

            });
        } else {
            postcard.navigation();
        }
    }
}
