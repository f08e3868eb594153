/*
 * Serializes JSON requests to a BLE device so that only one is processed at a time.
 * sendJsonRequest queues a request and, if the client was idle, wakes a worker-thread handler.
 * Message 1000 polls the next request, makes it current, and sets up a JsonRequestHandler that
 * builds and writes the payload under a 20-second timeout. Replies arrive through onRbResponse,
 * which hands the text to the current request's response callback. The busy flag, guarded by lock,
 * stays true while requests are handled and is cleared when a poll finds the queue empty.
 */
package app.client;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import com.ralvalia.ble.common.stack.BleSetting;
import com.ralvalia.ble.common.thread.MessageHandlerThread;
import com.ralvalia.ble.connector.error.BleError;
import com.ralvalia.ble.connector.handler.BaseHandler;
import com.ralvalia.ble.connector.log.BleLogger;
import com.ralvalia.ble.connector.utils.BleUUIDUtil;
import com.ralvalia.ble.connector.utils.ByteUtil;
import com.ralvalia.ble.transfer.device.BleDevice;
import com.ralvalia.watch.protocol.callback.AsyncProtocolCallback;

import java.util.Queue;
import java.util.UUID;
import java.util.concurrent.ConcurrentLinkedQueue;

public class JsonClient {

    public static class JsonClientHandler extends BaseHandler<JsonClient> {

        public JsonClientHandler(JsonClient obj, Looper looper) {
            super(obj, looper);
        }

        @Override
        public void handleMessage(JsonClient obj, Message message) {
            switch (message.what) {
                case 1000:
                    // 进阶处理
                    JsonRequest peek;
                    // Polling, setting current and clearing busy share the lock with tryAcquire. A
                    // request queued just as the queue drains is therefore either polled here or
                    // sees busy as false and posts 1000 again.
                    synchronized (obj.lock) {
                        peek = obj.queue.poll();
                        obj.current = peek;
                        if (peek == null) {
                            obj.busy = false;
                            // This leaves the switch with current set to null, so onRbResponse
                            // drops any reply that arrives.
                            break;
                        }
                    }
                    // 有请求需要处理
                    AsyncProtocolCallback<String, BleError> localCallback = peek.callback;
                    // One wrapper around the caller's callback goes to both the request handler
                    // and the response callback, so timeout, write failure and reply all report
                    // through it.
                    ForwardingProtocolCallback forwardingCb = new ForwardingProtocolCallback(obj, localCallback);

                    Handler requestHandler = new JsonRequestHandler(
                            obj,
                            Looper.myLooper(),
                            peek,
                            BleSetting.SERVICE_RALVALIA,
                            BleSetting.CHARACTER_RALVALIA_JSON,
                            forwardingCb);

                    // This must be set before message 1 is sent, so that a reply to this request
                    // finds its response callback.
                    peek.responseCallback = new JsonResponseCallback(obj, forwardingCb, requestHandler);

                    // 超时异常
                    requestHandler.sendEmptyMessageDelayed(2, 20000);

                    // 发送消息
                    requestHandler.sendEmptyMessage(1);
                    break;
            }
        }
    }

    public void sendJsonRequest(BleDevice device, String json, AsyncProtocolCallback<String, BleError> callback) {
        // 判断设备在线否
        if (!device.isConnected()) {
            BleLogger.e("ralvalia-wa-JsonClient", "sendJsonRequest device is not connected, json:" + json);
            if (callback != null) {
                callback.sendFailureMessage(new BleError(5, "device is not connected"));
            }
            return;
        }
        // 重新包装进队列
        JsonRequest r = new JsonRequest();
        r.device = device;
        // Encodes the JSON with the platform default charset.
        r.data = json.getBytes();
        r.callback = callback;

        this.queue.add(r);

        // 尝试发送出队列头的包
        if (!this.tryAcquire()) {
            this.handler.sendEmptyMessage(1000);
        }
    }

    /**
     * 收到Json回应
     */
    public void onRbResponse(UUID serviceUuid, UUID characteristicUuid, byte[] response) {
        BleLogger.i("ralvalia-wa-JsonClient", "receiveRbResponse " + BleUUIDUtil.getValue(serviceUuid) + " " + BleUUIDUtil.getValue(characteristicUuid) + " " + ByteUtil.byteToString(response));
        // Only replies on the Ralvalia JSON characteristic belong to this client.
        if (!serviceUuid.equals(BleSetting.SERVICE_RALVALIA) || !characteristicUuid.equals(BleSetting.CHARACTER_RALVALIA_JSON)) {
            return;
        }
        // current is read once because the worker thread may replace it.
        JsonRequest r = this.current;
        if (r != null) {
            AsyncProtocolCallback<String, BleError> l = r.responseCallback;
            if (l != null) {
                // Decodes the reply with the platform default charset.
                l.sendSuccessMessage(new String(response));
            }
        }
    }

    /**
     * Set by the worker as each request is polled, and read by whichever thread calls
     * onRbResponse.
     */
    public JsonRequest current;
    public final JsonClientHandler handler;
    public final Queue<JsonRequest> queue;
    public final Object lock = new Object();
    /**
     * Guarded by lock; see tryAcquire and the 1000 handler.
     */
    public boolean busy = false;

    /**
     * callback belongs to the caller, while responseCallback is filled in by the worker when the
     * request is dequeued.
     */
    public static class JsonRequest {
        public BleDevice device;
        public byte[] data;
        public AsyncProtocolCallback<String, BleError> callback;
        public AsyncProtocolCallback<String, BleError> responseCallback;
    }

    public JsonClient() {
        MessageHandlerThread worker = new MessageHandlerThread("JsonClient-worker");
        worker.start();
        this.handler = new JsonClientHandler(this, worker.getLooper());
        this.queue = new ConcurrentLinkedQueue<>();
    }

    public final boolean tryAcquire() {
        synchronized (this.lock) {
            boolean result = this.busy;
            if (!result) {
                this.busy = true;
            }
            return result;
        }
    }
}
