/*
 * Keeps an overlay view in step with the device service's global connection status. One listener
 * instance is created in the constructor, registered in onAttachedToWindow and removed in
 * onDetachedFromWindow. Each callback routes a Device.State through updateVisibility, which hides
 * the view only for CONNECTED. While visible, the view consumes every touch it receives.
 */
package com.ralvalia.groot.base.ui.widgets;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import com.ralvalia.groot.base.ui.R;
import com.ralvalia.groot.base.ui.theme.ThemeHelper;
import com.ralvalia.groot.global.device.Device;
import com.ralvalia.groot.global.service.ModuleManager;
import com.ralvalia.groot.global.service.listener.OnGlobalStatusListener;
import com.ralvalia.groot.global.service.module.DeviceService;

/**
 * 页面蒙层，设备未连接时显示并拦截触摸。
 */
public class MaskLayerView extends View {

    /**
     * Set when the view is attached and reused on detach to remove the listener it registered.
     */
    public DeviceService deviceService;

    public OnGlobalStatusListener statusListener;


    public MaskLayerView(Context context, AttributeSet attrs) {
        super(context, attrs);

        setClickable(false); // 禁止点击相关事件
        setEnabled(false);

        // The theme is checked only once, at construction, so the background does not follow a
        // later theme switch.
        if (ThemeHelper.isDarkTheme()) {
            setBackgroundResource(R.drawable.b);
        } else {
            setBackgroundResource(R.drawable.a);
        }

        // Only the CONNECTED state hides the mask. Every other callback, Bluetooth opening or closing
        // included, shows it.
        statusListener = new OnGlobalStatusListener() {
            @Override
            public void onBleClose() {
                applyState(MaskLayerView.this, Device.State.CLOSE);
            }

            @Override
            public void onBleOpen() {
                applyState(MaskLayerView.this, Device.State.OPEN);
            }

            @Override
            public void onConnected() {
                applyState(MaskLayerView.this, Device.State.CONNECTED);
            }

            @Override
            public void onConnecting() {
                applyState(MaskLayerView.this, Device.State.CONNECTING);
            }

            @Override
            public void onDisconnected() {
                applyState(MaskLayerView.this, Device.State.DISCONNECTED);
            }

            @Override
            public void onUnbind() {
                applyState(MaskLayerView.this, Device.State.UNBIND);
            }
        };
    }


    /**
     * Static bridge through which the anonymous listener reaches the instance's updateVisibility.
     */
    public static void applyState(MaskLayerView view, Device.State state) {
        view.updateVisibility(state);
    }

    public final void updateVisibility(Device.State state) {
        // A null state is treated as OPEN, which shows the mask.
        state = state == null ? Device.State.OPEN : state;
        if (state == Device.State.CONNECTED) {

            setVisibility(GONE);
        } else {

            setVisibility(VISIBLE);
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Returning true consumes every touch, even though the view is not clickable, so views
        // below it get nothing while it is visible.
        return true;
    }

    @Override
    public boolean performClick() {

        // Reports a click as handled without running any click listener.
        return true;
    }


    @Override
    public void onAttachedToWindow() {
        super.onAttachedToWindow();
        // If the module manager or device service is missing, no listener is registered and
        // visibility stays as the layout set it.
        if (ModuleManager.getInstance() != null) {

            deviceService = ModuleManager.getInstance().getDeviceService();

            if (deviceService != null) {
                deviceService.addGlobalStatusListener(statusListener);
                Device device = deviceService.getDevice();
                if (device != null) {
                    updateVisibility(device.getState());
                } else {
                    // With no device at all, the mask is shown.
                    setVisibility(VISIBLE);
                }
            }
        }
    }

    @Override
    public void onDetachedFromWindow() {
        super.onDetachedFromWindow();

        if (deviceService != null) {
            // The view is hidden and unregistered only if a service was obtained on attach.
            setVisibility(GONE);
            deviceService.removeGlobalStatusListener(statusListener);
        }
    }
}
