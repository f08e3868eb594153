/*
 * Continues a watch bind once the ack stage has succeeded: it builds a chain of callbacks that
 * registers a session and then starts the bind, and sets it going by writing a fixed value to the
 * event characteristic. On failure it disconnects the device and moves the manager to FAILURE,
 * which also clears the binding flag and notifies the bind listener.
 */
package app.bind;

import com.ralvalia.ble.common.stack.BleByteUtils;
import com.ralvalia.ble.common.stack.BleSetting;
import com.ralvalia.ble.connector.callback.AsyncBleCallback;
import com.ralvalia.ble.connector.error.BleError;
import com.ralvalia.ble.connector.log.BleLogger;
import com.ralvalia.watch.adapter.device.WatchDevice;

public class BindAckReplyCallback extends AsyncBleCallback<Void, BleError> {


    public final BindConnectTask holder;

    public BindAckReplyCallback(BindConnectTask holder) {
        this.holder = holder;
    }

    @Override
    public void onSuccess(Void data) {
        // A stopBind call sets the cancel flag, and once it is set the session registration is
        // never started.
        if (WatchBindManager.isCanceled(holder.bindManager)) {
            BleLogger.e("ralvalia-wa-bind", "startBindAck onSuccess, but canceled");
            return;
        }
        WatchBindManager manager = holder.bindManager;
        WatchDevice device = holder.device;
        BindStartCallback startCallback = new BindStartCallback(this);
        BleLogger.i("ralvalia-wa-bind", "startBindRalvalia mac:" + device.getMac() + " encryptPid:" + device.getEncryptPid() + " fwVer:" + device.getVersion());
        RegisterSessionCallback sessionCallback = new RegisterSessionCallback(manager, device, startCallback);
        BleLogger.i("ralvalia-wa-bind", "startRalvaliaRegisterSession " + device.getMac());
        // Register the session by writing the event value to the MI event characteristic
        device.writeCharacter(BleSetting.SERVICE_MI, BleSetting.CHARACTER_MI_EVENT, BleByteUtils.fromInt(-561657199),
                new RegisterSessionWriteCallback(manager, device, sessionCallback));
    }

    @Override
    public void onFailure(BleError error) {

        // The ack stages report their errors through this callback, including the ack timeout
        // (code 33) and the user refusal (code 55).
        holder.device.disconnect(error, null);
        holder.bindManager.setState(WatchBindManager.BindState.FAILURE, error);
    }
}
