/*
 * Hooks the sport module into the module system and routes sport commands coming from the device
 * to SportManager. start adds a command listener to the DeviceService when one exists. Each known
 * command casts its payload to the matching Sport type and passes the caller's callback through.
 * On disconnect the listener registers itself again through DeviceCommandHelper. Login initializes
 * the module, network changes toggle whether it is enabled, and upload requests are forwarded to
 * SportManager.
 */
package com.ralvalia.groot.sport.service;

import android.content.Context;

import com.ralvalia.groot.global.device.DeviceCmd;
import com.ralvalia.groot.global.device.listener.OnDeviceCommandListener;
import com.ralvalia.groot.global.device.model.Sport;
import com.ralvalia.groot.global.service.ModuleManager;
import com.ralvalia.groot.global.service.ModuleServiceType;
import com.ralvalia.groot.global.service.module.DeviceService;
import com.ralvalia.groot.global.service.module.MainService;
import com.ralvalia.groot.global.service.module.SportService;
import com.ralvalia.groot.lib.common.asynccallback.AsyncCallback;
import com.ralvalia.groot.lib.common.error.Error;
import com.ralvalia.groot.lib.log.Logger;
import com.ralvalia.groot.sport.map.SportManager;

import groot.device.DeviceCommandHelper;

import groot.module.ModuleServiceHelper;

public class SportServiceImpl implements SportService {
    public final String logTag = MainService.class.getSimpleName();

    @Override
    public ModuleServiceType getType() {
        return ModuleServiceType.SPORT;
    }

    @Override
    public void start(Context context, boolean isFirstStart) {
        // With no DeviceService available, no listener is added and device sport commands are not
        // handled.
        DeviceService deviceService = ModuleManager.getInstance().getDeviceService();
        if (deviceService != null) {
            deviceService.addCommandListener(new OnDeviceCommandListener() {
                @Override
                public void onReceive(DeviceCmd cmd, Object data, AsyncCallback callback) {
                    // The payload is cast to the Sport type that matches the command, so data of
                    // another type throws ClassCastException. Other commands fall to default and
                    // their callback is not called.
                    switch (cmd) {
                        case APP_SPORT_START: {
                            SportManager.getInstance().startSport((Sport.Start) data, callback);
                            break;
                        }
                        case APP_SPORT_PAUSE: {
                            SportManager.getInstance().pauseSport((Sport.Pause) data, callback);
                            break;
                        }
                        case APP_SPORT_RESUME: {
                            SportManager.getInstance().resumeSport((Sport.Resume) data, callback);
                            break;
                        }
                        case APP_SPORT_STOP: {
                            SportManager.getInstance().stopSport((Sport.Stop) data, callback);
                            break;
                        }
                        case APP_SPORT_UPDATE: {
                            SportManager.getInstance().updateSport((Sport.Update) data, callback);
                            break;
                        }
                        default:
                            break;
                    }
                }

                @Override
                public void onDisconnected() {
                    // The same listener instance is registered again through DeviceCommandHelper,
                    // so commands keep arriving after a reconnect.
                    DeviceCommandHelper.registerCommandListener(this);
                }
            });
        }
    }

    @Override
    public int getPriority() {
        return 5;
    }

    @Override
    public void onLoggedIn() {
        ModuleServiceHelper.initModule(this);
    }

    @Override
    public void uploadSportData(AsyncCallback<Void, Error> callback) {
        // The upload is started through SportManager.requestUpload.
        SportManager.getInstance().requestUpload();
    }

    @Override
    public void onLoggedOut() {
        Logger.logInfo(logTag, "onUserLogout");
    }

    @Override
    public void onNetworkChanged(boolean isAvailable) {
        // The module is enabled while the network is available and disabled when it is lost.
        ModuleServiceHelper.setModuleEnabled(this, isAvailable);
    }
}
