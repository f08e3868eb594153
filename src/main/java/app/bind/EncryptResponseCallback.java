/*
 * Checks the watch's reply to the login message written to the token characteristic. The write
 * acknowledgement decides nothing. onResponse acts only on a token-characteristic notification
 * under the expected service while the message-1 timeout is still pending, and it cancels that
 * timeout before deciding. A match reports success with a null value, a mismatch reports BleError
 * 54, and a failed write passes its error on.
 */
package app.bind;

import android.os.Handler;

import com.ralvalia.ble.common.stack.BleSetting;
import com.ralvalia.ble.connector.callback.AsyncBleCallback;
import com.ralvalia.ble.connector.error.BleError;
import com.ralvalia.ble.connector.log.BleLogger;
import com.ralvalia.ble.connector.request.result.WriteResult;
import com.ralvalia.ble.connector.utils.ByteUtil;
import com.ralvalia.common.ble.stack.BleCipher;

import java.util.UUID;

public class EncryptResponseCallback extends AsyncBleCallback<WriteResult, BleError> {
    public final Handler timeoutHandler;
    public final byte[] token;
    public final AsyncBleCallback callback;

    public EncryptResponseCallback(final LoginContext loginContext, Handler timeoutHandler,
                                   final byte[] token , final AsyncBleCallback callback) {
        this.timeoutHandler = timeoutHandler;
        this.token = token;
        this.callback = callback;
    }

    @Override
    public void onFailure(final BleError error) {
        BleLogger.e("ralvalia-wa-login", "startSendEncrypt writeCharacter CHARACTER_MI_TOKEN fail " + error);
        if (callback != null) {
            callback.sendFailureMessage(error);
        }
    }

    @Override
    public void onResponse(final UUID serviceUUID, final UUID characterUUID, final byte[] value) {
        if (BleSetting.SERVICE_MI.compareTo(serviceUUID) != 0) {
            return;
        }
        if (BleSetting.CHARACTER_MI_TOKEN.compareTo(characterUUID) != 0) {
            return;
        }
        // If the timeout message has already been delivered or removed, the reply is dropped, so
        // each attempt reports one result at most.
        if (!timeoutHandler.hasMessages(1)) {
            return;
        }
        timeoutHandler.removeMessages(1);

        // The reply is encrypted with the token as key and must equal the 4 bytes of 0x369A58CA,
        // which the log names RALVALIA_LOGIN_ACK. Any other result fails with error 54.
        byte[] received = BleCipher.encrypt(token, value);
        if (ByteUtil.byteEquals(received, ByteUtil.fromInt(0x369A58CA))) {
            BleLogger.d("ralvalia-wa-login", "startRalvaliaSendEncrypt success");
            if (callback != null) {
                // Success carries no value; the caller only learns that the login check passed.
                callback.sendSuccessMessage(null);
            }
        } else {
            BleLogger.e("ralvalia-wa-login", "startRalvaliaSendEncrypt onCharacterChanged wrong encrypt, Received:" + ByteUtil.byteToString(received)
                    + " RALVALIA_LOGIN_ACK:0x369A58CA");
            if (callback != null) {
                callback.sendFailureMessage(new BleError(54, "wrong encrypt"));
            }
        }
    }

    @Override
    public void onSuccess(WriteResult result) {
        // do nothing
    }
}
