/*
 * Base fragment that follows the shared device's connection and Bluetooth state and reconnects on
 * resume. onCreate registers onGlobalStatusListener with DeviceCenter, and onDestroy removes it
 * before calling super. Each callback logs with the subclass's simple class name and then posts to
 * the global UI handler. The posted runnable drops the event if the fragment is no longer added;
 * otherwise it calls the abstract onDeviceChange. Login and account helpers read the userService
 * field and return false or null when it is absent.
 */
package com.ralvalia.groot.device.base;

import android.os.Bundle;

import androidx.annotation.Nullable;

import com.ralvalia.groot.base.ui.abs.BaseFragment;
import com.ralvalia.groot.device.DeviceCenter;
import com.ralvalia.groot.global.device.BleService;
import com.ralvalia.groot.global.device.Device;
import com.ralvalia.groot.global.model.entity.AccountInfo;
import com.ralvalia.groot.global.permission.PermissionChecker;
import com.ralvalia.groot.global.service.listener.OnGlobalStatusListener;
import com.ralvalia.groot.global.service.module.UserService;
import com.ralvalia.groot.lib.common.handler.GlobalHandler;
import com.ralvalia.groot.lib.log.Logger;

/**
 * 提供一些方便的默认接口，简化代码。
 * 但必须规定同一时间只有一台设备连接，否则这里实现有问题。
 */

public abstract class BaseDeviceFragment extends BaseFragment {


    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        DeviceCenter.getInstance().addGlobalStatusListener(onGlobalStatusListener);

    }

    @Override
    public void onDestroy() {
        // Unregistering before super.onDestroy stops new callbacks before teardown continues.
        // Runnables that were already posted are still filtered by the isAdded check.
        DeviceCenter.getInstance().removeGlobalStatusListener(onGlobalStatusListener);
        super.onDestroy();
    }

    /**
     * 设备状态改变的时候，用来监听连接，关闭等等
     */
    public abstract void onDeviceChange(Device.State deviceState);

    /**
     * Declared final so the same instance is both added and removed. Unlike the activity base,
     * onUnbind here is forwarded as Device.State.UNBIND.
     */
    public final OnGlobalStatusListener onGlobalStatusListener = new OnGlobalStatusListener() {

        @Override
        public void onConnecting() {
            Logger.logInfo(TAG, BaseDeviceFragment.this.getClass().getSimpleName() + " onConnecting");
            GlobalHandler.getGlobalUiHandler().post(new Runnable() {
                @Override
                public void run() {
                    // The post delays delivery, so the fragment may be detached by the time this
                    // runs. Returning here keeps onDeviceChange from running on a fragment that is
                    // not added.
                    if (!BaseDeviceFragment.this.isAdded()) {
                        return;
                    }
                    onDeviceChange(Device.State.CONNECTING);
                }
            });
        }

        @Override
        public void onConnected() {
            Logger.logInfo(TAG, BaseDeviceFragment.this.getClass().getSimpleName() + " onConnected");
            GlobalHandler.getGlobalUiHandler().post(new Runnable() {
                @Override
                public void run() {
                    if (!BaseDeviceFragment.this.isAdded()) {
                        return;
                    }
                    onDeviceChange(Device.State.CONNECTED);
                }
            });

        }

        @Override
        public void onDisconnected() {
            Logger.logInfo(TAG, BaseDeviceFragment.this.getClass().getSimpleName() + " onDisconnected");
            GlobalHandler.getGlobalUiHandler().post(new Runnable() {
                @Override
                public void run() {
                    if (!BaseDeviceFragment.this.isAdded()) {
                        return;
                    }
                    onDeviceChange(Device.State.DISCONNECTED);
                }
            });
        }

        @Override
        public void onUnbind() {
            Logger.logInfo(TAG, BaseDeviceFragment.this.getClass().getSimpleName() + " onUnbind");
            GlobalHandler.getGlobalUiHandler().post(new Runnable() {
                @Override
                public void run() {
                    if (!BaseDeviceFragment.this.isAdded()) {
                        return;
                    }
                    onDeviceChange(Device.State.UNBIND);
                }
            });
        }

        @Override
        public void onBleOpen() {
            Logger.logInfo(TAG, BaseDeviceFragment.this.getClass().getSimpleName() + " onBleOpen");

            GlobalHandler.getGlobalUiHandler().post(new Runnable() {
                @Override
                public void run() {
                    if (!BaseDeviceFragment.this.isAdded()) {
                        return;
                    }
                    onDeviceChange(Device.State.OPEN);
                }
            });
        }

        @Override
        public void onBleClose() {
            Logger.logInfo(TAG, BaseDeviceFragment.this.getClass().getSimpleName() + " onBleClose");
            GlobalHandler.getGlobalUiHandler().post(new Runnable() {
                @Override
                public void run() {
                    if (!BaseDeviceFragment.this.isAdded()) {
                        return;
                    }
                    onDeviceChange(Device.State.CLOSE);
                }
            });
        }

    };


    @Override
    public void onResume() {
        super.onResume();
        // A reconnect attempt is made each time the fragment resumes.
        connect();
    }


    public BleService<Device> getBleService() {
        return DeviceCenter.getInstance().getWearBleService();
    }

    /**
     * Uses the same checks as the activity's connectDevice. It returns early with no current
     * device, and sends a connect request to DeviceCenter only when permissions are held and the
     * device is not connected.
     */
    private void connect() {

        if (getCurrentDevice() == null) {
            return;
        }
        if (PermissionChecker.hasPermissions(context) && !getCurrentDevice().isConnected()) {
            Logger.logInfo(TAG, "BaseDeviceFragment.connect");
            DeviceCenter.getInstance().connect(null);
        }
    }

    /**
     * 当前设备是否已连接
     */
    public boolean isConnected() {
        // Reads the connection state from DeviceCenter, not from getCurrentDevice().
        return DeviceCenter.getInstance().isDeviceConnected();
    }

    public boolean isLogin() {
        // Copies the field to a local so the null check and the call use the same reference.
        // Returns false when there is no user service.
        UserService userService = this.userService;
        return null != userService && userService.isLoggedIn();
    }

    public AccountInfo getAccountInfo() {
        // Returns null when the user service is absent; otherwise returns whatever the service
        // reports.
        UserService userService = this.userService;
        return null != userService ? userService.getAccountInfo() : null;
    }

}
