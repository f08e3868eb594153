/*
 * Runs the main screen: a pull-to-refresh layout whose refresh either connects to the bound device
 * or syncs its data, above a tab pager of child fragments. A sync runs in stages: prepareSyncData
 * resets the header, beforeSyncData waits for each added child's pre-sync hook, startSyncData
 * uploads device data while driving the header's progress, and afterSyncData stores the sync time
 * and notifies the children. Device state changes arrive through onDeviceChange, which toggles
 * pulling and header modes, and on CONNECTED it runs the repair check before the sync. Each
 * finished refresh starts a chain that checks the profile, then the app update, then the firmware
 * update. Connecting goes through startConnect, which may refresh the device list and ask for BLE
 * permission before connectReal.
 */
package com.ralvalia.groot.main.ui.fragment;

import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.fragment.app.Fragment;
import androidx.lifecycle.Lifecycle;
import androidx.viewpager2.adapter.FragmentStateAdapter;
import androidx.viewpager2.widget.ViewPager2;

import com.alibaba.android.arouter.facade.annotation.Route;
import com.ralvalia.groot.base.ui.apk.AppUpdateManager;
import com.ralvalia.groot.base.ui.dialog.ConfirmDialog;
import com.ralvalia.groot.base.ui.dialog.UpgradeNoticeDialog;
import com.ralvalia.groot.base.ui.permission.PermissionHelper;
import com.ralvalia.groot.base.ui.theme.ResourceLoader;
import com.ralvalia.groot.base.ui.widgets.RyStatusBar;
import com.ralvalia.groot.global.AppRuntime;
import com.ralvalia.groot.global.device.Device;
import com.ralvalia.groot.global.device.DeviceCmd;
import com.ralvalia.groot.global.device.listener.OnDeviceCommandListener;
import com.ralvalia.groot.global.model.GlobalSharedPrefs;
import com.ralvalia.groot.global.model.entity.AccountInfo;
import com.ralvalia.groot.global.model.entity.AppUpdateInfo;
import com.ralvalia.groot.global.model.entity.FirmwareUpdateInfo;
import com.ralvalia.groot.global.model.entity.PersonProfile;
import com.ralvalia.groot.global.model.entity.RepairFileInfo;
import com.ralvalia.groot.global.permission.PermissionChecker;
import com.ralvalia.groot.global.service.ModuleManager;
import com.ralvalia.groot.global.service.module.SportService;
import com.ralvalia.groot.lib.common.asynccallback.AsyncCallback;
import com.ralvalia.groot.lib.common.asynccallback.DataUploadAsyncCallback;
import com.ralvalia.groot.lib.common.error.Error;
import com.ralvalia.groot.lib.common.handler.GlobalHandler;
import com.ralvalia.groot.lib.common.util.BleUtil;
import com.ralvalia.groot.lib.common.util.ExceptionUtils;
import com.ralvalia.groot.lib.component.json.GSON;
import com.ralvalia.groot.lib.log.Logger;
import com.ralvalia.groot.main.base.BaseMainFragment;
import com.ralvalia.groot.main.model.SharedPrefsMain;
import com.ralvalia.groot.main.model.listener.SensorListener;
import com.ralvalia.groot.main.ui.R;
import com.ralvalia.groot.main.widgets.SyncDataHeader;
import com.ralvalia.groot.main.widgets.SyncDataRefreshLayout;
import com.scwang.smartrefresh.layout.api.RefreshLayout;
import com.scwang.smartrefresh.layout.listener.OnRefreshListener;

import java.util.ArrayList;
import java.util.List;

import net.lucode.hackware.magicindicator.MagicIndicator;
import net.lucode.hackware.magicindicator.buildins.commonnavigator.CommonNavigator;
import net.lucode.hackware.magicindicator.buildins.commonnavigator.abs.CommonNavigatorAdapter;
import net.lucode.hackware.magicindicator.buildins.commonnavigator.abs.IPagerIndicator;
import net.lucode.hackware.magicindicator.buildins.commonnavigator.abs.IPagerTitleView;
import net.lucode.hackware.magicindicator.buildins.commonnavigator.indicators.LinePagerIndicator;
import net.lucode.hackware.magicindicator.buildins.commonnavigator.titles.SimplePagerTitleView;

/**
 * Registered with ARouter under this path, so other modules can reach it by path.
 */
@Route(path = "/main/mainFragment")
public class MainFragment extends BaseMainFragment {
    /**
     * Bound in initView; onDeviceChange, refreshConnectState and several callbacks use it without
     * a null check, so they rely on initView having run first.
     */
    public SyncDataRefreshLayout refreshLayout;
    /**
     * Taken from refreshLayout's header in initView; that method checks it for null only while
     * wiring listeners, and later calls use it directly.
     */
    public SyncDataHeader refreshHeader;
    public RyStatusBar statusBar;

    public MagicIndicator magicIndicator;
    public ViewPager2 viewPager;

