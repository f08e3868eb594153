/*
 * Drives one JSON request on the client's worker looper. Message 1 hands the request bytes to a
 * CrcCalculateTask on the BLE thread pool; the task's result, adapted through ByteCallbackAdapter,
 * is written to the given service and characteristic with a WriteCallback. Message 2, scheduled by
 * JsonClient, is the timeout: when it runs, all pending messages are cleared and error 27 is
 * reported.
 */
package app.client;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import com.ralvalia.ble.connector.callback.AsyncBleCallback;
import com.ralvalia.ble.connector.error.BleError;
import com.ralvalia.ble.connector.handler.BleThreadPool;
import com.ralvalia.watch.protocol.callback.AsyncProtocolCallback;

import app.crc.CrcCalculateTask;

import java.util.UUID;

/**
 * @description: 发送请求并处理超时
 **/
public class JsonRequestHandler extends Handler {
    public final JsonClient.JsonRequest request;
    public final UUID serviceUuid;
    public final UUID characteristicUuid;
    public final AsyncProtocolCallback callback;
    public final JsonClient client;

    public JsonRequestHandler(JsonClient client, Looper looper, JsonClient.JsonRequest input, UUID serviceUuid, UUID characteristicUuid, AsyncProtocolCallback callback) {
        super(looper);
        this.client = client;
        this.request = input;
        this.serviceUuid = serviceUuid;
        this.characteristicUuid = characteristicUuid;
        this.callback = callback;
    }

    @Override
    public void dispatchMessage(Message msg) {
        switch (msg.what) {
            case 1:
                AsyncBleCallback<byte[], BleError> dataCallback = new AsyncBleCallback<byte[], BleError>() {
                    @Override
                    public void onSuccess(byte[] data) {
                        JsonRequestHandler.this.request.device.sendRequest(JsonRequestHandler.this.serviceUuid, JsonRequestHandler.this.characteristicUuid, data,
                                new WriteCallback(JsonRequestHandler.this));
                    }

                    @Override
                    public void onFailure(BleError data) {
                        // Removing the timeout means a failed payload step is reported once, not
                        // again later as a timeout.
                        JsonRequestHandler.this.removeMessages(2);
                        if (JsonRequestHandler.this.callback != null) {
                            // 转发错误信息
                            JsonRequestHandler.this.callback.sendFailureMessage(data);
                        }
                    }
                };
                // Results flow from the task to ByteCallbackAdapter, then to dataCallback, then to
                // the device write.
                BleThreadPool.get().submit(new CrcCalculateTask(this.request.data, new ByteCallbackAdapter(this.client, dataCallback)));
                break;
            case 2:
                // 时间到了还没回应
                this.removeCallbacksAndMessages(null);
                if (this.callback != null) {
                    this.callback.sendFailureMessage(new BleError(27, "wait json response timeout"));
                }
                break;
        }
    }
}
