/*
 * Completion callback for the step that follows a failed login. However that call ends, the caller
 * receives the original stored error, not the follow-up's own error.
 */
package app.bind;

import com.ralvalia.ble.connector.callback.AsyncBleCallback;
import com.ralvalia.ble.connector.error.BleError;

public class LoginFailureCallback extends AsyncBleCallback<Void, BleError> {
    /**
     * The error raised first, kept so that it is the one the caller sees.
     */
    public final BleError error;
    public final ConnectLoginCallback session;
    public LoginFailureCallback(ConnectLoginCallback session, BleError error) {
        super();
        this.session = session;
        this.error = error;
    }

    @Override
    public void onFailure(BleError bleError) {
        if (session.callback != null) {
            session.callback.sendFailureMessage(error);
        }
    }

    @Override
    public void onSuccess(Void aVoid) {
        if (session.callback != null) {
            session.callback.sendFailureMessage(error);
        }
    }
}
