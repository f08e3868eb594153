/*
 * Delivers BLE protocol events to subclass callbacks on one looper thread: each send method packs
 * its arguments into an android Message and posts it to the nested CallbackHandler, whose
 * handleMessage calls the matching abstract on or receive method. The handler is bound at
 * construction, so send methods can be called from any thread. The abstract methods run on the
 * thread whose Looper was current when the callback was created, or on the main thread if that
 * thread had none. Protobuf requests cross the queue as serialized bytes and are parsed again on
 * the handler side.
 */
package com.ralvalia.watch.protocol.callback;

import app.crypto.EncryptionMode;

import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import com.google.protobuf.ByteString;
import com.google.protobuf.InvalidProtocolBufferException;
import com.ralvalia.ble.connector.error.BleError;
import com.ralvalia.watch.protocol.pb.entity.PBRbp;

import java.util.UUID;

/**
 * 异步protocol连接回调
 */
public abstract class AsyncProtocolConnectCallback<R, E extends BleError> {

    /**
     * Set once in the constructor; it holds a reference back to this callback so that posted
     * messages reach its abstract methods.
     */
    private CallbackHandler callbackHandler;

    public AsyncProtocolConnectCallback(){
        // Looper.myLooper() returns null on a thread that never prepared a looper, such as a plain
        // worker thread; the main looper is then used, so callbacks run on the UI thread.
        Looper looper = Looper.myLooper();
        if (looper != null) {
            callbackHandler = new AsyncProtocolConnectCallback.CallbackHandler(AsyncProtocolConnectCallback.this, looper);
        } else {
            callbackHandler = new AsyncProtocolConnectCallback.CallbackHandler(AsyncProtocolConnectCallback.this, Looper.getMainLooper());
        }
    }

    /**
     * Puts both UUIDs and the raw bytes in a Bundle under MSG_BYTES; the handler reads them back
     * and passes the same three values to receiveBytesRequest.
     */
    public void sendBytesRequestMessage(UUID serviceId, UUID characterId, byte[] value){
        if (callbackHandler != null){
            Bundle bundle = new Bundle();
            bundle.putSerializable(CallbackHandler.KEY_SERVICE_ID, serviceId);
            bundle.putSerializable(CallbackHandler.KEY_CHARACTER_ID, characterId);
            bundle.putByteArray(CallbackHandler.KEY_BYTES, value);

            Message msg = callbackHandler.obtainMessage(CallbackHandler.MSG_BYTES);
            msg.setData(bundle);
            callbackHandler.sendMessage(msg);
        }
    }

    /**
     * 发送 连接成功 消息
     */
    public void sendConnectedMessage() {
        if (callbackHandler != null) {
            callbackHandler.sendMessage(callbackHandler.obtainMessage(CallbackHandler.MSG_CONNECTED));
        }
    }

    public abstract void onConnected();

    /**
     * 发送 连接中 消息
     */
    public void sendConnectingMessage() {
        if (callbackHandler != null) {
            callbackHandler.sendMessage(callbackHandler.obtainMessage(CallbackHandler.MSG_CONNECTING));
        }
    }

    public abstract void onConnecting();

    /**
     * 发送 断开连接 消息
     */
    public void sendDisconnectedMessage(E error) {
        if (callbackHandler != null) {
            callbackHandler.sendMessage(callbackHandler.obtainMessage(CallbackHandler.MSG_DISCONNECTED, error));
        }
    }

    public abstract void onDisconnected(E error);

    /**
     * 发送 失败 消息
     */
    public void sendFailureMessage(E error) {
        if (callbackHandler != null) {
            callbackHandler.sendMessage(callbackHandler.obtainMessage(CallbackHandler.MSG_FAILURE, error));
        }
    }

    public abstract void onFailure(E error);

