/*
 * Mutable holder for one protocol request: device, command, session id, typed callback, raw bytes
 * and encryption mode. All fields are public and start unset.
 */
package app.protocol.request;

import app.crypto.EncryptionMode;

import com.ralvalia.ble.connector.error.BleError;
import com.ralvalia.watch.protocol.callback.AsyncProtocolCallback;
import com.ralvalia.watch.protocol.device.PbDevice;
import com.ralvalia.watch.protocol.pb.entity.PBRbp;

public class ProtocolRequest<T, E extends BleError> {
    public PbDevice device;
    public PBRbp.CMD cmd;
    public int sessionId;
    public AsyncProtocolCallback<T, E> callback;
    public byte[] data;
    public EncryptionMode encryption;
}
