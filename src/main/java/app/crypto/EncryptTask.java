/*
 * Turns a payload into its outgoing form according to an EncryptionMode and reports the result
 * through an optional callback. RC4 goes through BleCipher.encrypt with the given key. OPEN and
 * JSON return the payload unchanged.
 */
package app.crypto;

import com.ralvalia.ble.connector.callback.AsyncBleCallback;
import com.ralvalia.ble.connector.error.BleError;
import com.ralvalia.common.ble.stack.BleCipher;

public class EncryptTask implements Runnable {
    public final EncryptionMode mode;
    public final byte[] key;
    public final byte[] payload;
    public final AsyncBleCallback callback;

    public EncryptTask(EncryptionMode mode, byte[] key, byte[] payload, AsyncBleCallback callback) {
        this.mode = mode;
        this.key = key;
        this.payload = payload;
        this.callback = callback;
    }

    @Override
    public void run() {
        byte[] result;
        if (mode == EncryptionMode.RC4) {
            result = BleCipher.encrypt(key, payload);
        } else if (mode == EncryptionMode.OPEN) {
            result = payload;
        } else if (mode == EncryptionMode.JSON) {
            result = payload;
        } else {
            if (callback != null) {
                callback.sendFailureMessage(new BleError(42, "crypto not support"));
            }
            // Returning here keeps a success message from following the failure.
            return;
        }
        if (callback != null) {
            callback.sendSuccessMessage(result);
        }
    }
}