    /**
     * Only a PBRbp.RbpMsg is carried: it is turned into a ByteString, and the mode is stored next
     * to it. For any other R the bundle stays empty, the MSG_REQUEST branch finds no KEY_RBP_MSG,
     * and receivePbRequest is not called.
     */
    public void sendPbRequestMessage(R response, EncryptionMode mode){
        if (callbackHandler != null) {
            Message msg = callbackHandler.obtainMessage(CallbackHandler.MSG_REQUEST);
            Bundle bundle = new Bundle();
            if (response instanceof PBRbp.RbpMsg) {
                bundle.putSerializable(CallbackHandler.KEY_RBP_MSG,
                        ((PBRbp.RbpMsg) response).toByteString());
                bundle.putSerializable(CallbackHandler.KEY_CRYPTO, mode);
            }
            msg.setData(bundle);
            callbackHandler.sendMessage(msg);
        }
    }

    public abstract void receivePbRequest(R response, EncryptionMode mode);

    public abstract void receiveBytesRequest(UUID serviceId, UUID characterId, byte[] value);

    /**
     * 内部类handler，在looper线程上把send*Message发出的消息分发给回调
     */
    public static class CallbackHandler<R, E extends BleError> extends Handler {

        /**
         * Codes 101 to 106 are distinct so that handleMessage can route on msg.what alone; the
         * string keys below name Bundle entries written by the send methods and read back here.
         */
        private static final int MSG_CONNECTING = 101;

        private static final int MSG_CONNECTED = 102;

        private static final int MSG_DISCONNECTED = 103;

        private static final int MSG_FAILURE = 104;

        private static final int MSG_REQUEST = 105;

        private static final int MSG_BYTES = 106;

        private static final String KEY_RBP_MSG = "key_rbp_msg";

        private static final String KEY_CRYPTO = "key_crypto";

        private static final String KEY_SERVICE_ID = "key_service_id";

        private static final String KEY_CHARACTER_ID = "key_character_id";

        private static final String KEY_BYTES = "key_bytes";

        /**
         * Strong reference to the outer callback, kept for the handler's whole life, so the
         * callback stays reachable while messages are queued.
         */
        private AsyncProtocolConnectCallback<R, E> mCallback;

        public CallbackHandler(AsyncProtocolConnectCallback<R, E> callback, Looper looper) {
            super(looper);
            mCallback = callback;
        }

        @SuppressWarnings("unchecked")
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case MSG_CONNECTING: {
                    mCallback.onConnecting();
                }
                break;
                case MSG_CONNECTED: {
                    mCallback.onConnected();
                }
                break;
                case MSG_DISCONNECTED: {
                    // msg.obj holds the error given to sendDisconnectedMessage or
                    // sendFailureMessage; the cast to E is unchecked, which the annotation above
                    // silences.
                    mCallback.onDisconnected((E) msg.obj);
                }
                break;
                case MSG_FAILURE: {
                    mCallback.onFailure((E) msg.obj);
                }
                break;
                case MSG_REQUEST:{
                    Bundle bundle = msg.getData();
                    // A request without the serialized message is dropped here and no callback is
                    // called.
                    if (bundle!=null && bundle.getSerializable(KEY_RBP_MSG) != null){
                        ByteString data =(ByteString) bundle.getSerializable(KEY_RBP_MSG);
                        EncryptionMode mode = (EncryptionMode) bundle.getSerializable(KEY_CRYPTO);
                        try {
                            // The message is rebuilt from its bytes, so the callback gets a new
                            // parsed instance rather than the object given to
                            // sendPbRequestMessage; on a parse error the stack trace is printed
                            // and the request is dropped.
                            PBRbp.RbpMsg rbpMsg = PBRbp.RbpMsg.parseFrom(data);
                            mCallback.receivePbRequest((R) rbpMsg, mode);
                        } catch (InvalidProtocolBufferException e) {
                            e.printStackTrace();
                        }
                    }
                }
                break;
                case MSG_BYTES:{
                    Bundle bundle = msg.getData();
                    if (bundle!=null){
                        byte[] data = bundle.getByteArray(KEY_BYTES);
                        // The UUIDs come back through getSerializable and are cast; either is null
                        // if null was passed to sendBytesRequestMessage.
                        UUID serviceId = (UUID) bundle.getSerializable(KEY_SERVICE_ID);
                        UUID characterId = (UUID) bundle.getSerializable(KEY_CHARACTER_ID);
                        mCallback.receiveBytesRequest(serviceId, characterId, data);
                    }
                }
                default:
                    break;
            }
        }
    }
}
