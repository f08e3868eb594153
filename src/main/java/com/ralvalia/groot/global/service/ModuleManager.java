/*
 * Process-wide registry of feature modules. init finds every IModuleService through ServiceLoader,
 * starts them in ascending priority order, and keeps one module of each type in a typed field for
 * the getters. It then sends each module the login state reported by the USER module and forwards
 * connectivity changes to all of them. Exit listeners are separate and are run by notifyAppExit.
 * init must run before the getters return anything other than null.
 */
package com.ralvalia.groot.global.service;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;

import com.ralvalia.groot.global.service.listener.OnAppExitListener;
import com.ralvalia.groot.global.service.module.DeviceService;
import com.ralvalia.groot.global.service.module.MainService;
import com.ralvalia.groot.global.service.module.SportService;
import com.ralvalia.groot.global.service.module.UserService;
import com.ralvalia.groot.lib.common.util.NetworkUtil;
import com.ralvalia.groot.lib.log.Logger;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.ServiceLoader;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * groot 项目模块的管理类
 */
public class ModuleManager {
    public static final Object lock = new Object();

    public static volatile ModuleManager instance;

    public DeviceService deviceService;

    public SportService sportService;

    public UserService userService;

    public MainService mainService;

    public List<IModuleService> moduleServices;

    public List<OnAppExitListener> exitListeners = new CopyOnWriteArrayList<>();

    /**
     * Double-checked locking: the first check skips the lock once the instance exists, and the
     * second check inside the lock stops two racing threads from both constructing one. Because
     * instance is volatile, a reader never sees a half-built object.
     */
    public static ModuleManager getInstance() {
        if (instance == null) {
            synchronized (lock) {
                if (instance == null) {
                    Logger.logInfo("groot-service", "ModuleManager.init");
                    instance = new ModuleManager();
                }
            }
        }
        return instance;
    }

    public void addExitListener(OnAppExitListener listener) {
        // A listener that is already registered is not added again, so notifyAppExit calls it only
        // once.
        if (!exitListeners.contains(listener)) {
            exitListeners.add(listener);
        }
    }

    public void notifyAppExit() {
        // CopyOnWriteArrayList iterates over a snapshot, so a listener can add or remove listeners
        // during this loop without a ConcurrentModificationException.
        for (OnAppExitListener listener : exitListeners) {
            listener.onAppExit();
        }
    }

    public DeviceService getDeviceService() {
        return deviceService;
    }

    public MainService getMainService() {
        return mainService;
    }

    public SportService getSportService() {
        return sportService;
    }

    public UserService getUserService() {
        return userService;
    }

    public void init(Context context, boolean debug) {
        ServiceLoader<IModuleService> serviceLoader = ServiceLoader.load(IModuleService.class);
        moduleServices = new ArrayList<>();

        for (IModuleService iModuleService : serviceLoader) {
            moduleServices.add(iModuleService);
        }

        // Sorts in ascending order, so priorities 3, 1, 2 start as 1, 2, 3. Collections.sort is
        // stable, so modules with equal priorities keep the order ServiceLoader gave them.
        Collections.sort(moduleServices, new Comparator<IModuleService>() {
            @Override
            public int compare(IModuleService o1, IModuleService o2) {
                return o1.getPriority() - o2.getPriority();
            }
        });

        for (IModuleService iModuleService : moduleServices) {
            Logger.logInfo("groot-service", "ModuleManager iModuleServices:" + iModuleService.getClass().getSimpleName());
            // Each cast requires a module that reports a type to implement the matching interface,
            // or a ClassCastException is thrown. If two modules report the same type, both are
            // started and the field keeps the later one in sort order.
            switch (iModuleService.getType()) {
                case MAIN:
                    mainService = (MainService) iModuleService;
                    mainService.start(context, debug);
                    break;
                case SPORT:
                    sportService = (SportService) iModuleService;
                    sportService.start(context, debug);
                    break;
                case DEVICE:
                    deviceService = (DeviceService) iModuleService;
                    deviceService.start(context, debug);
                    break;
                case USER:
                    userService = (UserService) iModuleService;
                    userService.start(context, debug);
            }
        }

        // Without a USER module, no module receives either onLoggedIn or onLoggedOut.
        if (userService != null) {
            if (userService.isLoggedIn()) {
                for (IModuleService service : moduleServices) {
                    service.onLoggedIn();
                }
            } else {
                for (IModuleService service : moduleServices) {
                    service.onLoggedOut();
                }
            }
        }

        IntentFilter networkFilter = new IntentFilter();
        networkFilter.addAction(ConnectivityManager.CONNECTIVITY_ACTION);
        context.registerReceiver(new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                // Availability is read again on every broadcast and sent to all modules in
                // priority order.
                boolean isAvailable = NetworkUtil.isNetworkAvailable(context);
                for (IModuleService service : moduleServices) {
                    service.onNetworkChanged(isAvailable);
                }
            }
        }, networkFilter);
    }
}
