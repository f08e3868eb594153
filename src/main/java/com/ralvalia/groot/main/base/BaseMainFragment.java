/*
 * Base fragment for main screens that listens to the device service's global status events and
 * maps each one to a Device.State delivered through the overridable onDeviceChange. Every event is
 * logged, posted to the global UI handler, and dropped there if the fragment is no longer added,
 * so subclasses only update UI while attached. The listener is added in onCreate and removed in
 * onDestroy on the inherited deviceService, and onResume re-posts CONNECTING when a connection is
 * in progress. Login, account and connection queries return false or null without a service, and
 * sync hooks report success by default.
 */
package com.ralvalia.groot.main.base;

import android.os.Bundle;

import com.ralvalia.groot.base.ui.abs.BaseFragment;
import com.ralvalia.groot.global.device.Device;
import com.ralvalia.groot.global.model.entity.AccountInfo;
import com.ralvalia.groot.global.service.listener.OnGlobalStatusListener;
import com.ralvalia.groot.global.service.module.DeviceService;
import com.ralvalia.groot.global.service.module.UserService;
import com.ralvalia.groot.lib.common.asynccallback.AsyncCallback;
import com.ralvalia.groot.lib.common.error.Error;
import com.ralvalia.groot.lib.common.handler.GlobalHandler;
import com.ralvalia.groot.lib.log.Logger;

public abstract class BaseMainFragment extends BaseFragment {

    //我们在这里定义一个OnGlobalStatusListener中的事件监听蓝牙状态，进行UI的更新
    private final OnGlobalStatusListener onGlobalStatusListener = new OnGlobalStatusListener() {

        @Override
        public void onConnected() {
            Logger.logInfo(TAG, BaseMainFragment.this.getClass().getSimpleName() + ".onGlobalStatusListener onConnected");
            GlobalHandler.getGlobalUiHandler().post(new Runnable() {
                @Override
                public void run() {
                    // The check runs when the task executes, not when it is posted, because the
                    // fragment may be detached in between; without it subclasses could touch views
                    // of a detached fragment.
                    if (!isAdded()) {
                        return;
                    }
                    onDeviceChange(Device.State.CONNECTED);
                }
            });
        }

        @Override
        public void onConnecting() {
            Logger.logInfo(TAG, BaseMainFragment.this.getClass().getSimpleName() + ".onGlobalStatusListener onConnecting");
            GlobalHandler.getGlobalUiHandler().post(new Runnable() {
                @Override
                public void run() {
                    if (!isAdded()) {
                        return;
                    }
                    onDeviceChange(Device.State.CONNECTING);
                }
            });
        }

        @Override
        public void onDisconnected() {
            Logger.logInfo(TAG, BaseMainFragment.this.getClass().getSimpleName() + ".onGlobalStatusListener onDisconnected");
            GlobalHandler.getGlobalUiHandler().post(new Runnable() {
                @Override
                public void run() {
                    if (!isAdded()) {
                        return;
                    }
                    onDeviceChange(Device.State.DISCONNECTED);
                }

            });
        }

        @Override
        public void onUnbind() {
            Logger.logInfo(TAG, BaseMainFragment.this.getClass().getSimpleName() + ".onGlobalStatusListener onUnbind");
            GlobalHandler.getGlobalUiHandler().post(new Runnable() {
                @Override
                public void run() {
                    if (!isAdded()) {
                        return;
                    }
                    onDeviceChange(Device.State.UNBIND);
                }
            });
        }


        @Override
        public void onEmpty() {
            Logger.logInfo(TAG, BaseMainFragment.this.getClass().getSimpleName() + ".onGlobalStatusListener onDeviceEmpty");
            GlobalHandler.getGlobalUiHandler().post(new Runnable() {
                @Override
                public void run() {
                    if (!isAdded()) {
                        return;
                    }
                    onDeviceChange(Device.State.EMPTY);
                }
            });
        }

        @Override
        public void onBleClose() {
            Logger.logInfo(TAG, BaseMainFragment.this.getClass().getSimpleName() + ".onGlobalStatusListener onBleClose");
            GlobalHandler.getGlobalUiHandler().post(new Runnable() {
                @Override
                public void run() {
                    if (!isAdded()) {
                        return;
                    }
                    onDeviceChange(Device.State.CLOSE);
                }
            });
        }

        @Override
        public void onBleOpen() {
            Logger.logInfo(TAG, BaseMainFragment.this.getClass().getSimpleName() + ".onGlobalStatusListener onBleOpen");
            GlobalHandler.getGlobalUiHandler().post(new Runnable() {
                @Override
                public void run() {
                    if (!isAdded()) {
                        return;
                    }
                    onDeviceChange(Device.State.OPEN);
                }
            });
        }

        @Override
        public void onFailure() {
            Logger.logInfo(TAG, BaseMainFragment.this.getClass().getSimpleName() + ".onGlobalStatusListener onFailure");
            GlobalHandler.getGlobalUiHandler().post(new Runnable() {
                @Override
                public void run() {
                    if (!isAdded()) {
                        return;
                    }
                    onDeviceChange(Device.State.FAILURE);
                }
            });
        }

        @Override
        public void onBind() {
            Logger.logInfo(TAG, BaseMainFragment.this.getClass().getSimpleName() + ".onGlobalStatusListener onBind");
            GlobalHandler.getGlobalUiHandler().post(new Runnable() {
                @Override
                public void run() {
                    if (!isAdded()) {
                        return;
                    }
                    onDeviceChange(Device.State.BIND);
                }
            });
        }

    };