    /**
     * Created on the worker thread in initData and stopped in onDestroy; both touch it while
     * holding the fragment's monitor.
     */
    public SensorListener sensorListener;
    /**
     * Keeps requestPermission from opening a second request while one is pending; the result
     * callback clears it.
     */
    public boolean permissionRequesting;
    /**
     * Last state given to onDeviceChange; the header listeners forward pull start and end only
     * while it is FAILURE.
     */
    public Device.State deviceState;
    /**
     * The firmware notice currently shown, or null; dismissUpgradeDialog dismisses it and clears
     * this field.
     */
    public UpgradeNoticeDialog upgradeDialog;
    /**
     * Set by the first EMPTY state, so only that first EMPTY of this instance starts
     * checkAppUpdate.
     */
    public boolean emptyChecked;
    public SportService sportService;
    /**
     * titles[i] labels fragments.get(i); setupTabs fills both, the navigator counts titles and the
     * pager counts fragments.
     */
    public String[] titles;
    public List<BaseMainFragment> fragments;
    /**
     * Used by beforeSyncData: totalCount is the number of added children and finishedCount how
     * many have answered.
     */
    public int finishedCount;
    public int totalCount;
    /**
     * Created lazily in checkAppUpdate and kept so onActivityResult can forward results with
     * request code 100.
     */
    public AppUpdateManager appUpdateManager;
    /**
     * Latest firmware check result; onResume reads it to skip its work while a sync runs with a
     * forced firmware update pending.
     */
    public FirmwareUpdateInfo firmwareUpdateInfo;

