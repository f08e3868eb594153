/*
 * One step of the login sequence. On success it sends the phone app information to the watch and
 * hands the rest of the chain to a ConnectedPolicyCallback. On failure it logs the device out and
 * then reports the original error to the login session's callback.
 */
package app.bind;

import com.ralvalia.ble.connector.callback.AsyncBleCallback;
import com.ralvalia.ble.connector.error.BleError;
import com.ralvalia.ble.connector.log.BleLogger;
import com.ralvalia.watch.adapter.device.WatchDevice;
import com.ralvalia.watch.protocol.pb.PbApi;

public class PhoneAppInfoCallback extends AsyncBleCallback<Void, BleError> {
    public final LoginCallback session;

    public PhoneAppInfoCallback(LoginCallback session) {
        this.session = session;
    }

    @Override
    public void onSuccess(Void data) {
        WatchDevice device = session.session.device;
        PbApi.setPhoneAppInfo(device, new SetPhoneAppInfoCallback(device, false,
                new ConnectedPolicyCallback(this, data)));
    }

    @Override
    public void onFailure(final BleError error) {
        BleLogger.e("ralvalia-wa-login", "startSyncRunState onFailure:" + error);
        // The original error is reported whether the logout succeeds or fails, and the logout
        // error itself is discarded.
        session.session.device.logout(error, new AsyncBleCallback<Void, BleError>() {
            @Override
            public void onSuccess(Void data) {
                if (session.session.callback != null) {
                    session.session.callback.sendFailureMessage(error);
                }
            }

            @Override
            public void onFailure(BleError logoutError) {
                if (session.session.callback != null) {
                    session.session.callback.sendFailureMessage(error);
                }
            }
        });
    }
}
