/*
 * Tests reconnecting a watch that is already bound by building WatchBaileysDevice objects
 * directly, without DeviceCenter. device() sets up one device with the rig's MAC, the watch PID,
 * uid "1001" and a given token, and gives it an AccountDevices listener as the server-side view of
 * the account. bound() runs a full bind with a server step that succeeds at once. The single test
 * binds, logs out, then logs a second device in with the first device's token and model and checks
 * both ends see the login.
 */
package com.ralvalia.watch;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.ralvalia.device.watch.WatchBaileysDevice;
import com.ralvalia.groot.global.AppRuntime;
import com.ralvalia.groot.global.device.Device;
import com.ralvalia.groot.global.device.listener.OnBindSyncListener;
import com.ralvalia.groot.global.device.listener.OnDeviceBindListener;
import com.ralvalia.groot.global.device.model.BindInfo;
import com.ralvalia.groot.global.device.model.GetServerRalvaliaUnbindTokenResult;
import com.ralvalia.groot.global.device.model.RalvaliaBindToken;
import com.ralvalia.groot.global.device.model.UnBindDeviceResult;
import com.ralvalia.groot.lib.common.asynccallback.AsyncCallback;
import com.ralvalia.groot.lib.common.error.Error;
import com.ralvalia.groot.lib.common.error.ServerError;
import com.ralvalia.stub.device.watch.WatchStandIn;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.List;

/**
 * Reconnecting a bound watch through the app's watch device (WatchBaileysDevice): its bind-state
 * sync policy checks the token with the watch, then the token login runs.
 */
@RunWith(RobolectricTestRunner.class)
public class WatchDriverTest {

    /**
     * rig is not used here; the device is built from WatchRig.MAC and the watch PID only. token is
     * null for a fresh bind, and serverRecord is what the listener reports as the account's
     * device.
     */
    private static WatchBaileysDevice device(WatchRig rig, String token, Device serverRecord) {
        // The device reads AppRuntime.application, so it is set to the Robolectric application
        // before the device is built.
        AppRuntime.application = RuntimeEnvironment.getApplication();
        WatchBaileysDevice device = new WatchBaileysDevice();
        device.setMac(WatchRig.MAC);
        device.setPid(WatchStandIn.PID);
        device.setUid("1001");
        device.setToken(token);
        device.setOnBindSyncListener(new AccountDevices(serverRecord));
        return device;
    }

    private static WatchBaileysDevice bound(WatchRig rig) {
        // A bind starts with no token and an empty server list.
        WatchBaileysDevice device = device(rig, null, null);
        Object[] outcome = new Object[1];
        device.bind(new OnDeviceBindListener() {
            public void onConnect() { }
            public void onConfirm() {
                rig.watch.confirmBind();
            }
            public void onBindServer(BindInfo bindInfo, AsyncCallback<Void, ServerError> callback) {
                // The server step succeeds at once, so the bind depends only on the watch.
                callback.sendSuccessMessage(null);
            }
            public void onSuccess() {
                outcome[0] = "bound";
            }
            public void onFailure(Error error) {
                outcome[0] = error;
            }
        });
        WatchRig.await(() -> outcome[0] != null);
        assertEquals("bound", outcome[0]);
        return device;
    }

    @Test
    public void reconnectsWithTheBindToken() {
        WatchRig rig = new WatchRig();
        WatchBaileysDevice first = bound(rig);
        Object[] logout = new Object[1];
        // Logging out ends the first session, so the second device must log in again rather than
        // reuse a live one.
        first.logout(new AsyncCallback<Object, Error>() {
            public void onSuccess(Object result) {
                logout[0] = "out";
            }
            public void onFailure(Error error) {
                logout[0] = error;
            }
        });
        WatchRig.await(() -> logout[0] != null);

        // The second device takes the first's token; its model is copied next.
        WatchBaileysDevice device = device(rig, first.getToken(), null);
        device.setModel(first.getModel());
        // The listener now names the device itself as the server's record, since that object
        // exists only once device() has returned.
        device.setOnBindSyncListener(new AccountDevices(device));
        Object[] login = new Object[1];
        device.login(new AsyncCallback<Object, Error>() {
            public void onSuccess(Object result) {
                login[0] = "in";
            }
            public void onFailure(Error error) {
                login[0] = error;
            }
        });
        WatchRig.await(() -> login[0] != null);
        assertEquals("in", login[0]);
        assertTrue(device.isConnected());
        // Both sides must agree: the app's device is connected and the watch counts itself as
        // logged in.
        assertTrue(rig.watch.isLoggedIn());
    }

    /** The account's device list as the server keeps it: the one device record, or none. */
    private static final class AccountDevices implements OnBindSyncListener {
        /**
         * Returned for every did; null stands for an account with no device.
         */
        final Device record;

        AccountDevices(Device record) {
            this.record = record;
        }

        /**
         * The did is ignored, so any lookup gets the same record.
         */
        public Device getSyncRalvaliaDevice(String did) {
            return record;
        }

        /**
         * Answers success at once without loading anything.
         */
        public void getServerDeviceList(boolean isRetry, AsyncCallback<Void, Error> callback) {
            callback.sendSuccessMessage(null);
        }

        /**
         * Always fails, so any step that asks the server for a bind token gets an Error.
         */
        public void getServerRalvaliaBindToken(String did, List<Integer> suites, AsyncCallback<RalvaliaBindToken, Error> callback) {
            callback.sendFailureMessage(new Error("no bind token"));
        }

        /**
         * Always fails with "no unbind token".
         */
        public void getServerRalvaliaUnbindToken(String did, List<Integer> suites, AsyncCallback<GetServerRalvaliaUnbindTokenResult, Error> callback) {
            callback.sendFailureMessage(new Error("no unbind token"));
        }

        /**
         * Succeeds with an empty result for any did and token.
         */
        public void unbindRalvaliaByDeviceToken(String did, String token, AsyncCallback<UnBindDeviceResult, Error> callback) {
            callback.sendSuccessMessage(new UnBindDeviceResult());
        }

        /**
         * Always false for every did.
         */
        public boolean isBindMijia(String did) {
            return false;
        }

        public void unbindDevice(String did) {
        }
    }
}