    /**
     * 设备命令监听器
     */
    public OnDeviceCommandListener deviceCommandListener = new OnDeviceCommandListener() {
        @Override
        public void onReceive(DeviceCmd deviceCmd, Object o, AsyncCallback<?, Error> asyncCallback) {
            // Only CMD_SYNC_DATA is handled; the passed object is ignored and the callback is
            // never answered here.
            if (deviceCmd == DeviceCmd.CMD_SYNC_DATA) {
                Logger.logInfo(TAG, "onDeviceCommandListener CMD_SYNC_DATA");
                // 数据同步
                if (!isAdded()) {
                    return;
                }
                // After 500 ms on the UI handler, pulling is enabled before autoRefresh, because
                // onDeviceChange disables it for disconnected states and autoRefresh would
                // otherwise be refused; the refresh then goes through the OnRefreshListener set in
                // initView.
                GlobalHandler.getGlobalUiHandler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        if (refreshLayout != null) {
                            refreshLayout.setEnableRefresh(true);
                            refreshLayout.autoRefresh();
                        } else {
                            Logger.logInfo(TAG, "onDeviceCommandListener refreshLayout == null");
                        }
                    }
                }, 500);
            }
        }
    };

    @Override
    public void initData() {
        Logger.logInfo(TAG, "MainFragment.initData");

        sportService = ModuleManager.getInstance().getSportService();

        // Either puts the header in default mode with pulling enabled or, when not connected,
        // starts a connection attempt.
        refreshConnectState();
        if (isConnected()) {
            // A nonzero tab to switch to after a recreate is cleared and the automatic sync is
            // skipped this time; the next initData will sync.
            if (AppRuntime.recreateToSwitchTab == 0) {
                // 执行同步
                refreshLayout.autoRefresh();
            } else {
                AppRuntime.recreateToSwitchTab = 0;
            }

        }

        // 初始化体态传感器
        GlobalHandler.getGlobalWorkerHandler().post(new Runnable() {
            @Override
            public void run() {
                // The lock pairs with onDestroy, and the DESTROYED check keeps a listener from
                // being started after the release there has run, since nothing would stop that
                // listener later.
                synchronized (MainFragment.this) {
                    if (getLifecycle().getCurrentState() == Lifecycle.State.DESTROYED) {
                        return;
                    }
                    sensorListener = new SensorListener(context);
                    sensorListener.startListening();
                }
            }
        });

        // Paired with removeCommandListener in onDestroy; when deviceService is null no listener
        // is added and device sync commands never trigger a refresh.
        if (deviceService != null) {
            deviceService.addCommandListener(deviceCommandListener);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Returns null instead of inflating when no inflater is given.
        return inflater != null ? inflater.inflate(R.layout.fragment_main, container, false) : null;
    }

    @Override
    public void initView(View parentView, Bundle savedInstanceState) {
        refreshLayout = parentView.findViewById(R.id.refresh_layout);
        statusBar = parentView.findViewById(R.id.status_bar);
        // The cast requires the layout's refresh header to be a SyncDataHeader; any other header
        // type throws ClassCastException here.
        refreshHeader = (SyncDataHeader) refreshLayout.getRefreshHeader();
        if (refreshHeader != null) {
            refreshHeader.bindRefreshLayout(refreshLayout);
            // Every finished refresh closes the layout and starts the update chain, so profile,
            // app and firmware checks follow each sync or connect attempt.
            refreshHeader.setOnRefreshFinishListener(new SyncDataHeader.OnRefreshFinishListener() {
                @Override
                public void onRefreshFinished() {
                    refreshLayout.finishRefresh();
                    checkAppUpdate();
                }
            });

            refreshHeader.setOnRefreshStateListener(new SyncDataHeader.OnRefreshStateListener() {
                @Override
                public void onRefreshStart() {
                    // Forwarded only in FAILURE, the state in which onDeviceChange switches the
                    // header to PULL_TO_CONNECT, so the listener hears about pulls that mean
                    // connect.
                    if (MainFragment.this.deviceState == Device.State.FAILURE
                            && MainFragment.this.onMainPullStateListener != null) {
                        MainFragment.this.onMainPullStateListener.onStateChanged(true);
                    }
                }

                @Override
                public void onRefreshEnd() {
                    if (MainFragment.this.deviceState == Device.State.FAILURE
                            && MainFragment.this.onMainPullStateListener != null) {
                        MainFragment.this.onMainPullStateListener.onStateChanged(false);
                    }
                }
            });
        }

        magicIndicator = parentView.findViewById(R.id.magic_indicator);
        viewPager = parentView.findViewById(R.id.view_pager);

        // Each pull refreshes the status bar, then syncs when the device is connected or starts a
        // connection otherwise; with no deviceService nothing more happens.
        refreshLayout.setOnRefreshListener(new OnRefreshListener() {
            @Override
            public void onRefresh(RefreshLayout refreshLayout) {
                statusBar.refreshStatus();
                if (deviceService != null) {
                    if (deviceService.isConnected()) {
                        prepareSyncData();
                    } else {
                        startConnect();
                    }
                }

            }
        });

        // setupTabs uses viewPager and magicIndicator, so it has to stay after the lookups above.
        setupTabs();
    }

    @Override
    public void onResume() {
        super.onResume();
        // While a sync runs and a forced new firmware is known, onResume returns early: the
        // upgrade dialog stays up and neither the connect state nor the sync age is refreshed.
        if (deviceService != null && isConnected() && deviceService.isSyncing()) {
            if (firmwareUpdateInfo != null && firmwareUpdateInfo.isHasNew() && firmwareUpdateInfo.isForce()) {
                Logger.logError(TAG, "onResume has new fore firmware and return");
                return;
            }
        }

        // Any other resume dismisses the firmware notice; a non-forced one is not shown again for
        // the same version, because checkFirmwareUpdate has already stored it.
        dismissUpgradeDialog();
        refreshConnectState();
        refreshIfSyncStale();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        Logger.logInfo(TAG, "onActivityResult requestCode=" + requestCode + "  resultCode=" + resultCode);
        // 100 is the request code this fragment passes to gotoActivity for the OTA screen; only
        // that code is forwarded, and only after appUpdateManager exists.
        if (appUpdateManager != null && requestCode == 100) {
            appUpdateManager.onActivityResult(this, requestCode, resultCode, data);
        }
    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);

        Logger.logInfo(TAG, "onHiddenChanged hidden=" + hidden);
        refreshConnectState();
        // fragments comes from setupTabs, so this assumes initView has run; only added, visible
        // children are told, with the inverted hidden flag.
        for (BaseMainFragment fragment : fragments) {
            if (fragment != null && fragment.isAdded() && fragment.isVisible()) {
                fragment.onVisibleToUser(!hidden);
            }
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // 释放传感器
        synchronized (this) {
            if (sensorListener != null) {
                sensorListener.stopListening();
            }
        }

        if (deviceService != null) {
            deviceService.removeCommandListener(deviceCommandListener);
        }
    }

    /**
     * 距上次同步超过一小时则自动刷新
     */
    public final void refreshIfSyncStale() {
        if (isAdded() && isConnected()) {
            final long lastSyncTime = SharedPrefsMain.getLastSyncTime();
            // More than 60 * 60 * 1000 = 3,600,000 ms since the stored time triggers a refresh; a
            // sync 90 minutes ago gives 5,400,000 and refreshes. The time is written before the
            // refresh runs, so another resume within the hour posts nothing even if this refresh
            // fails.
            if (System.currentTimeMillis() - lastSyncTime > 60 * 60 * 1000) {
                SharedPrefsMain.setLastSyncTime(System.currentTimeMillis());
                GlobalHandler.getGlobalUiHandler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        if (refreshLayout != null) {
                            refreshLayout.autoRefresh();
                        }
                    }
                }, 500);
            }
        }
    }

    @Override
    public void onDeviceChange(Device.State status) {
        Logger.logInfo(TAG, "MainFragment.onDeviceChange status:" + status);

        deviceState = status;
        // null, EMPTY, UNBIND, CLOSE and FAILURE count as disconnected: a running refresh is
        // finished and pulling is disabled; every other state enables pulling.
        boolean disConnect = status == null || status == Device.State.EMPTY || status == Device.State.UNBIND || status == Device.State.CLOSE || status == Device.State.FAILURE;

        if (disConnect) {
            refreshLayout.finishRefresh();
        }

        refreshLayout.setEnableRefresh(!disConnect);

        // Null only updates the refresh flags above, since a switch on a null enum throws
        // NullPointerException.
        if (status == null) {
            return;
        }

        switch (status) {
            case EMPTY:
                dismissUpgradeDialog();
                // Later EMPTY states only dismiss the dialog; the update chain is not started
                // again by this case.
                if (!emptyChecked) {
                    emptyChecked = true;
                    checkAppUpdate();
                }
                break;

            case BIND:
                refreshLayout.finishRefresh();

                // 绑定后请求删除系统绑定
                if (isWatch() && BleUtil.hasBond(deviceService.getDevice().getMac())) {
                    Logger.logInfo(TAG, "bind success removeBond");
                    try {
                        BleUtil.removeBond(deviceService.getDevice().getMac());
                    } catch (Exception e) {
                        Logger.logError(TAG, "bind success removeBond error:" + ExceptionUtils.getStackMessage(e));
                    }
                }

                break;

            case UNBIND:
                dismissUpgradeDialog();
                break;

            case CONNECTING:
                dismissUpgradeDialog();
                // Shows the connect mode and starts the refresh animation; autoRefresh also runs
                // the OnRefreshListener set in initView.
                refreshHeader.setRefreshMode(SyncDataHeader.Mode.CONNECT);
                refreshLayout.autoRefresh();
                break;

            case OPEN:
                // OPEN depends on the current connection: connected shows the default mode,
                // otherwise connect mode plus a refresh through the refresh listener.
                if (isConnected()) {
                    refreshHeader.setRefreshMode(SyncDataHeader.Mode.DEFAULT);
                } else {
                    refreshHeader.setRefreshMode(SyncDataHeader.Mode.CONNECT);
                    refreshLayout.autoRefresh();
                }

                break;

            case CONNECTED:
                refreshHeader.setRefreshMode(SyncDataHeader.Mode.DEFAULT);
                // The sync follows the repair check on both success and failure, but checkRepair
                // does not call back when it opens the repair or OTA screen, so in those cases no
                // sync starts here.
                checkRepair(new AsyncCallback<Void, Error>() {
                    @Override
                    public void onSuccess(Void unused) {
                        prepareSyncData();
                    }

                    @Override
                    public void onFailure(Error error) {
                        prepareSyncData();
                    }
                });
                break;

            case FAILURE:
                // After 1000 ms pulling is enabled again in PULL_TO_CONNECT mode, undoing the
                // disable above so a pull can retry the connection.
                GlobalHandler.getGlobalUiHandler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        refreshLayout.setEnableRefresh(true);
                        refreshHeader.setRefreshMode(SyncDataHeader.Mode.PULL_TO_CONNECT);
                    }
                }, 1000);

                break;
        }
    }

    @Override
    public void onNetworkChange(boolean isConnected) {
        Logger.logInfo(TAG, "MainFragment.onNetworkChange:" + isConnected);
        refreshConnectState();
    }

    /**
     * 同步数据前通知fragment
     *
     * @param asyncCallback 回调
     */
    public final void beforeSyncData(AsyncCallback<Void, Error> asyncCallback) {
        // The counters are fields reset on each call, so overlapping calls share them.
        finishedCount = 0;
        totalCount = 0;

        // Counting all added children before calling any of them fixes the total first, so a child
        // that answers synchronously inside doBeforeSyncData is compared against the full total.
        for (BaseMainFragment fragment : fragments) {
            if (fragment != null && fragment.isAdded()) {
                totalCount++;
            }
        }

        Logger.logInfo(TAG, "MainFragment.beforeSyncData totalCount=" + totalCount);

        if (totalCount > 0) {
            for (BaseMainFragment fragment : fragments) {
                if (fragment != null && fragment.isAdded()) {
                    // A failure is logged and counted like a success, so the callback succeeds on
                    // the last answer: with three added children the third reply, in any mix of
                    // outcomes, sends success. A child that never answers holds the sync back.
                    fragment.doBeforeSyncData(new AsyncCallback<Void, Error>() {
                        @Override
                        public void onSuccess(Void unused) {
                            finishedCount++;
                            if (finishedCount == totalCount && asyncCallback != null) {
                                asyncCallback.sendSuccessMessage(null);
                            }
                        }

                        @Override
                        public void onFailure(Error error) {
                            finishedCount++;
                            Logger.logError(TAG, "MainFragment.beforeSyncData " + fragment.getClass().getSimpleName() + " doBeforeSyncData onFailure:" + error);
                            if (finishedCount == totalCount && asyncCallback != null) {
                                asyncCallback.sendSuccessMessage(null);
                            }
                        }
                    });
                }
            }
        } else if (asyncCallback != null) {
            asyncCallback.sendSuccessMessage(null);
        }
    }

    /**
     * 同步数据
     */
    public final void startSyncData() {
        Logger.logInfo(TAG, "MainFragment.startSyncData");
        // Runs only while connected; otherwise nothing is uploaded and the header stays as
        // prepareSyncData reset it.
        if (isConnected()) {
            deviceService.uploadDeviceData(new DataUploadAsyncCallback<Integer, Error>() {
                @Override
                public void onSuccess(Integer total) {
                    Logger.logInfo(TAG, "MainFragment.startSyncData onSuccess total:" + total);
                    // A total of zero or less means the device had no data: the header animates to
                    // 100 and children are told there is no sport data; a positive total waits for
                    // onUploadSuccess or onUploadFailure. Sport upload is requested either way
                    // with a null callback.
                    if (total <= 0) {
                        refreshHeader.animateProgress(100, 20);
                        // 当前没有运动数据
                        afterSyncData(false);
                    }
                    refreshHeader.setRefreshMode(SyncDataHeader.Mode.DEFAULT);
                    if (sportService != null) {
                        sportService.uploadSportData(null);
                    }
                }

                @Override
                public void onProgress(float percent) {
                    Logger.logInfo(TAG, "MainFragment.startSyncData onProgress:" + percent);
                    // percent is scaled by 100 and truncated, so 0.456 shows 45.
                    refreshHeader.setSyncDataProgress(((int) (percent * 100)));
                }

                @Override
                public void onFailure(Error error) {
                    Logger.logError(TAG, "MainFragment.startSyncData onFailure:" + error);
                    // A failed device read ends like an empty one: header to 100, default mode,
                    // and children told there is no sport data.
                    refreshHeader.animateProgress(100, 20);
                    refreshHeader.setRefreshMode(SyncDataHeader.Mode.DEFAULT);
                    // 当前没有运动数据
                    afterSyncData(false);
                }

                @Override
                public void onUploadSuccess() {
                    Logger.logInfo(TAG, "MainFragment.startSyncData onUploadSuccess");
                    // Only a successful upload reports sport data as present to the children.
                    afterSyncData(true);
                }

                @Override
                public void onUploadFailure(Error error) {
                    Logger.logError(TAG, "MainFragment.startSyncData onUploadFailure:" + error);
                    afterSyncData(false);
                }
            });
        }
    }

    public final void afterSyncData(boolean hasSportData) {
        Logger.logInfo(TAG, "MainFragment.afterSyncData");
        // Written on every outcome, so refreshIfSyncStale measures from the last finished attempt,
        // not the last successful one.
        SharedPrefsMain.setLastSyncTime(System.currentTimeMillis());
        for (BaseMainFragment fragment : fragments) {
            if (fragment != null && fragment.isAdded()) {
                // Children are notified but not awaited; their results are only logged.
                fragment.doAfterSyncData(hasSportData, new AsyncCallback<Void, Error>() {
                    @Override
                    public void onSuccess(Void unused) {
                        Logger.logInfo(TAG, "MainFragment.afterSyncData " + fragment.getClass().getSimpleName() + " finished");
                    }

                    @Override
                    public void onFailure(Error error) {
                        Logger.logError(TAG, "MainFragment.afterSyncData " + fragment.getClass().getSimpleName() + " onFailure:" + error);
                    }
                });
            }
        }
    }

    public final void prepareSyncData() {
        Logger.logInfo(TAG, "MainFragment.prepareSyncData");

        if (isConnected()) {
            // The header is reset before the pre-sync hooks, so progress from an earlier sync is
            // cleared; when not connected nothing runs.
            refreshHeader.reset();
            beforeSyncData(new AsyncCallback<Void, Error>() {
                @Override
                public void onSuccess(Void unused) {
                    startSyncData();
                }

                @Override
                public void onFailure(Error error) {
                    startSyncData();
                }
            });
        }
    }

    public final void dismissUpgradeDialog() {
        // Before the fragment is added, the dialog is neither dismissed nor cleared.
        if (!isAdded()) {
            return;
        }
        if (upgradeDialog != null) {
            upgradeDialog.dismiss();
            upgradeDialog = null;
        }
    }

    /**
     * 刷新连接状态
     */
    public final void refreshConnectState() {
        // When not connected this calls startConnect, so initData, onResume, onHiddenChanged and
        // onNetworkChange can each start a connection attempt.
        if (isAdded()) {
            if (isConnected()) {
                refreshHeader.setRefreshMode(SyncDataHeader.Mode.DEFAULT);
                refreshLayout.setEnableRefresh(true);
            } else {
                startConnect();
            }
        }
    }

    public final void setupTabs() {
        // Only one title is set, so a single DataFragment tab is built; the sport, today, profile
        // and unknown titles would each map to TodayFragment with the title as argument.
        titles = new String[]{getString(R.string.main_tab_data)};
        fragments = new ArrayList<>();

        for (String str : titles) {
            if (str.equalsIgnoreCase(getString(R.string.main_tab_sport))) {
                fragments.add(TodayFragment.newInstance(str));
            } else if (str.equalsIgnoreCase(getString(R.string.main_tab_data))) {
                fragments.add(DataFragment.newInstance());
            } else if (str.equalsIgnoreCase(getString(R.string.main_tab_today))) {
                fragments.add(TodayFragment.newInstance(str));
            } else if (str.equalsIgnoreCase(getString(R.string.main_tab_profile))) {
                fragments.add(TodayFragment.newInstance(str));
            } else {
                fragments.add(TodayFragment.newInstance(str));
            }
        }

        // Swiping is off; pages change only through title clicks.
        viewPager.setUserInputEnabled(false);
        // The adapter hands out the instances kept in fragments, so the sync and visibility calls
        // in this class reach the same fragments the pager shows.
        viewPager.setAdapter(new FragmentStateAdapter(this) {
            @NonNull
            @Override
            public Fragment createFragment(int position) {
                return fragments.get(position);
            }

            @Override
            public int getItemCount() {
                return fragments.size();
            }
        });

        CommonNavigator commonNavigator = new CommonNavigator(context);
        commonNavigator.setAdjustMode(true);

        commonNavigator.setAdapter(new CommonNavigatorAdapter() {
            @Override
            public int getCount() {
                // Counts titles, guarded against null; with the single title above the navigator
                // shows one tab.
                return titles == null ? 0 : titles.length;
            }

            @Override
            public IPagerIndicator getIndicator(Context context) {
                LinePagerIndicator indicator = new LinePagerIndicator(context);
                indicator.setLineWidth(ResourceLoader.getDimension(context, R.dimen.indicator_line_width));
                indicator.setLineHeight(ResourceLoader.getDimension(context, R.dimen.indicator_line_height));
                indicator.setRoundRadius(ResourceLoader.getDimension(context, R.dimen.indicator_round_radius));
                indicator.setMode(2);
                indicator.setColors(getResources().getColor(R.color.indicator_color_start),
                        getResources().getColor(R.color.indicator_color_end));
                return indicator;
            }

            @Override
            public IPagerTitleView getTitleView(Context context, final int index) {
                SimplePagerTitleView title = new SimplePagerTitleView(context);
                title.setText(titles[index]);
                title.setNormalColor(ResourceLoader.getAttrColor(context, R.attr.tab_title_normal_color));
                title.setSelectedColor(ResourceLoader.getAttrColor(context, R.attr.tab_title_selected_color));
                title.setTextSize(TypedValue.COMPLEX_UNIT_PX, ResourceLoader.getDimension(context, R.dimen.tab_title_text_size));
                title.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Jumps without animation, which still fires onPageSelected below.
                        viewPager.setCurrentItem(index, false);
                    }
                });

                return title;
            }
        });

        magicIndicator.setNavigator(commonNavigator);
        // Forwards pager events to the indicator so its line and colors follow the current page.
        viewPager.registerOnPageChangeCallback(new ViewPager2.OnPageChangeCallback() {
            @Override
            public void onPageScrollStateChanged(int state) {
                super.onPageScrollStateChanged(state);
                magicIndicator.onPageScrollStateChanged(state);
            }

            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
                super.onPageScrolled(position, positionOffset, positionOffsetPixels);
                magicIndicator.onPageScrolled(position, positionOffset, positionOffsetPixels);
            }

            @Override
            public void onPageSelected(int position) {
                super.onPageSelected(position);
                magicIndicator.onPageSelected(position);

                // Each visible child is told whether it is the selected page; children not visible
                // are skipped.
                for (int i = 0; i < fragments.size(); i++) {
                    if (fragments.get(i).isVisible()) {
                        fragments.get(i).onVisibleToUser(i == position);
                    }
                }
            }
        });

    }

    public final void startConnect() {
        Logger.logInfo(TAG, "MainFragment.startConnect android-sdk=" + Build.VERSION.SDK_INT);
        // Stops with a log when BLE is off or deviceService is null; an empty local device list is
        // refreshed first and only a non-empty result goes on to the permission step, while a
        // failed refresh is only logged.
        if (!BleUtil.isBleEnabled()) {
            Logger.logError(TAG, "MainFragment.startConnect ble disable");
            return;
        }
        if (deviceService == null) {
            Logger.logError(TAG, "MainFragment.startConnect deviceService is null");
            return;
        }
        if (deviceService.isDeviceEmpty()) {
            Logger.logInfo(TAG, "startConnect local hasDevice=false");
            deviceService.refreshDeviceList(new AsyncCallback<Void, Error>() {

                @Override
                public void onSuccess(Void r) {
                    boolean hasDevice = !deviceService.isDeviceEmpty();
                    Logger.logInfo(TAG, "startConnect refreshDeviceList onSuccess: hasDevice=" + hasDevice);
                    if (hasDevice) {
                        requestPermission();
                    }
                }

                @Override
                public void onFailure(Error error) {
                    Logger.logError(TAG, "startConnect refreshDeviceList onFailure:" + error);
                }
            });
        } else {
            requestPermission();
        }
    }

    public final void requestPermission() {
        // With BLE permission the connection starts at once; otherwise a request is made unless
        // one is pending, and the connection follows only if granted. A denial clears the flag, so
        // the next call asks again.
        if (PermissionChecker.hasBlePermission(context)) {
            Logger.logInfo(TAG, "requestPermission has ble permission and start connect");
            connectReal();
        } else {
            Logger.logInfo(TAG, "requestPermission isPermissionRequesting=" + permissionRequesting);
            if (permissionRequesting) {
                return;
            }
            permissionRequesting = true;
            PermissionHelper.requestPermission(context, getChildFragmentManager(), true, grant -> {
                Logger.logInfo(TAG, "requestPermission result=" + grant);
                permissionRequesting = false;
                if (grant) {
                    connectReal();
                }
            });
        }
    }

    public final void connectReal() {
        Logger.logInfo(TAG, "connectReal");
        if (deviceService != null) {
            // Connects with no callback.
            deviceService.connect(null);
        }
    }

    /**
     * 检查个人资料是否完善
     */
    public final void checkProfile() {
        AccountInfo info = getAccountInfo();

        if (info == null) {
            return;
        }
        PersonProfile profile = info.getProfile();
        if (profile == null) {
            return;
        }

        PersonProfile.Profile personProfile = profile.getList();
        if (personProfile == null) {
            return;
        }

        Logger.logInfo(TAG, "MainFragment.finishProfile profile=" + GSON.toJson(personProfile));
        // Complete only when gender is exactly "male" or "female" and weight, height and birthday
        // are non-null; anything else, such as an empty gender, opens the profile screen with
        // register_for_setting true. A missing account, profile or list returns without opening
        // anything.
        if (TextUtils.equals(personProfile.getGender(), "male") || TextUtils.equals(personProfile.getGender(), "female")) {
            if (personProfile.getWeight() != null && personProfile.getHeight() != null && personProfile.getBirthday() != null) {
                // 性别，体重，身高，生日都不为空，则不需要跳转完善资料
                return;
            }
        }

        Bundle bundle = new Bundle();
        bundle.putBoolean("register_for_setting", true);
        gotoActivity("/user/profile", bundle);
    }

    /**
     * 获取app更新
     */
    public final void checkAppUpdate() {
        // Runs on every call and may open the profile screen while the update checks continue.
        checkProfile();
        Logger.logInfo(TAG, "MainFragment.checkAppUpdate");

        // While app updates are disabled the app update check is skipped and only firmware is
        // checked.
        // Every path except confirming an app update goes on to the firmware check.
        if (AppRuntime.appUpdateDisabled) {
            checkFirmwareUpdate();
        } else {
            if (appUpdateManager == null) {
                appUpdateManager = new AppUpdateManager();
            }

            appUpdateManager.checkAppUpdate(new AsyncCallback<AppUpdateInfo, Error>() {
                @Override
                public void onSuccess(AppUpdateInfo updateInfo) {
                    boolean needShow = false;
                    // Needs new-version info and an added fragment; otherwise it goes straight to
                    // the firmware check.
                    if (updateInfo != null && updateInfo.isHasNew() && isAdded()) {
                        if (updateInfo.isForce()) {
                            needShow = true;
                        } else {
                            // A non-forced update shows once per version code: stored 12 and new
                            // 13 shows it and stores 13, and a later check still offering 13 skips
                            // it. A forced update shows every time.
                            if (GlobalSharedPrefs.getUpgradeVersionApp() < updateInfo.getNewVersionCode()) {
                                needShow = true;
                                GlobalSharedPrefs.setUpgradeVersionApp(updateInfo.getNewVersionCode());
                            }
                        }
                        Logger.logInfo(TAG, "MainFragment.checkAppUpdate needShow=" + needShow);
                        if (needShow) {
                            appUpdateManager.showUpdateDialog(MainFragment.this, new AppUpdateManager.OnCheckUpdateListener() {
                                @Override
                                public void onCancel() {
                                    Logger.logInfo(TAG, "MainFragment.checkAppUpdate user cancel to update");
                                    checkFirmwareUpdate();
                                }

                                @Override
                                public void onConfirm() {
                                    Logger.logInfo(TAG, "MainFragment.checkAppUpdate user confirm to update");
                                }
                            });
                        } else {
                            checkFirmwareUpdate();
                        }
                    } else {
                        checkFirmwareUpdate();
                    }
                }

                @Override
                public void onFailure(Error error) {
                    Logger.logError(TAG, "MainFragment.checkAppUpdate onFailure:" + error);
                    checkFirmwareUpdate();
                }
            });
        }
    }

    /**
     * 检查设备固件升级
     */
    public final void checkFirmwareUpdate() {
        Logger.logInfo(TAG, "MainFragment.checkFirmwareUpdate");
        // When not connected, any notice is dismissed and no request is made.
        if (!isConnected()) {
            dismissUpgradeDialog();
            return;
        }

        deviceService.checkFirmwareUpdate(new AsyncCallback<FirmwareUpdateInfo, Error>() {
            @Override
            public void onSuccess(FirmwareUpdateInfo info) {
                // Stored before the isAdded check, so onResume sees the latest result even if it
                // arrived while detached.
                firmwareUpdateInfo = info;
                if (!isAdded()) {
                    return;
                }
                // 没有新版本
                if (!info.isHasNew()) {
                    dismissUpgradeDialog();
                    return;
                }
                // A non-forced version shows once per version name, compared ignoring case, with
                // the name stored before the dialog shows; a forced one shows every time and has
                // no cancel button.
                if (!info.isForce()) {
                    // 是否已弹窗提示过
                    if (GlobalSharedPrefs.getUpgradeVersion().equalsIgnoreCase(info.getNewVersion())) {
                        return;
                    } else {
                        GlobalSharedPrefs.setUpgradeVersion(info.getNewVersion());
                    }
                }
                // Any earlier notice is dismissed first, so only one upgradeDialog is tracked.
                dismissUpgradeDialog();

                upgradeDialog = new UpgradeNoticeDialog.Builder()
                        .setContent(info.getChangeLog())
                        .setTitle(getString(R.string.firmware_new_version_title) + info.getNewVersion())
                        .setCancelVisible(!info.isForce())
                        .setConfirmListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                // 判断电量
                                if (!info.isForce()) {
                                    // A non-forced notice closes on confirm; a forced one stays up
                                    // while the power reading loads.
                                    dismissUpgradeDialog();
                                }
                                showLoadingDialog();
                                deviceService.getBleService().getDeviceRemainingPower(new AsyncCallback<Integer, Error>() {
                                    @Override
                                    public void onSuccess(Integer power) {
                                        Logger.logInfo(TAG, "getDeviceRemainingPower onSuccess:" + power);
                                        dismissLoadingDialog();
                                        // A reading of 20 or more opens the OTA screen with
                                        // request code 100, which onActivityResult forwards; 19 or
                                        // less shows a tip whose confirm handler is empty. A
                                        // failed reading only hides the loading dialog.
                                        if (power >= 20) {
                                            Bundle bundle = new Bundle();
                                            bundle.putParcelable("updateInfo", info);
                                            gotoActivity("/device/ota", bundle, 100);
                                        } else {
                                            new ConfirmDialog.Builder()
                                                    .setContent(getString(R.string.device_low_power_tip))
                                                    .setConfirm(getString(R.string.common_confirm), new View.OnClickListener() {
                                                        @Override
                                                        public void onClick(View v) {

                                                        }
                                                    }).build().show(getChildFragmentManager(), null);
                                        }
                                    }

                                    @Override
                                    public void onFailure(Error error) {
                                        Logger.logError(TAG, "getDeviceRemainingPower onFailure:" + error);
                                        dismissLoadingDialog();
                                    }
                                });
                            }
                        })
                        .build();
                upgradeDialog.show(getChildFragmentManager(), null);
                Logger.logInfo(TAG, "MainFragment.checkFirmwareUpdate show upgradeNoticeDialog");
            }

            @Override
            public void onFailure(Error error) {
                Logger.logError(TAG, "MainFragment.checkFirmwareUpdate onFailure:" + error);
            }
        });
    }

    /**
     * 检查是否需要修复文件
     */
    public final void checkRepair(AsyncCallback<Void, Error> asyncCallback) {
        Logger.logInfo(TAG, "MainFragment.checkRepair");

        // With no deviceService the callback is never called, so the CONNECTED case starts no
        // sync.
        if (deviceService != null) {
            deviceService.fetchRepairFile(new AsyncCallback<RepairFileInfo, Error>() {
                @Override
                public void onSuccess(RepairFileInfo repairFileInfo) {
                    // When isWatch() is true the repair info is not used; a firmware check runs
                    // instead, and a new version opens the OTA screen flagged isResRepair without
                    // calling back, while no new version or a failure reports success.
                    if (isWatch()) {
                        deviceService.checkFirmwareUpdate(new AsyncCallback<FirmwareUpdateInfo, Error>() {
                            @Override
                            public void onSuccess(FirmwareUpdateInfo firmwareUpdateInfo) {
                                Logger.logInfo(TAG, "MainFragment.checkRepair onSuccess:" + GSON.toJson(firmwareUpdateInfo));
                                if (isAdded() && firmwareUpdateInfo.isHasNew()) {
                                    Bundle bundle = new Bundle();
                                    bundle.putParcelable("updateInfo", firmwareUpdateInfo);
                                    bundle.putBoolean("isResRepair", true);
                                    gotoActivity("/device/ota", bundle, 100);
                                } else {
                                    if (asyncCallback != null) {
                                        asyncCallback.sendSuccessMessage(null);
                                    }
                                }
                            }

                            @Override
                            public void onFailure(Error error) {
                                Logger.logError(TAG, "MainFragment.checkRepair onFailure:" + error);
                                if (asyncCallback != null) {
                                    asyncCallback.sendSuccessMessage(null);
                                }
                            }
                        });

                    } else {
                        // Other devices open the repair screen when the info's code is 0, again
                        // without calling back; null info or another code reports success.
                        if (repairFileInfo != null && repairFileInfo.getCode() == 0) {
                            Bundle bundle = new Bundle();
                            bundle.putParcelable("key_parcelable", repairFileInfo);
                            gotoActivity("/device/repair", bundle, null);
                        } else {
                            if (asyncCallback != null) {
                                asyncCallback.sendSuccessMessage(null);
                            }
                        }

                    }
                }

                @Override
                public void onFailure(Error error) {
                    // A failed fetch still reports success, so the sync in onDeviceChange goes
                    // ahead.
                    Logger.logError(TAG, "MainFragment.checkRepair onFailure:" + error);
                    if (asyncCallback != null) {
                        asyncCallback.sendSuccessMessage(null);
                    }
                }
            });
        }
    }
}
