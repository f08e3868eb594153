/*
 * A vertical banner that shows either a device problem row (Bluetooth off or sync failure, with an
 * action link) or a no-network row, and hides both otherwise. While attached it listens to the
 * device service's status callbacks and to connectivity broadcasts. Status callbacks go through
 * refreshDeviceStatus, which stores the state and sets texts and visibility. Network broadcasts go
 * through refreshStatus, which reuses the stored state. Attach registers the receiver and listener
 * and detach removes them, so the two calls must pair up.
 */
package com.ralvalia.groot.base.ui.widgets;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.provider.Settings;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.ralvalia.groot.base.ui.R;
import com.ralvalia.groot.base.ui.theme.ResourceLoader;
import com.ralvalia.groot.base.ui.utils.ViewUtils;
import com.ralvalia.groot.base.ui.webview.WebViewActivity;
import com.ralvalia.groot.global.Api;
import com.ralvalia.groot.global.AppRuntime;
import com.ralvalia.groot.global.device.Device;
import com.ralvalia.groot.global.service.ModuleManager;
import com.ralvalia.groot.global.service.listener.OnGlobalStatusListener;
import com.ralvalia.groot.global.service.module.DeviceService;
import com.ralvalia.groot.lib.common.util.BleUtil;
import com.ralvalia.groot.lib.common.util.NetworkUtil;
import com.ralvalia.groot.lib.log.Logger;

public class RyStatusBar extends LinearLayout implements View.OnClickListener {
    public final String tag = getClass().getSimpleName();
    public NetworkReceiver networkReceiver;
    public OnGlobalStatusListener statusListener;
    /**
     * Last state given to refreshDeviceStatus, null until the first one. refreshStatus and onClick
     * read it to choose rows and actions.
     */
    public Device.State deviceState;

    public LinearLayout deviceLayout;
    public TextView titleText;
    public TextView actionText;
    public LinearLayout networkLayout;
    public TextView subtitleText;

    public DeviceService deviceService;

