/*
 * Runs after the session registration step of binding and starts token generation. A failure
 * disconnects the device and reports the error, unless the bind was canceled. On success it reuses
 * the device's stored Base64 token or creates one. It encrypts the token with a key from mixA of
 * the reversed MAC and encrypt pid, arms a message-1 timeout and writes the result to the token
 * characteristic. BindTokenCallback checks the reply and reports to a GenerateTokenCallback built
 * on this object.
 */
package app.bind;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.TextUtils;

import com.ralvalia.ble.common.stack.Base64Coder;
import com.ralvalia.ble.common.stack.BleSetting;
import com.ralvalia.ble.common.utils.BleMacUtil;
import com.ralvalia.ble.connector.callback.AsyncBleCallback;
import com.ralvalia.ble.connector.error.BleError;
import com.ralvalia.ble.connector.log.BleLogger;
import com.ralvalia.common.ble.stack.BleCipher;
import com.ralvalia.watch.adapter.device.WatchDevice;

import java.security.SecureRandom;

public class RegisterSessionCallback extends AsyncBleCallback<Void, BleError> {
    public final WatchBindManager bindManager;
    public final WatchDevice device;
    public final AsyncBleCallback callback;

    public RegisterSessionCallback(WatchBindManager bindManager, WatchDevice device, AsyncBleCallback callback) {
        this.bindManager = bindManager;
        this.device = device;
        this.callback = callback;
    }

    @Override
    public void onFailure(BleError bleError) {
        if (WatchBindManager.isCanceled(bindManager)) {
            BleLogger.i("ralvalia-wa-bind", "startRalvaliaRegisterSession onFailure, but canceled " + bleError.toString());
            return;
        }
        BleLogger.i("ralvalia-wa-bind", "startRalvaliaRegisterSession onFailure " + bleError.toString());
        // 注册Session失败,直接断开连接
        device.disconnect(bleError, null);
        if (callback != null) {
            callback.sendFailureMessage(bleError);
        }
    }

    @Override
    public void onSuccess(Void unused) {
        if (WatchBindManager.isCanceled(bindManager)) {
            BleLogger.e("ralvalia-wa-bind", "startRalvaliaRegisterSession onSuccess, but canceled");
            return;
        }

        GenerateTokenCallback tokenCallback = new GenerateTokenCallback(this);
        BleLogger.i("ralvalia-wa-bind", "startRalvaliaGenerateToken");
        String token = device.getToken();
        if (TextUtils.isEmpty(token)) {
            // no token yet: create a new random 12-byte one
            byte[] randomBytes = new byte[12];
            new SecureRandom().nextBytes(randomBytes);
            token = Base64Coder.encode(randomBytes);
            // The new token is stored on the device before the write, so it stays even if this
            // attempt later fails or times out; 12 bytes encode to 16 Base64 characters.
            device.setToken(token);
        }
        // A reused token keeps the length it was stored with, so it need not be 12 bytes.
        byte[] tokenBytes = Base64Coder.decode(token);
        BleLogger.i("ralvalia-wa-bind", "BindManager.startRalvaliaGenerateToken token length: " + tokenBytes.length);
        String mac = device.getMac();
        int encryptPid = device.getEncryptPid();
        byte[] encrypted = BleCipher.encrypt(BleCipher.mixA(BleMacUtil.reverseMac(device.getMac()), device.getEncryptPid()), tokenBytes);
        Handler timeoutHandler = new GenerateTokenTimeoutHandler(bindManager, Looper.myLooper(), tokenCallback);
        // The timeout is armed before the write because BindTokenCallback drops any reply once no
        // message 1 is pending. A reply that arrived before the timeout was armed would be lost.
        // 5000L is 5 s.
        timeoutHandler.sendMessageDelayed(Message.obtain(timeoutHandler, 1), 5000L);
        device.writeCharacter(BleSetting.SERVICE_MI, BleSetting.CHARACTER_MI_TOKEN, encrypted,
                new BindTokenCallback(bindManager, timeoutHandler, mac, encryptPid, tokenBytes, tokenCallback));
    }
}
