/*
 * Receives the token generated during binding and acknowledges it. The token is encrypted with
 * bytes made from a fixed int and written back to the token characteristic; TokenAckWriteCallback
 * then drives a TokenAckCallback that keeps the plain token. Both paths first check whether the
 * bind manager was canceled, and if so they only log and stop. On failure the device is
 * disconnected before the error goes to the caller.
 */
package app.bind;

import com.ralvalia.ble.common.stack.BleByteUtils;
import com.ralvalia.ble.common.stack.BleSetting;
import com.ralvalia.ble.connector.callback.AsyncBleCallback;
import com.ralvalia.ble.connector.error.BleError;
import com.ralvalia.ble.connector.log.BleLogger;
import com.ralvalia.common.ble.stack.BleCipher;
import com.ralvalia.watch.protocol.device.PbDevice;

public class GenerateTokenCallback extends AsyncBleCallback<byte[], BleError> {
    public final RegisterSessionCallback session;
    public GenerateTokenCallback(RegisterSessionCallback session) {
        super();
        this.session = session;
    }

    @Override
    public void onFailure(BleError bleError) {
        // After a cancel there is no disconnect and no caller message, so a reply that arrives
        // late produces no callbacks.
        if (WatchBindManager.isCanceled(session.bindManager)) {
            BleLogger.i("ralvalia-wa-bind", "startRalvaliaGenerateToken onFailure, but canceled " + bleError);
            return;
        }
        BleLogger.i("ralvalia-wa-bind", "startRalvaliaGenerateToken onFailure " + bleError);
        // The disconnect is requested with no callback, so the failure is reported without waiting
        // for it to finish.
        session.device.disconnect(bleError, null);
        if (session.callback != null) {
            session.callback.sendFailureMessage(bleError);
        }
    }

    @Override
    public void onSuccess(byte[] token) {
        if (WatchBindManager.isCanceled(session.bindManager)) {
            BleLogger.i("ralvalia-wa-bind", "startRalvaliaGenerateToken onSuccess, but canceled");
            return;
        }
        WatchBindManager bindManager = session.bindManager;
        PbDevice device = session.device;
        BleLogger.i("ralvalia-wa-bind", "startRalvaliaTokenAck");
        // Acknowledge the received token by writing it back encrypted
        byte[] encryptedToken = BleCipher.encrypt(token, BleByteUtils.fromInt(-95114349));
        // The ack write is reported through TokenAckWriteCallback. TokenAckCallback is given the plain
        // token value, not the encrypted copy.
        device.writeCharacter(BleSetting.SERVICE_MI, BleSetting.CHARACTER_MI_TOKEN, encryptedToken, new TokenAckWriteCallback(bindManager, new TokenAckCallback(this, token)));
    }
}
