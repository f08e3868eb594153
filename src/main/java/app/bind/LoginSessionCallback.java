/*
 * Waits for the device's answer to the login-session start write. The write result is only logged;
 * the real answer is a token notification, delivered through onResponse and accepted only while
 * the handler's message 1 is still queued. That check means the timeout and the reply exclude each
 * other: whichever comes first removes or consumes the message, and the other then has no effect.
 */
package app.bind;

import com.ralvalia.ble.common.stack.BleSetting;
import com.ralvalia.ble.connector.callback.AsyncBleCallback;
import com.ralvalia.ble.connector.error.BleError;
import com.ralvalia.ble.connector.log.BleLogger;
import com.ralvalia.ble.connector.request.result.WriteResult;
import com.ralvalia.ble.connector.utils.ByteUtil;

import java.util.UUID;

public class LoginSessionCallback extends AsyncBleCallback<WriteResult, BleError> {
    /**
     * The previous step, which supplies the shared handler and the caller callback.
     */
    public final LoginNotifyCallback sendEncryptHandler;

    public LoginSessionCallback(LoginNotifyCallback sendEncryptHandler) {
        super();
        this.sendEncryptHandler = sendEncryptHandler;
    }

    @Override
    public void onFailure(BleError bleError) {
        sendEncryptHandler.handler.removeMessages(1);
        BleLogger.i("ralvalia-wa-login", "startRalvaliaLoginSession writeCharacter RALVALIA_LOGIN_SESSION_START onFailure:" + bleError);
        if (sendEncryptHandler.callback != null) {
            sendEncryptHandler.callback.sendFailureMessage(bleError);
        }
    }

    /**
     * Notifications from any other service and characteristic pair fall through the check and are
     * ignored.
     */
    @Override
    public void onResponse(UUID service, UUID character, byte[] value) {
        // Only handle a token notification while the timeout is still pending
        if (BleSetting.SERVICE_MI.compareTo(service) == 0
                && BleSetting.CHARACTER_MI_TOKEN.compareTo(character) == 0
                && sendEncryptHandler.handler.hasMessages(1)) {
            sendEncryptHandler.handler.removeMessages(1);
            // The timeout is already gone, so a reply shorter than 4 bytes is reported as a failure.
            if (value != null && value.length >= 4) {
                BleLogger.i("ralvalia-wa-login", "startRalvaliaLoginSession onCharacterChanged success");
                if (sendEncryptHandler.callback != null) {
                    // The raw notification bytes are passed on unchanged as the success result;
                    // for example, a 4-byte value succeeds, while a 3-byte or null value fails
                    // with code -1.
                    sendEncryptHandler.callback.sendSuccessMessage(value);
                }
            } else {
                BleLogger.e("ralvalia-wa-login", "startRalvaliaLoginSession onCharacterChanged value wrong " + ByteUtil.byteToString(value));
                if (sendEncryptHandler.callback != null) {
                    sendEncryptHandler.callback.sendFailureMessage(new BleError(-1, "wrong value"));
                }
            }
        }
    }

    @Override
    public void onSuccess(WriteResult response) {
        BleLogger.i("ralvalia-wa-login", "startRalvaliaLoginSession writeCharacter RALVALIA_LOGIN_SESSION_START onSuccess");
    }
}
