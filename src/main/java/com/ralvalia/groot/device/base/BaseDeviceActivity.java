/*
 * Base activity that keeps subclasses informed of the shared device's connection and Bluetooth
 * state and reconnects it whenever the screen resumes. onCreate registers globalStatusListener
 * with the DeviceCenter singleton and onDestroy removes it, so callbacks reach the activity only
 * between those two calls. Each listener callback logs under the activity's logTag through the
 * tagFor helpers. Except for onUnbind, it then posts onDeviceStateChange to the global UI handler,
 * so subclasses receive states on that handler's thread. onResume calls connectDevice, which asks
 * DeviceCenter to connect only when a current device exists, permissions are held and the device
 * is not yet connected.
 */
package com.ralvalia.groot.device.base;

import android.os.Bundle;

import com.ralvalia.groot.base.ui.abs.BaseActivity;
import com.ralvalia.groot.device.DeviceCenter;
import com.ralvalia.groot.global.compat.Compat;
import com.ralvalia.groot.global.device.BleService;
import com.ralvalia.groot.global.device.Device;
import com.ralvalia.groot.global.permission.PermissionChecker;
import com.ralvalia.groot.global.service.listener.OnGlobalStatusListener;
import com.ralvalia.groot.lib.common.handler.GlobalHandler;
import com.ralvalia.groot.lib.log.Logger;

/**
 * 提供一些方便的默认接口，简化代码。
 * 但必须规定同一时间只有一台设备连接，否则这里实现有问题。
 */

public abstract class BaseDeviceActivity extends BaseActivity {

    /**
     * Listener shared with DeviceCenter. Every callback except onUnbind maps to a Device.State and
     * is delivered later by posting to the global UI handler, not inline on the reporting thread.
     */
    public OnGlobalStatusListener globalStatusListener = new OnGlobalStatusListener() {

        @Override
        public void onConnecting() {
            Logger.logInfo(tagForConnecting(BaseDeviceActivity.this), "BaseDeviceActivity onConnecting");
            // The state change runs on the global UI handler rather than on the thread that
            // reported it, so subclass UI code in onDeviceStateChange runs there.
            GlobalHandler.getGlobalUiHandler().post(new Runnable() {
                @Override
                public void run() {
                    BaseDeviceActivity.this.onDeviceStateChange(Device.State.CONNECTING);
                }
            });
        }

        @Override
        public void onConnected() {
            Logger.logInfo(tagForConnected(BaseDeviceActivity.this), "BaseDeviceActivity onConnected");
            GlobalHandler.getGlobalUiHandler().post(new Runnable() {
                @Override
                public void run() {
                    BaseDeviceActivity.this.onDeviceStateChange(Device.State.CONNECTED);
                }
            });

        }

        @Override
        public void onDisconnected() {
            Logger.logInfo(tagForDisconnected(BaseDeviceActivity.this), "BaseDeviceActivity onDisconnected");
            GlobalHandler.getGlobalUiHandler().post(new Runnable() {
                @Override
                public void run() {
                    BaseDeviceActivity.this.onDeviceStateChange(Device.State.DISCONNECTED);
                }
            });
        }

        @Override
        public void onUnbind() {
            // onUnbind only logs, so subclasses of this activity never receive an UNBIND state.
            Logger.logInfo(tagForUnbind(BaseDeviceActivity.this), "BaseDeviceActivity onUnbind");
        }

        @Override
        public void onBleOpen() {
            Logger.logInfo(tagForBleOpen(BaseDeviceActivity.this), "BaseDeviceActivity onBleOpen");

            GlobalHandler.getGlobalUiHandler().post(new Runnable() {
                @Override
                public void run() {
                    BaseDeviceActivity.this.onDeviceStateChange(Device.State.OPEN);
                }
            });
        }

        @Override
        public void onBleClose() {
            Logger.logInfo(tagForBleClose(BaseDeviceActivity.this), "BaseDeviceActivity onBleClose");
            GlobalHandler.getGlobalUiHandler().post(new Runnable() {
                @Override
                public void run() {
                    BaseDeviceActivity.this.onDeviceStateChange(Device.State.CLOSE);
                }
            });
        }

    };


    /**
     * Always delegates to DeviceCenter, so every screen built on this base uses the same wear BLE
     * service.
     */
    public BleService<Device> getBleService() {
        return DeviceCenter.getInstance().getWearBleService();
    }

    /**
     * 监听设备状态
     */
    public void onDeviceStateChange(Device.State state) {
    }

    /**
     * Each tagFor helper returns the given activity's logTag, so all listener logs share one tag.
     * The anonymous listener passes BaseDeviceActivity.this explicitly.
     */
    public static String tagForConnecting(BaseDeviceActivity baseDeviceActivity) {
        return baseDeviceActivity.logTag;
    }

    public static String tagForConnected(BaseDeviceActivity baseDeviceActivity) {
        return baseDeviceActivity.logTag;
    }

    public static String tagForDisconnected(BaseDeviceActivity baseDeviceActivity) {
        return baseDeviceActivity.logTag;
    }

    public static String tagForUnbind(BaseDeviceActivity baseDeviceActivity) {
        return baseDeviceActivity.logTag;
    }

    public static String tagForBleOpen(BaseDeviceActivity baseDeviceActivity) {
        return baseDeviceActivity.logTag;
    }

    public static String tagForBleClose(BaseDeviceActivity baseDeviceActivity) {
        return baseDeviceActivity.logTag;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Paired with the removal in onDestroy so DeviceCenter stops calling this listener once
        // the activity is destroyed.
        DeviceCenter.getInstance().addGlobalStatusListener(globalStatusListener);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        DeviceCenter.getInstance().removeGlobalStatusListener(globalStatusListener);
    }

    @Override
    public void onResume() {
        super.onResume();
        // A reconnect attempt is made on every resume, including the first one after onCreate.
        connectDevice();
    }


    /**
     * With no current device it returns without doing anything. Otherwise it connects only if
     * permissions pass and the device reports itself not connected, so repeated resumes while
     * connected send no request. DeviceCenter.connect is always passed null.
     */
    public final void connectDevice() {
        if (getCurrentDevice() == null) {
            return;
        }
        if (PermissionChecker.hasPermissions(context) && !getCurrentDevice().isConnected()) {
            Logger.logInfo(logTag, "BaseDeviceActivity.connect");
            DeviceCenter.getInstance().connect(null);
        }
    }

    /**
     * 当前设备是否已连接
     */
    public boolean isDeviceConnected() {
        // Reads the connection state from DeviceCenter, unlike connectDevice, which checks
        // getCurrentDevice().isConnected().
        return DeviceCenter.getInstance().isDeviceConnected();
    }

    /**
     * 判断功能是否支持
     */
    public boolean isFeatureSupported(String feature) {
        // Without a current device the answer is false. Otherwise Compat decides from the feature
        // name, the device's pid and its firmware version.
        Device device = getCurrentDevice();
        if (device == null) {
            return false;
        }
        return Compat.isSupported(feature, device.getPid(), device.getFwVer());
    }

}
