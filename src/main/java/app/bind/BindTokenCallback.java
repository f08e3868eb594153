/*
 * Checks the watch's answer to the token written during binding. RegisterSessionCallback arms a
 * message-1 timeout, writes the encrypted token and passes this object as the write callback. The
 * write acknowledgement decides nothing; onResponse decides, and it acts only on a
 * token-characteristic notification while that timeout is still pending. The reply goes through
 * BleCipher.encrypt twice, with keys from mixA and then mixB of the reversed MAC and pid, and must
 * equal the written token bytes, which are then sent on as the success value.
 */
package app.bind;

import android.os.Handler;

import com.ralvalia.ble.common.stack.BleByteUtils;
import com.ralvalia.ble.common.stack.BleSetting;
import com.ralvalia.ble.common.utils.BleMacUtil;
import com.ralvalia.ble.connector.callback.AsyncBleCallback;
import com.ralvalia.ble.connector.error.BleError;
import com.ralvalia.ble.connector.log.BleLogger;
import com.ralvalia.ble.connector.request.result.WriteResult;
import com.ralvalia.common.ble.stack.BleCipher;

import java.util.UUID;

public class BindTokenCallback extends AsyncBleCallback<WriteResult, BleError> {
    public final Handler timeoutHandler;
    public final String mac;
    public final int pid;
    public final byte[] token;
    public final AsyncBleCallback callback;

    public BindTokenCallback(WatchBindManager bindManager, Handler timeoutHandler, String mac, int pid, byte[] token, AsyncBleCallback callback) {
        this.timeoutHandler = timeoutHandler;
        this.mac = mac;
        this.pid = pid;
        this.token = token;
        this.callback = callback;
    }

    @Override
    public void onFailure(final BleError error) {
        // Removing the pending timeout makes any later notification fail the hasMessages check in
        // onResponse, so a failed write is not also followed by a success or mismatch report.
        timeoutHandler.removeMessages(1);
        if (callback != null) {
            callback.sendFailureMessage(error);
        }
    }

    @Override
    public void onResponse(final UUID serviceUUID, final UUID uuid, final byte[] value) {
        if (BleSetting.SERVICE_MI.compareTo(serviceUUID) != 0) {
            return;
        }
        if (BleSetting.CHARACTER_MI_TOKEN.compareTo(uuid) != 0) {
            return;
        }
        // A reply that comes after the timeout message was delivered or removed is dropped, so
        // this step reports one outcome at most.
        if (!timeoutHandler.hasMessages(1)) {
            return;
        }
        timeoutHandler.removeMessages(1);
        BleLogger.i("ralvalia-wa-bind", "BindManager.startRalvaliaGenerateToken receive reverseMac");

        // mac and pid are the values RegisterSessionCallback used to build the mixA key for the
        // written token, so this side derives the same key.
        byte[] deviceMixMacPid = BleCipher.mixA(BleMacUtil.reverseMac(mac), pid);
        byte[] deviceTokenReceived = BleCipher.encrypt(deviceMixMacPid, value);
        byte[] tokenReceived = BleCipher.encrypt(BleCipher.mixB(BleMacUtil.reverseMac(mac), pid), deviceTokenReceived);
        BleLogger.i("ralvalia-wa-bind", "BindManager.startRalvaliaGenerateToken tokenReceived, length: " + tokenReceived.length);
        if (BleByteUtils.byteEquals(tokenReceived, token)) {
            if (callback != null) {
                callback.sendSuccessMessage(token);
            }
        } else {
            BleLogger.e("ralvalia-wa-bind", "BindManager.startRalvaliaGenerateToken token received not match");
            if (callback != null) {
                callback.sendFailureMessage(new BleError("token received not match"));
            }

        }
    }

    @Override
    public void onSuccess(WriteResult result) {
        // do nothing
    }
}
