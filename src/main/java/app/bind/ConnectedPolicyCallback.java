/*
 * Finishes the connected-policy step of the login chain. On success it gives the stored result to
 * the caller and then tells the device's protocol callback that the connection is ready. On
 * failure it logs the device out and reports the policy error. The caller's callback and the
 * device are both reached through the nested session fields of PhoneAppInfoCallback.
 */
package app.bind;

import com.ralvalia.ble.connector.callback.AsyncBleCallback;
import com.ralvalia.ble.connector.error.BleError;
import com.ralvalia.ble.connector.log.BleLogger;
import com.ralvalia.watch.protocol.callback.AsyncProtocolCallback;

public class ConnectedPolicyCallback extends AsyncProtocolCallback {
    /**
     * Value passed to the caller's success callback; it is typed Void, so it can only be null.
     */
    public final Void result;
    public final PhoneAppInfoCallback session;
    public ConnectedPolicyCallback(PhoneAppInfoCallback session, Void result) {
        super();
        this.session = session;
        this.result = result;
    }

    @Override
    public void onFailure(BleError bleError) {
        BleLogger.e("ralvalia-wa-login", "doConnectedPolicy onFailure:" + bleError);
        // Report the policy error whether or not the logout succeeds
        session.session.session.device.logout(bleError, new AsyncBleCallback() {
            @Override
            public void onFailure(BleError e) {
                if (session.session.session.callback != null) {
                    session.session.session.callback.sendFailureMessage(bleError);
                }
            }

            @Override
            public void onSuccess(Object object) {
                if (session.session.session.callback != null) {
                    session.session.session.callback.sendFailureMessage(bleError);
                }
            }
        });
    }

    @Override
    public void onSuccess(Object object) {
        BleLogger.i("ralvalia-wa-login", "doConnectedPolicy onSuccess");
        if (session.session.session.callback != null) {
            session.session.session.callback.sendSuccessMessage(result);
        }
        // The connected notice follows the caller's success message and is sent only when the
        // device has a protocol callback set.
        if (session.session.session.device.getProtocolCallback() != null) {
            session.session.session.device.getProtocolCallback().sendConnectedMessage();
        }
    }
}
