/*
 * Receives the login result. On success it marks the device logged in and requests the device run
 * state, passing a PhoneAppInfoCallback built from this object so later steps can reach the caller
 * and the device. On failure it logs the device out and sends the login error to the caller.
 */
package app.bind;

import com.ralvalia.ble.connector.callback.AsyncBleCallback;
import com.ralvalia.ble.connector.error.BleError;
import com.ralvalia.ble.connector.log.BleLogger;
import com.ralvalia.watch.protocol.device.PbDevice;
import com.ralvalia.watch.protocol.pb.PbApi;

public class LoginCallback extends AsyncBleCallback<Void, BleError> {
    public final ConnectLoginCallback session;
    public LoginCallback(ConnectLoginCallback session) {
        super();
        this.session = session;
    }

    @Override
    public void onFailure(BleError bleError) {
        BleLogger.e("ralvalia-wa-login", "startLoginRalvalia onFailure:" + bleError);
        // Report the login error whether or not the logout succeeds
        session.device.logout(bleError, new AsyncBleCallback() {
            @Override
            public void onFailure(BleError e) {
                if (session.callback != null) {
                    session.callback.sendFailureMessage(bleError);
                }
            }

            @Override
            public void onSuccess(Object object) {
                if (session.callback != null) {
                    session.callback.sendFailureMessage(bleError);
                }
            }
        });
    }

    @Override
    public void onSuccess(Void aVoid) {
        // The login flag is set before the run-state request, so the device counts as logged in
        // even if a later step fails.
        session.device.setLogin(true);
        BleLogger.i("ralvalia-wa-login", "startLoginRalvalia onSuccess, setLogin=true");
        LoginContext loginContext = session.loginManager;
        PbDevice device = session.device;
        // Later steps reach this callback's session through this object, so it must be built from
        // this instance.
        PhoneAppInfoCallback phoneAppInfoCallback = new PhoneAppInfoCallback(this);
        BleLogger.i("ralvalia-wa-login", "Pid=" + device.getPid() + "  FwVer" + device.getVersion());
        PbApi.getDeviceRunState(device, new DeviceRunStateCallback(loginContext, phoneAppInfoCallback));
    }
}
