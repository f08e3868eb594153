/*
 * Lists the apps a user installed, plus updated system apps, minus any package named in the
 * "key_parcelable" extra, and gives each row a switch for that package's notification setting.
 * initData copies the excluded names and then calls loadInstalledApps. That method fills
 * installedApps on a global worker handler and then returns to the UI thread to refresh the list.
 * installedApps is the same list object the adapter was built with, so refilling it in place is
 * what feeds the rows. The UI step uses adapter and recyclerView, so initView must have set them
 * before the worker finishes.
 */
package com.ralvalia.groot.device.ui;

import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.widget.CompoundButton;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.LinearLayoutManager;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.ralvalia.groot.base.ui.theme.ResourceLoader;
import com.ralvalia.groot.base.ui.utils.ViewUtils;
import com.ralvalia.groot.base.ui.widgets.FeatureItemSwitch;
import com.ralvalia.groot.base.ui.widgets.FeatureTitleBar;
import com.ralvalia.groot.base.ui.widgets.RyRecyclerView;
import com.ralvalia.groot.device.base.BaseDeviceActivity;
import com.ralvalia.groot.device.model.entity.InstalledAppInfo;
import com.ralvalia.groot.device.notification.AppNotificationManager;
import com.ralvalia.groot.global.device.Device;
import com.ralvalia.groot.lib.common.asynccallback.AsyncCallback;
import com.ralvalia.groot.lib.common.error.Error;
import com.ralvalia.groot.lib.common.handler.GlobalHandler;
import com.yqritc.recyclerviewflexibledivider.HorizontalDividerItemDecoration;

import java.util.ArrayList;
import java.util.List;

/**
 * <p>
 * 通知：其他应用设置
 */
public class NotificationOtherAppActivity extends BaseDeviceActivity {
    public AppAdapter adapter;
    /**
     * Owned by this activity and shared by reference with AppAdapter; it is cleared and refilled
     * in place, never replaced, so the adapter keeps seeing it.
     */
    public List<InstalledAppInfo> installedApps = new ArrayList<>();
    /**
     * Package names to leave out of the list, filled once from the intent extra.
     */
    public List<String> excludedPackages = new ArrayList<>();
    public RyRecyclerView recyclerView;

    @Override
    public void onDeviceStateChange(@NonNull Device.State state) {
        switch (state) {
            case CONNECTED:
                break;
            default:
                break;
        }
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activityNotificationOtherApp);
    }

    @Override
    public void initData() {
        // With no extra, or a null list, nothing is excluded and every non-system app is shown.
        if (getIntent().hasExtra("key_parcelable")) {
            ArrayList<String> list = getIntent().getStringArrayListExtra("key_parcelable");
            if (list != null) {
                excludedPackages.addAll(list);
            }
        }


        loadInstalledApps();
    }

    @Override
    public void initView() {
        FeatureTitleBar titleBar = findViewById(R.id.titleBar);
        titleBar.setTitle(getString(R.string.notificationOtherAppTitle));

        recyclerView = findViewById(R.id.recyclerView);
        adapter = new AppAdapter(installedApps);
        recyclerView.setLayoutManager(new LinearLayoutManager(context));
        recyclerView.setHasFixedSize(true);
        recyclerView.setNestedScrollingEnabled(false);
        recyclerView.setAdapter(adapter);
        recyclerView.addItemDecoration(new HorizontalDividerItemDecoration.Builder(context)
                .color(ResourceLoader.getAttrColor(context, R.attr.dividerColor))
                .sizeResId(R.dimen.dividerSize)
                .marginResId(R.dimen.dividerMarginStart, R.dimen.dividerMarginEnd)
                .build());
    }

    /**
     * Shows the loading dialog, builds the list off the UI thread, then hides the dialog and
     * reveals the list.
     */
    public final void loadInstalledApps() {
        showLoadingDialog();
        GlobalHandler.getGlobalWorkerHandler().post(new Runnable() {
            @Override
            public void run() {
                List<InstalledAppInfo> list = installedApps;
                // Clearing first means a second call rebuilds the list rather than appending
                // duplicate rows.
                list.clear();
                List<ApplicationInfo> installPkgs = getPackageManager().getInstalledApplications(PackageManager.GET_META_DATA);
                for (ApplicationInfo applicationInfo : installPkgs) {
                    if (applicationInfo == null) continue;
                    // Skips an app only when FLAG_SYSTEM is set and FLAG_UPDATED_SYSTEM_APP is
                    // not. A preinstalled app that has been updated has both flags and is kept. A
                    // preinstalled app with no update has only FLAG_SYSTEM and is dropped. A
                    // user-installed app has neither and is kept.
                    if ((applicationInfo.flags & ApplicationInfo.FLAG_SYSTEM) > 0 &&
                            (applicationInfo.flags & ApplicationInfo.FLAG_UPDATED_SYSTEM_APP) == 0) continue;
                    // The exclusion check runs once per app and matches exact package names.
                    if (excludedPackages.contains(applicationInfo.packageName)) continue;
                    InstalledAppInfo installedAppInfo = new InstalledAppInfo();
                    installedAppInfo.setAppId(applicationInfo.packageName);
                    // The label and icon are loaded here on the worker, so binding a row never
                    // touches the PackageManager.
                    installedAppInfo.setName(applicationInfo.loadLabel(getPackageManager()).toString());
                    installedAppInfo.setIcon(applicationInfo.loadIcon(getPackageManager()));
                    list.add(installedAppInfo);
                }
                // Adapter refresh and view visibility changes must run on the UI thread, so they
                // are posted back after the loop.
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        dismissLoadingDialogOnUi();
                        adapter.notifyDataSetChanged();
                        ViewUtils.setVisibleAll(recyclerView);
                    }
                });
            }
        });
    }

    /**
     * Binds each InstalledAppInfo to an itemNotificationApp row holding a FeatureItemSwitch.
     */
    public class AppAdapter extends BaseQuickAdapter<InstalledAppInfo, BaseViewHolder> {
        public AppAdapter(List<InstalledAppInfo> data) {
            super(R.layout.itemNotificationApp, data);
        }

        @Override
        public void convert(BaseViewHolder helper, InstalledAppInfo item) {
            FeatureItemSwitch view = helper.getView(R.id.itemSwitch);
            // The checked state is read from AppNotificationManager each time a row is bound, not
            // kept in InstalledAppInfo. The previous app's listener is removed first, so binding a
            // recycled row saves nothing.
            view.setTitle(item.getName())
                    .setIcon(item.getIcon())
                    .setOnCheckedChangeListener(null)
                    .setChecked(AppNotificationManager.getInstance().isPackageEnabled(item.getAppId()))
                    .setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                        @Override
                        public void onCheckedChanged(CompoundButton compoundButton, boolean b) {
                            // Sends the switch's new state for this package, passing the current
                            // isNotificationEnable value along with it.
                            AppNotificationManager.getInstance().saveNotificationSetting(AppNotificationManager.getInstance().isNotificationEnable(), item.getAppId(), view.isChecked(), new AsyncCallback<Boolean, Error>() {
                                @Override
                                public void onSuccess(Boolean aBoolean) {
                                    if (!aBoolean) {
                                        // When the save reports false, the switch is set back to
                                        // its state before the tap.
                                        view.setChecked(!b, true, false);
                                    }
                                }

                                @Override
                                public void onFailure(Error error) {
                                    // When the save fails, the switch is likewise set back to its
                                    // state before the tap.
                                    view.setChecked(!b, true, false);
                                }
                            });
                        }
                    });
        }
    }
}