    public RyStatusBar(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public RyStatusBar(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        setOrientation(LinearLayout.VERTICAL);
        LayoutInflater inflater = (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // The layout is inflated directly into this view, so the views found below are its own
        // children.
        if (null != inflater) {
            View view = inflater.inflate(R.layout.P, this);
            deviceLayout = view.findViewById(R.id.O);
            titleText = view.findViewById(R.id.o0);
            actionText = view.findViewById(R.id.n0);
            // Only the action text is clickable, and onClick checks its id before acting.
            actionText.setOnClickListener(this);
            networkLayout = view.findViewById(R.id.P);
            subtitleText = view.findViewById(R.id.x0);
        }

        // Each callback maps to one Device.State and goes through the static helper to
        // refreshDeviceStatus. The listener is kept in a field so the same instance can be removed
        // on detach.
        statusListener = new OnGlobalStatusListener() {
            @Override
            public void onEmpty() {
                updateDeviceState(RyStatusBar.this, Device.State.EMPTY);
            }

            @Override
            public void onFailure() {
                updateDeviceState(RyStatusBar.this, Device.State.FAILURE);
            }

            @Override
            public void onConnecting() {
                updateDeviceState(RyStatusBar.this, Device.State.CONNECTING);
            }

            @Override
            public void onConnected() {
                updateDeviceState(RyStatusBar.this, Device.State.CONNECTED);
            }

            @Override
            public void onDisconnected() {
                updateDeviceState(RyStatusBar.this, Device.State.DISCONNECTED);
            }

            @Override
            public void onUnbind() {
                updateDeviceState(RyStatusBar.this, Device.State.UNBIND);
            }

            @Override
            public void onBleOpen() {
                updateDeviceState(RyStatusBar.this, Device.State.OPEN);
            }

            @Override
            public void onBleClose() {
                updateDeviceState(RyStatusBar.this, Device.State.CLOSE);
            }
        };
    }

    /**
     * Static bridge used by the anonymous listener; it only forwards to the instance method.
     */
    public static void updateDeviceState(RyStatusBar layout, Device.State state) {
        layout.refreshDeviceStatus(state);
    }

    public final void refreshDeviceStatus(Device.State deviceState) {
        Logger.logInfo(tag, "refreshDeviceStatus currentStatus=" + this.deviceState + "  status=" + deviceState);
        // A null state is treated as OPEN. That hides the device row and shows the network row
        // only when offline.
        if (deviceState == null) {
            deviceState = Device.State.OPEN;
        }
        this.deviceState = deviceState;

        // CONNECTING, CONNECTED, UNBIND, OPEN, EMPTY and DISCONNECTED hide the device row and let
        // current connectivity decide the network row. CLOSE and FAILURE fill in the title and
        // action texts, show the device row and hide the network row, even when offline.
        switch (deviceState) {
            case CONNECTING:
            case CONNECTED:
            case UNBIND:
            case OPEN:
            case EMPTY:
            case DISCONNECTED:
                ViewUtils.setGoneAll(deviceLayout);
                ViewUtils.setVisibleIf(!NetworkUtil.isNetworkAvailable(getContext()), networkLayout);
                break;
            case CLOSE: // 蓝牙关闭
                titleText.setText(getContext().getString(R.string.c));
                actionText.setText(getContext().getString(R.string.n));
                ViewUtils.setVisibleAll(deviceLayout);
                ViewUtils.setGoneAll(networkLayout);
                break;
            case FAILURE: // 设备同步失败
                titleText.setText(getContext().getString(R.string.d));
                actionText.setText(getContext().getString(R.string.h));
                ViewUtils.setVisibleAll(deviceLayout);
                ViewUtils.setGoneAll(networkLayout);
                break;
            default:
                break;
        }
    }

    /**
     * Re-evaluates visibility after a connectivity change without touching deviceState. Traced:
     * online with CLOSE shows only the device row, and online otherwise hides both. Offline with
     * CLOSE shows only the device row, and offline otherwise shows only the network row.
     */
    public void refreshStatus() {
        Logger.logInfo(tag, "refreshStatus");
        boolean hasNet = NetworkUtil.isNetworkAvailable(getContext());
        if (hasNet) {
            ViewUtils.setVisibleIf(Device.State.CLOSE == deviceState, deviceLayout);
            ViewUtils.setGoneAll(networkLayout);
        } else {
            if (deviceState == Device.State.CLOSE) {
                ViewUtils.setVisibleAll(deviceLayout);
                ViewUtils.setGoneAll(networkLayout);
            } else {
                ViewUtils.setVisibleAll(networkLayout);
                ViewUtils.setGoneAll(deviceLayout);
            }
        }
    }

    @Override
    public void onAttachedToWindow() {
        super.onAttachedToWindow();
        // Registration needs both the module manager and its device service. Without them no
        // status callbacks arrive and deviceService stays null, which also skips the listener
        // removal on detach.
        ModuleManager moduleManager = ModuleManager.getInstance();
        if (moduleManager != null) {
            deviceService = moduleManager.getDeviceService();
            if (null != deviceService) {
                deviceService.addGlobalStatusListener(statusListener);
                Device device = deviceService.getDevice();
                Logger.logInfo(tag, "onAttachedToWindow device=" + device);
                if (device != null) {
                    // When Bluetooth is off, the device's stored state is ignored and CLOSE is
                    // shown instead.
                    if (BleUtil.isBleEnabled()) {
                        refreshDeviceStatus(device.getState());
                    } else {
                        refreshDeviceStatus(Device.State.CLOSE);
                    }
                } else {
                    // Without a device, only the device row is hidden; the network row is handled
                    // by the connectivity check below.
                    ViewUtils.setGoneAll(deviceLayout);
                }
            }
        }

        // 注册广播
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction(ConnectivityManager.CONNECTIVITY_ACTION);
        networkReceiver = new NetworkReceiver();
        // A new receiver is created on every attach and unregistered on detach. Unregistering a
        // receiver that was never registered throws IllegalArgumentException, so detach depends on
        // a prior attach.
        getContext().registerReceiver(networkReceiver, intentFilter);
        // Only the offline case is refreshed right away. When online, the rows keep whatever the
        // device refresh above left.
        if (!NetworkUtil.isNetworkAvailable(getContext())) {
            refreshStatus();
        }
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.n0) {
            // With Bluetooth off, the action opens the system Bluetooth settings. On sync failure
            // it opens an in-app web page. In other states it does nothing.
            if (deviceState == Device.State.CLOSE) {
                Intent intent = new Intent(Settings.ACTION_BLUETOOTH_SETTINGS);
                getContext().startActivity(intent);
            } else if (deviceState == Device.State.FAILURE) {
                DeviceService deviceService = ModuleManager.getInstance().getDeviceService();
                // A missing device service counts as not a watch, so false is passed to
                // Api.getWebBaseUrl.
                boolean connect = deviceService == null ? false : deviceService.isWatch();
                Intent intent = new Intent(getContext(), WebViewActivity.class);
                // The FAQ address is built from the web base URL (which depends on whether the
                // device is a watch), the pages' path segment, and the sync-question path.
                intent.putExtra("url", Api.getWebBaseUrl(connect) + AppRuntime.webPagePath + "faq#/question/sync/all");
                getContext().startActivity(intent);
            }
        }
    }

    @Override
    public void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        getContext().unregisterReceiver(networkReceiver);
        // The listener is removed only if one was added, which deviceService being non-null
        // indicates.
        if (null != deviceService) {
            ViewUtils.setGoneAll(deviceLayout);
            deviceService.removeGlobalStatusListener(statusListener);
        }
    }

    /**
     * Theme 0 sets both the title and subtitle to a fixed color resource. Any other value takes a
     * color from the current theme attributes. actionText is left unchanged either way.
     */
    public void setTheme(int theme) {
        if (theme == 0) {
            titleText.setTextColor(ResourceLoader.getColor(getContext(), R.color.o));
            subtitleText.setTextColor(ResourceLoader.getColor(getContext(), R.color.o));
        } else {
            titleText.setTextColor(ResourceLoader.getAttrColor(getContext(), R.attr.e));
            subtitleText.setTextColor(ResourceLoader.getAttrColor(getContext(), R.attr.e));
        }
    }

    /**
     * An inner, non-static class so it can call refreshStatus on its enclosing view. Every
     * broadcast triggers a full refresh regardless of the intent's contents.
     */
    public class NetworkReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            refreshStatus();
        }
    }
}
