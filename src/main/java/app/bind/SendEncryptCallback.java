/*
 * Passes the result of the login encrypt step to the callback held by the TokenEncryptCallback it
 * wraps: errors go through unchanged and success carries a null value. Unlike the bind callbacks,
 * it does not disconnect or check for cancellation.
 */
package app.bind;

import com.ralvalia.ble.connector.callback.AsyncBleCallback;
import com.ralvalia.ble.connector.error.BleError;
import com.ralvalia.ble.connector.log.BleLogger;

public class SendEncryptCallback extends AsyncBleCallback<Void, BleError> {
    public final TokenEncryptCallback session;

    public SendEncryptCallback(TokenEncryptCallback session) {
        this.session = session;
    }

    @Override
    public void onFailure(BleError error) {
        BleLogger.e("ralvalia-wa-login", "startLoginRalvalia startRalvaliaSendEncrypt fail " + error);
        if (session.callback != null) {
            session.callback.sendFailureMessage(error);
        }
    }

    @Override
    public void onSuccess(Void unused) {
        if (session.callback != null) {
            session.callback.sendSuccessMessage(null);
        }
    }
}
