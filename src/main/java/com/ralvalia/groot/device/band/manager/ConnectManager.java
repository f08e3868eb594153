/*
 * Keeps connection attempts to a wear device one at a time across the process, using two static
 * flags. One flag marks that a login run is in progress, and the other asks that run to stop.
 * startConnect answers the callback early if the device is already connected, if a connection is
 * already in progress, if the token is missing, if a run is already active, or if Bluetooth is
 * off. Otherwise it claims the in-progress flag under its lock, clears the cancel flag and hands
 * off to LoginPolicy.startLogin. Both outcomes of the login clear the two flags before the caller
 * is told.
 */
package com.ralvalia.groot.device.band.manager;

import android.text.TextUtils;

import com.ralvalia.groot.device.band.device.WearDevice;
import com.ralvalia.groot.device.band.manager.policy.LoginPolicy;
import com.ralvalia.groot.lib.common.asynccallback.AsyncCallback;
import com.ralvalia.groot.lib.common.util.BleUtil;
import com.ralvalia.groot.lib.log.Logger;

public class ConnectManager {

    /**
     * Guards policyConnecting; every read and write goes through this lock so that the
     * check-and-set in startConnect is atomic.
     */
    public static final Object policyLock = new Object();
    public static final Object cancelLock = new Object();
    /**
     * True from the moment startConnect claims a run until either login callback fires.
     */
    public static boolean policyConnecting = false;
    /**
     * Set by cancelConnect only while a run is in progress; it is cleared before each login run
     * starts and again when the run ends.
     */
    public static boolean cancelled = false;


    /**
     * Names who asked for the connection, for the log line; a null or empty name becomes an empty
     * string, so sourceName is never null.
     */
    public static class ConnectSource {
        public String sourceName;

        public ConnectSource(String sourceName) {
            if (TextUtils.isEmpty(sourceName)) {
                this.sourceName = "";
            } else {
                this.sourceName = sourceName;
            }
        }
    }


    /**
     * Only raises the flag and does not stop anything by itself. The check and the set happen
     * under LoginPolicy.lock rather than policyLock. If nothing is connecting, the request is
     * dropped, not remembered for a later run.
     */
    public static void cancelConnect() {
        Logger.logInfo("groot-wear", "ConnectManager.cancel start");
        synchronized (LoginPolicy.lock) {
            if (isPolicyConnecting()) {
                Logger.logInfo("groot-wear", "ConnectManager.cancel, connecting");
                setCancelFlag(true);
            } else {
                Logger.logInfo("groot-wear", "ConnectManager.cancel, not connecting");
            }
        }
    }

    public static boolean isCancelled() {
        synchronized (cancelLock) {
            return cancelled;
        }
    }

    public static boolean isPolicyConnecting() {
        synchronized (policyLock) {
            return policyConnecting;
        }
    }

    public static void setCancelFlag(boolean cancel) {
        synchronized (cancelLock) {
            cancelled = cancel;
        }
    }

    public static void setPolicyConnecting(boolean connecting) {
        synchronized (policyLock) {
            policyConnecting = connecting;
        }
    }


    public static void startConnect(final WearDevice device,
                                    final ConnectSource source, final AsyncCallback<Void, com.ralvalia.groot.lib.common.error.Error> callback) {
        // device must not be null; source may be null and is then logged as an unknown source.
        Logger.logInfo("groot-wear", "ConnectManager.startConnect (from " + (source == null ? "unknown source" : source.sourceName) + ") " + device.getMac());

        // An already connected device counts as success, so callers may call this repeatedly
        // without harm.
        if (device.isConnected()) {
            Logger.logInfo("groot-wear", "ConnectManager.startConnect, device connected already");
            if (callback != null) {
                callback.sendSuccessMessage(null);
            }
            return;
        }

        if (device.isConnecting()) {
            Logger.logInfo("groot-wear", "ConnectManager.startConnect, device connecting");
            if (callback != null) {
                callback.sendFailureMessage(new com.ralvalia.groot.lib.common.error.Error(-1, "device connecting"));
            }
            return;
        }

        // Error codes used here: 48 for a missing token, 47 for Bluetooth off, and -1 for each
        // busy case.
        if (TextUtils.isEmpty(device.getToken())) {
            Logger.logInfo("groot-wear", "ConnectManager.startConnect, device token is null");
            if (callback != null) {
                callback.sendFailureMessage(new com.ralvalia.groot.lib.common.error.Error(48, "device token is null"));
            }
            return;
        }

        // This quick rejection does not hold the lock across the later steps. The locked check
        // below is what actually prevents two runs, because another thread may claim the flag
        // between here and there.
        if (isPolicyConnecting()) {
            Logger.logInfo("groot-wear", "ConnectManager.startConnect, is PolicyConnecting");
            if (callback != null) {
                callback.sendFailureMessage(new com.ralvalia.groot.lib.common.error.Error(-1, "ConnectManager connecting"));
            }
            return;
        }

        if (!BleUtil.isBleEnabled()) {
            Logger.logInfo("groot-wear", "ConnectManager.startConnect, ble is closed");
            if (callback != null) {
                callback.sendFailureMessage(new com.ralvalia.groot.lib.common.error.Error(47, "ble is closed"));
            }
            return;
        }


        // Test and set happen under one lock: of two threads arriving together, exactly one sees
        // false and claims the run, and the other fails with the busy error.
        boolean busy;
        synchronized (policyLock) {
            busy = policyConnecting;
            if (!busy) {
                policyConnecting = true;
            }
        }
        if (busy) {
            Logger.logInfo("groot-wear", "ConnectManager.startConnect, is PolicyConnecting");
            if (callback != null) {
                callback.sendFailureMessage(new com.ralvalia.groot.lib.common.error.Error(-1, "ConnectManager connecting"));
            }
            return;
        }
        // Clears any cancel request left over, so an old request cannot stop this new run.
        setCancelFlag(false);
        LoginPolicy.startLogin(device, source, new AsyncCallback<WearDevice, com.ralvalia.groot.lib.common.error.Error>() {
            @Override
            public void onSuccess(WearDevice success) {
                // Flags are cleared before notifying, so the callback may start another connection
                // straight away.
                setPolicyConnecting(false);
                setCancelled(false);
                device.setLogin(true);
                if (callback != null) {
                    callback.sendSuccessMessage(null);
                }
            }

            @Override
            public void onFailure(com.ralvalia.groot.lib.common.error.Error error) {
                setPolicyConnecting(false);
                setCancelled(false);
                if (callback != null) {
                    callback.sendFailureMessage(error);
                }
            }
        });
    }

    /**
     * Same as setCancelFlag; the login callbacks use this name.
     */
    public static void setCancelled(boolean val) {
        setCancelFlag(val);
    }
}
