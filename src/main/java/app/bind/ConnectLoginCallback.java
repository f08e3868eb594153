/*
 * Receives the outcome of connecting to a watch and, if the watch reports itself bound, starts the
 * token login. A connect failure logs the device out and then reports the connect error. A watch
 * that is not bound is logged out with error 46 through LoginFailureCallback. For a bound watch
 * the stored Base64 token is decoded and wrapped in a TokenEncryptCallback. Then a 5 s timeout is
 * armed and notifications on the token characteristic are enabled through LoginNotifyCallback,
 * which gets the same handler and encrypt callback. A missing token instead fails LoginCallback
 * with error 50.
 */
package app.bind;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.TextUtils;

import com.ralvalia.ble.common.stack.Base64Coder;
import com.ralvalia.ble.common.stack.BleSetting;
import com.ralvalia.ble.connector.callback.AsyncBleCallback;
import com.ralvalia.ble.connector.error.BleError;
import com.ralvalia.ble.connector.log.BleLogger;
import com.ralvalia.watch.adapter.device.WatchDevice;
import com.ralvalia.watch.protocol.callback.AsyncProtocolCallback;
import com.ralvalia.watch.protocol.device.PbDevice;
import com.ralvalia.watch.protocol.pb.entity.PBDevice;

public class ConnectLoginCallback extends AsyncProtocolCallback {
    public final LoginContext loginManager;
    public final WatchDevice device;
    public final AsyncBleCallback callback;

    public ConnectLoginCallback(LoginContext loginContext, WatchDevice device, AsyncBleCallback callback) {
        this.loginManager = loginContext;
        this.device = device;
        this.callback = callback;
    }

    @Override
    public void onFailure(BleError error) {
        BleLogger.e("ralvalia-wa-login", "startConnect onFailure:" + error);
        // Both logout outcomes report the original connect error, not the logout's own error, so
        // the caller always gets the reason the connection failed.
        device.logout(error, new AsyncBleCallback<Void, BleError>() {
            @Override
            public void onFailure(BleError bleError) {
                if (callback != null) {
                    callback.sendFailureMessage(error);
                }
            }

            @Override
            public void onSuccess(Void unused) {
                if (callback != null) {
                    callback.sendFailureMessage(error);
                }
            }
        });
    }

    @Override
    public void onSuccess(Object object) {
        // The success value must be a DeviceStatus; any other object throws ClassCastException
        // here.
        PBDevice.DeviceStatus status = (PBDevice.DeviceStatus) object;
        if (!status.getRalvaliaBindStatus()) {
            BleLogger.e("ralvalia-wa-login", "startConnect onSuccess, but device is unbind");
            final BleError error = new BleError(46, "device is unbind");
            device.logout(error, new LoginFailureCallback(this, error));
        } else {
            PbDevice pbDevice = device;
            AsyncBleCallback<Void, BleError> loginCallback = new LoginCallback(this);
            BleLogger.i("ralvalia-wa-login", "startLoginRalvalia");
            // TextUtils.isEmpty counts both null and "" as no token, so either case gives error 50
            // without any further request to the device.
            if (TextUtils.isEmpty(pbDevice.getToken())) {
                BleLogger.e("ralvalia-wa-login", "startLoginRalvalia, device token is null");
                loginCallback.sendFailureMessage(new BleError(50, "startLoginRalvalia device token is null"));
            } else {
                BleLogger.i("ralvalia-wa-login", "startLoginRalvalia, device token present");
                byte[] token = Base64Coder.decode(pbDevice.getToken());
                TokenEncryptCallback encryptCallback = new TokenEncryptCallback(loginManager, token, pbDevice, loginCallback);
                BleLogger.i("ralvalia-wa-login", "startRalvaliaLoginSession");
                // times out after 5 s unless the device answers on the token characteristic
                Handler timeoutHandler = new LoginTickTimeoutHandler(loginManager, Looper.myLooper(), encryptCallback);
                // The timeout is armed before setNotify, so message 1 is already pending when the
                // notify callback is registered. The handler runs on the looper of the thread that
                // calls onSuccess.
                timeoutHandler.sendMessageDelayed(Message.obtain(timeoutHandler, 1), 5000L);
                pbDevice.setNotify(BleSetting.SERVICE_MI, BleSetting.CHARACTER_MI_TOKEN,
                        new LoginNotifyCallback(loginManager, pbDevice, timeoutHandler, encryptCallback));
            }
        }
    }
}