    /**
     * login
     */
    public boolean isLogin() {
        // Reads the inherited field into a local once so the null check and the call use the same
        // reference; with no user service the user counts as logged out.
        UserService userService = this.userService;
        if (userService != null) {
            return userService.isLoggedIn();
        }
        return false;
    }

    /**
     * get AccountInfo
     */
    public AccountInfo getAccountInfo() {
        // Returns null when no user service exists, so callers must handle a null account.
        UserService userService = this.userService;
        if (userService != null) {
            return userService.getAccountInfo();
        }
        return null;
    }

    /**
     * 同步数据前调用，默认直接通知成功
     *
     * @param callback 完成后回调
     */
    public void doBeforeSyncData(AsyncCallback<Void, Error> callback) {
        // With a null callback there is nothing to notify and the method returns quietly;
        // otherwise success is reported at once with a null payload.
        if (callback != null) {
            callback.sendSuccessMessage(null);
        }
    }

    public boolean isConnected() {
        DeviceService deviceService = this.deviceService;
        // Short-circuits to false when no device service exists, so isConnected is never called on
        // null.
        return deviceService != null && deviceService.isConnected();
    }

    public void doAfterSyncData(boolean success, AsyncCallback<Void, Error> callback) {
        // The success flag is not read here; a non-null callback is told success regardless of it.
        if (callback != null) {
            callback.sendSuccessMessage(null);
        }
    }

    public void onDeviceChange(Device.State state) {

    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Registration depends on the inherited deviceService being set by the time super.onCreate
        // returns; if it is null, no events reach this fragment.
        DeviceService deviceService = this.deviceService;
        if (deviceService != null) {
            deviceService.addGlobalStatusListener(onGlobalStatusListener);
        }
    }

    @Override
    public void onDestroy() {
        // Removal happens after the superclass teardown and uses the inherited field, which must
        // still point to the service the listener was added to.
        super.onDestroy();
        DeviceService deviceService = this.deviceService;
        if (deviceService != null) {
            deviceService.removeGlobalStatusListener(onGlobalStatusListener);
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        //正在连接时，手动刷新一次连接中的状态
        DeviceService deviceService = this.deviceService;
        // Only the connecting state is re-sent; it covers a connection that began before the
        // listener was added, when no CONNECTING event would have reached this fragment. Resuming
        // mid-connection posts CONNECTING once, behind the same isAdded check.
        if (deviceService != null && deviceService.isConnecting()) {
            GlobalHandler.getGlobalUiHandler().post(new Runnable() {
                @Override
                public void run() {
                    if (!isAdded()) {
                        return;
                    }
                    onDeviceChange(Device.State.CONNECTING);
                }
            });
        }
    }

}
