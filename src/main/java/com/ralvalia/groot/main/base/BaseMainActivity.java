/*
 * Base activity for main screens that subscribes to the device service's global status events from
 * onCreate until onDestroy and turns each Bluetooth or connection event into a Device.State passed
 * to the overridable onDeviceStateChange. Events are logged, then re-posted to the global UI
 * handler, so subclasses see state changes on that handler's thread rather than the caller's. The
 * service captured in onCreate is kept in a field so onDestroy removes the listener from that same
 * service.
 */
package com.ralvalia.groot.main.base;

import android.os.Bundle;

import com.ralvalia.groot.base.ui.abs.BaseActivity;
import com.ralvalia.groot.global.device.Device;
import com.ralvalia.groot.global.service.ModuleManager;
import com.ralvalia.groot.global.service.listener.OnGlobalStatusListener;
import com.ralvalia.groot.global.service.module.DeviceService;
import com.ralvalia.groot.lib.common.handler.GlobalHandler;
import com.ralvalia.groot.lib.log.Logger;

import groot.service.GlobalStatusListenerHelper;

/**
 * Description:
 * 主界面的抽象activity
 */
public abstract class BaseMainActivity extends BaseActivity {

    /**
     * Set in onCreate; stays null when ModuleManager has no device service, in which case no
     * listener is added and onDestroy does nothing.
     */
    public DeviceService registeredDeviceService;

    /**
     * Used for both adding and removing, so it must remain the same instance for the activity's
     * lifetime; replacing it after onCreate would leave the registered one attached.
     */
    public OnGlobalStatusListener statusListener = new OnGlobalStatusListener() {
        @Override
        public void onBleOpen() {
            Logger.logInfo(logTag, BaseMainActivity.this.getClass().getSimpleName() + " onBleOpen");
            // Posting moves delivery onto the global UI handler's queue; the same pattern is used
            // for the state events below, for example onBleClose posts CLOSE.
            GlobalHandler.getGlobalUiHandler().post(new Runnable() {
                @Override
                public void run() {
                    onDeviceStateChange(Device.State.OPEN);
                }
            });
        }

        @Override
        public void onBleClose() {
            Logger.logInfo(logTag, BaseMainActivity.this.getClass().getSimpleName() + " onBleClose");
            GlobalHandler.getGlobalUiHandler().post(new Runnable() {
                @Override
                public void run() {
                    onDeviceStateChange(Device.State.CLOSE);
                }
            });
        }

        @Override
        public void onEmpty() {
            Logger.logInfo(logTag, BaseMainActivity.this.getClass().getSimpleName() + " onDeviceEmpty");
            GlobalHandler.getGlobalUiHandler().post(new Runnable() {
                @Override
                public void run() {
                    onDeviceStateChange(Device.State.EMPTY);
                }
            });
        }

        @Override
        public void onUnbind() {
            Logger.logInfo(logTag, BaseMainActivity.this.getClass().getSimpleName() + " onUnbind");
            GlobalHandler.getGlobalUiHandler().post(new Runnable() {
                @Override
                public void run() {
                    onDeviceStateChange(Device.State.UNBIND);
                }
            });

        }

        @Override
        public void onConnecting() {
            Logger.logInfo(logTag, BaseMainActivity.this.getClass().getSimpleName() + " onConnecting");
            GlobalHandler.getGlobalUiHandler().post(new Runnable() {
                @Override
                public void run() {
                    onDeviceStateChange(Device.State.CONNECTING);
                }
            });
        }

        @Override
        public void onConnected() {
            Logger.logInfo(logTag, BaseMainActivity.this.getClass().getSimpleName() + " onConnected");
            GlobalHandler.getGlobalUiHandler().post(new Runnable() {
                @Override
                public void run() {
                    onDeviceStateChange(Device.State.CONNECTED);
                }
            });
        }

        @Override
        public void onDisconnected() {
            Logger.logInfo(logTag, BaseMainActivity.this.getClass().getSimpleName() + " onDisconnected");
            GlobalHandler.getGlobalUiHandler().post(new Runnable() {
                @Override
                public void run() {
                    onDeviceStateChange(Device.State.DISCONNECTED);
                }
            });
        }

        @Override
        public void onFailure() {
            GlobalStatusListenerHelper.onSyncFinished(this);
        }

        @Override
        public void onBind() {
            GlobalStatusListenerHelper.registerGlobalStatusListener(this);
        }
    };

    /**
     * 设备状态变化时，会回调该方法，子类可以重写，通过Device.State对象拿到蓝牙开关、设备连接状态等变化
     *
     * @param state 设备状态
     */
    public void onDeviceStateChange(Device.State state) {

    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Looked up once per creation; a later change in ModuleManager is not seen by this
        // activity.
        DeviceService service = ModuleManager.getInstance().getDeviceService();
        this.registeredDeviceService = service;
        if (service != null) {
            service.addGlobalStatusListener(statusListener);
        }
    }

    @Override
    public void onDestroy() {
        // Uses the stored service rather than asking ModuleManager again, so removal targets the
        // service the listener was added to.
        DeviceService deviceService = this.registeredDeviceService;
        if (deviceService != null) {
            deviceService.removeGlobalStatusListener(statusListener);
        }
        // The listener is removed before the superclass teardown runs.
        super.onDestroy();
    }

}
