/*
 * Holds the shared state of one bind: the cancel flag that the bind callbacks check, the current
 * BindState, a binding flag, the bind-ack timeout handler and the result callback. setState
 * records the state and posts the matching OnBindListener call to the UI thread. Reaching SUCCESS
 * or FAILURE clears the binding flag, which also drops pending handler messages. stopBind cancels
 * the flow and, during CONFIRM or BIND, tells the watch the bind failed before disconnecting.
 */
package app.bind;

import android.os.Handler;

import com.ralvalia.ble.common.device.OnBindListener;
import com.ralvalia.ble.connector.callback.AsyncBleCallback;
import com.ralvalia.ble.connector.error.BleError;
import com.ralvalia.ble.connector.handler.BleHandler;
import com.ralvalia.ble.connector.log.BleLogger;
import com.ralvalia.ble.connector.utils.BleUtil;
import com.ralvalia.watch.adapter.device.WatchDevice;
import com.ralvalia.watch.protocol.callback.AsyncProtocolCallback;
import com.ralvalia.watch.protocol.pb.PbApi;
import com.ralvalia.watch.protocol.pb.entity.PBDevice;

public class WatchBindManager {
    /**
     * stateLock guards binding and cancelLock guards canceled, while state, listener and handler
     * are read and written without a lock.
     */
    public final Object stateLock = new Object();
    public final Object cancelLock = new Object();

    public OnBindListener listener;
    public boolean canceled;
    public BindState state;
    public boolean binding = false;

    public static boolean isCanceled(WatchBindManager manager) {
        synchronized (manager.cancelLock) {
            return manager.canceled;
        }
    }

    public final void setState(BindState state, BleError error) {
        this.state = state;
        if (state == BindState.SUCCESS || state == BindState.FAILURE) {
            setBinding(false);
        }

        if (listener != null) {
            // The Runnable uses the state and error passed in rather than the field, so a later
            // setState cannot change what this notification reports. listener is checked again
            // because it may change before the Runnable runs.
            BleHandler.getUiHandler().post(new Runnable() {
                @Override
                public void run() {
                    switch (state) {
                        case CONNECT:
                            if (listener != null) {
                                listener.onConnecting();
                            }
                            break;
                        case CONFIRM:
                            if (listener != null) {
                                listener.onConfirming();
                            }
                            break;
                        case BIND:
                            if (listener != null) {
                                listener.onBinding();
                            }
                            break;
                        case SUCCESS:
                            if (listener != null) {
                                listener.onSuccess();
                            }
                            break;
                        case FAILURE:
                            if (listener != null) {
                                listener.onFailure(error);
                            }
                            break;
                        default:
                    }
                }
            });
        }
    }

    /**
     * code is the result code (stopBind sends -1). uid may be null.
     */
    public final void sendBindResult(WatchDevice device, int code, String uid, AsyncProtocolCallback<Void, BleError> callback) {
        BleLogger.i("ralvalia-wa-bind", "startRalvaliaSendBindResult mac:" + device.getMac() + " code:" + code + " ralvalia_uid:" + uid);
        PbApi.startRalvaliaBindResult(device, code, uid, callback);
    }

    public void stopBind(final WatchDevice device, final BleError error, final AsyncBleCallback<Void, BleError> callback) {
        BleLogger.e("ralvalia-wa-bind", "stopBind mac:" + device.getMac() + "-->" + error);
        // Set before anything else, so that callbacks still in flight stop advancing the bind.
        synchronized (cancelLock) {
            canceled = true;
        }
        if (isBinding()) {
            // While confirming or binding, the device is told that binding failed before disconnecting
            if (!BleUtil.isBleEnabled() || state == null || !(state == BindState.CONFIRM || state == BindState.BIND)) {
                device.disconnect(error, null);
            } else {
                sendBindResult(device, -1, null, new AsyncProtocolCallback<Void, BleError>() {
                    @Override
                    public void onSuccess(Void data) {
                        device.disconnect(error, null);
                    }

                    @Override
                    public void onFailure(BleError error1) {
                        // If sending the -1 result fails, the send error, not the stop reason,
                        // becomes the reason for the disconnect.
                        device.disconnect(error1, null);
                    }
                });
            }

            // Through setBinding this also removes the bind-ack timeout, so it cannot fire after
            // the stop.
            setBinding(false);
            if (callback != null) {
                callback.sendSuccessMessage(null);
            }
        } else {
            // When no bind is running, the device is still disconnected but the caller receives a
            // failure.
            device.disconnect(error, null);
            if (callback != null) {
                callback.sendFailureMessage(new BleError("current is not binding"));
            }
        }
        // Runs on both paths, so the listener always gets onFailure with the stop reason.
        setState(BindState.FAILURE, error);
    }

    public final void setBinding(boolean binding) {
        synchronized (stateLock) {
            this.binding = binding;
        }
        Handler handler = this.handler;
        if (handler != null) {
            // Removes every pending message and Runnable, including the 19 s bind-ack timeout,
            // after which BindAckResultCallback finds no message 1 and ignores a late result.
            handler.removeCallbacksAndMessages(null);
        }
    }

    public boolean isBinding() {
        synchronized (stateLock) {
            return binding;
        }
    }

    /**
     * Created by BindAckStartCallback on its own thread's Looper, and null until the ack start
     * succeeds.
     */
    public Handler handler;
    /**
     * Set together with handler once the ack start succeeds.
     */
    public AsyncBleCallback<PBDevice.BindAckResult, BleError> bindCallback;

    public enum BindState {
        CONNECT,
        CONFIRM,
        BIND,
        SUCCESS,
        FAILURE
    }
}
