/*
 * Continues the login handshake once the device sends back its data. It combines that data with
 * the token and writes the result to the token characteristic. A 5-second timeout handler is armed
 * before the write, and both the handler and the modified token go to the write's response
 * callback. A failure to get the device data is logged and forwarded to the outer callback, if
 * there is one.
 */
package app.bind;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import com.ralvalia.ble.common.stack.BleSetting;
import com.ralvalia.ble.connector.callback.AsyncBleCallback;
import com.ralvalia.ble.connector.error.BleError;
import com.ralvalia.ble.connector.log.BleLogger;
import com.ralvalia.ble.connector.utils.ByteUtil;
import com.ralvalia.common.ble.stack.BleCipher;
import com.ralvalia.watch.protocol.device.PbDevice;

import java.util.Arrays;

public class TokenEncryptCallback extends AsyncBleCallback<byte[], BleError> {

    public final LoginContext loginContext;
    public final byte[] token;
    public final PbDevice device;
    public final AsyncBleCallback callback;

    public TokenEncryptCallback(LoginContext loginContext, byte[] token, PbDevice device, AsyncBleCallback callback) {
        this.loginContext = loginContext;
        this.token = token;
        this.device = device;
        this.callback = callback;
    }

    @Override
    public void onSuccess(byte[] response) {
        // Runs the token and the device response through BleCipher.encrypt. Only the first four
        // bytes of the result are used.
        byte[] encrypt = BleCipher.encrypt(token, response);
        // Works on a copy so that the stored token field stays unchanged.
        byte[] sEncryptToken = Arrays.copyOfRange(token, 0, token.length);
        // XORs the first four token bytes with the first four encrypted bytes. Both arrays need at
        // least four bytes, or the loop throws.
        for (int i = 0; i < 4; i++) {
            sEncryptToken[i] = (byte) (encrypt[i] ^ sEncryptToken[i]);
        }
        // A fixed integer, turned into bytes and encrypted with the modified token, forms the
        // value written to the device.
        byte[] boundCode = ByteUtil.fromInt(-1816155126);
        byte[] sendToken = BleCipher.encrypt(sEncryptToken, boundCode);
        SendEncryptCallback sendEncryptCallback = new SendEncryptCallback(this);
        BleLogger.i("ralvalia-wa-login", "startRalvaliaSendEncrypt");
        // fires if the device does not answer the token write in time
        Handler timeoutHandler = new SendEncryptTimeoutHandler(loginContext, Looper.myLooper(), sendEncryptCallback);
        timeoutHandler.sendMessageDelayed(Message.obtain(timeoutHandler, 1), 5000L);
        device.writeCharacter(BleSetting.SERVICE_MI, BleSetting.CHARACTER_MI_TOKEN, sendToken,
                new EncryptResponseCallback(loginContext, timeoutHandler, sEncryptToken, sendEncryptCallback));
    }

    @Override
    public void onFailure(BleError bleError) {
        BleLogger.e("ralvalia-wa-login", "startLoginRalvalia startRalvaliaLoginSession fail " + bleError);
        if (callback != null) {
            callback.sendFailureMessage(bleError);
        }
    }

}
