/*
 * Sends protobuf RbpMsg requests to the band and matches the band's notified answers back to each
 * request. sendRequest builds a Request, which registers as a BleManager listener, arms a timeout
 * on a shared background Handler and writes its parts one after another. onCharacteristicChanged
 * gathers answer parts by sn, then parses and reports them. finish is the single gate to an
 * outcome: whichever of answer, write failure, disconnect or timeout reaches it first reports, and
 * it drops the timeout and the listener. sendWithoutResponse and sendRes only split and write; the
 * shared pbMax sets the part size for all of them.
 */
package com.ralvalia.groot.device.band.ble.stack.pb;

import android.os.Bundle;
import android.os.Handler;
import android.os.SystemClock;

import com.google.protobuf.ByteString;
import com.google.protobuf.InvalidProtocolBufferException;
import com.ralvalia.groot.device.band.ble.stack.pb.entity.PBRbp;
import com.ralvalia.groot.device.band.ble.stack.pb.error.DeviceAlreadyExistError;
import com.ralvalia.groot.device.band.ble.stack.pb.error.DeviceDecodeFailError;
import com.ralvalia.groot.device.band.ble.stack.pb.error.DeviceExeFailError;
import com.ralvalia.groot.device.band.ble.stack.pb.error.DeviceInvalidParaError;
import com.ralvalia.groot.device.band.ble.stack.pb.error.DeviceInvalidStateCardError;
import com.ralvalia.groot.device.band.ble.stack.pb.error.DeviceInvalidStateOtaError;
import com.ralvalia.groot.device.band.ble.stack.pb.error.DeviceInvalidStateRunningError;
import com.ralvalia.groot.device.band.ble.stack.pb.error.DeviceInvalidStateUploadDataError;
import com.ralvalia.groot.device.band.ble.stack.pb.error.DeviceLowPowerError;
import com.ralvalia.groot.device.band.ble.stack.pb.error.DeviceNoBindError;
import com.ralvalia.groot.device.band.ble.stack.pb.error.DeviceNoMemError;
import com.ralvalia.groot.device.band.ble.stack.pb.error.DeviceNotFoundError;
import com.ralvalia.groot.device.band.ble.stack.pb.error.DeviceSignVerifyFailError;
import com.ralvalia.groot.device.band.ble.stack.pb.error.DeviceTblFullError;
import com.ralvalia.groot.lib.ble.BleManager;
import com.ralvalia.groot.lib.ble.BleSetting;
import com.ralvalia.groot.lib.ble.requestresult.WriteResult;
import com.ralvalia.groot.lib.ble.stack.crypto.Crypto;
import com.ralvalia.groot.lib.common.asynccallback.AsyncCallback;
import com.ralvalia.groot.lib.common.error.Error;
import com.ralvalia.groot.lib.common.thread.MessageHandlerThread;
import com.ralvalia.groot.lib.log.Logger;

import java.util.Map;
import java.util.TreeMap;
import java.util.UUID;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * The band's RBP requests. A request is an RbpMsg with a new session id; a payload longer than
 * pbMax goes out in several RbpMsg of up to pbMax bytes each (req.total, req.sn), written without
 * GATT response, and the band answers once with the same cmd and session id: res.code 0 and the
 * answer's payload (itself possibly in parts), or a device error code. Crypto picks the channel:
 * OPEN the plain characteristic, RC4 the encrypted one. A request fails with 27 when no answer
 * comes within its timeout (counted from its last write) and with 2 when the link drops.
 */
public final class PbApi {
    private static final String TAG = "groot-ble";

    /**
     * The smallest part size; the band's DeviceStatus.pb_max raises pbMax above it.
     */
    public static int pbMin = 64;
    /**
     * Current part size in bytes; split and writePart both read it and use pbMin instead when
     * pbMax is smaller.
     */
    public static int pbMax = pbMin;
    /**
     * Set by OtaManager.stopOta: a firmware file transfer stops before its next part.
     */
    public static volatile boolean otaStopped = false;

    /**
     * Shared by every request; ids start at 1.
     */
    private static final AtomicInteger sessions = new AtomicInteger(1);
    /**
     * Created lazily by timer() and kept afterwards, so every Request's timeout runs on that
     * thread's looper, not on the caller's thread.
     */
    private static Handler timer;

    private PbApi() {
    }

    /**
     * Back to the part size of an unknown band, when the link ends.
     */
    public static void reset() {
        pbMax = pbMin;
    }

    /**
     * callback hears exactly one outcome; a null parser makes success report null. timeoutMs
     * bounds each wait, not the whole request: writePart and the answer handling restart it.
     */
    public static <T> void sendRequest(BleManager bleManager, PBRbp.CMD cmd, byte[] data, Crypto.CRYPTO crypto,
                                       long timeoutMs, PbApiParser<T> parser, AsyncCallback<T, Error> callback) {
        new Request<>(bleManager, cmd, crypto, timeoutMs, parser, callback).send(data);
    }

    /**
     * A request the band doesn't answer: done once written.
     */
    public static void sendWithoutResponse(BleManager bleManager, PBRbp.CMD cmd, byte[] data, Crypto.CRYPTO crypto,
                                           final AsyncCallback<Void, Error> callback) {
        int sessionId = nextSession();
        byte[][] parts = split(data);
        // Each part carries total and its sn for reassembly; the writes go out back to back
        // without waiting, and only the last part's write reports to callback.
        for (int sn = 0; sn < parts.length; sn++) {
            PBRbp.RbpMsg msg = PBRbp.RbpMsg.newBuilder()
                    .setCmd(cmd)
                    .setSessionId(sessionId)
                    .setReq(PBRbp.RbpMsg_Req.newBuilder().setTotal(parts.length).setSn(sn).setVal(ByteString.copyFrom(parts[sn])))
                    .build();
            write(bleManager, crypto, msg, sn == parts.length - 1 ? callback : null);
        }
    }

    /**
     * The phone's answer to a request of the band.
     */
    public static void sendRes(BleManager bleManager, PBRbp.CMD cmd, int sessionId, int code, byte[] data,
                               Crypto.CRYPTO crypto, AsyncCallback<Void, Error> callback) {
        // Null or empty data still yields one empty part, so a bare code goes out as a single
        // message.
        byte[][] parts = split(data);
        for (int sn = 0; sn < parts.length; sn++) {
            PBRbp.RbpMsg_Res.Builder res = PBRbp.RbpMsg_Res.newBuilder().setCode(code);
            // With null data the answer carries only code; an empty array still sets total 1, sn 0
            // and an empty val.
            if (data != null) {
                res.setTotal(parts.length).setSn(sn).setVal(ByteString.copyFrom(parts[sn]));
            }
            PBRbp.RbpMsg msg = PBRbp.RbpMsg.newBuilder().setCmd(cmd).setSessionId(sessionId).setRes(res).build();
            write(bleManager, crypto, msg, sn == parts.length - 1 ? callback : null);
        }
    }

    /**
     * The error of a non-zero answer code.
     */
    public static Error deviceError(int code) {
        // Any code without a case here, such as 8 or 12, gets a generic Error that keeps the code.
        switch (code) {
            case 1:
                return new DeviceLowPowerError();
            case 2:
                return new DeviceDecodeFailError();
            case 3:
                return new DeviceNotFoundError();
            case 4:
                return new DeviceInvalidParaError();
            case 5:
                return new DeviceNoMemError();
            case 6:
                return new DeviceExeFailError();
            case 7:
                return new DeviceTblFullError();
            case 9:
                return new DeviceSignVerifyFailError();
            case 10:
                return new DeviceNoBindError();
            case 11:
                return new DeviceAlreadyExistError();
            case 13:
                return new DeviceInvalidStateRunningError();
            case 14:
                return new DeviceInvalidStateOtaError();
            case 15:
                return new DeviceInvalidStateCardError();
            case 16:
                return new DeviceInvalidStateUploadDataError();
            default:
                return new Error(code, "device error " + code);
        }
    }

    static UUID channel(Crypto.CRYPTO crypto) {
        // Any value other than RC4, not only OPEN, selects the plain characteristic.
        return crypto == Crypto.CRYPTO.RC4 ? BleSetting.RC4_CHARACTERISTIC_UUID : BleSetting.OPEN_CHARACTERISTIC_UUID;
    }

    private static int nextSession() {
        // The mask keeps ids in 0..32767: they run 1, 2, … 32767, then 0 and up again, since 32768
        // & 0x7fff is 0.
        return sessions.getAndIncrement() & 0x7fff;
    }

    /**
     * Consecutive chunks of max(pbMax, pbMin) bytes, the last holding the rest. Example: 150 bytes
     * with size 64 gives (150 + 63) / 64 = 3 parts of 64, 64 and 22 bytes. Null or empty data
     * gives one empty part, so every message has at least one part.
     */
    private static byte[][] split(byte[] data) {
        if (data == null || data.length == 0) {
            return new byte[][]{new byte[0]};
        }
        int size = Math.max(pbMax, pbMin);
        byte[][] parts = new byte[(data.length + size - 1) / size][];
        for (int i = 0; i < parts.length; i++) {
            int from = i * size;
            parts[i] = new byte[Math.min(size, data.length - from)];
            System.arraycopy(data, from, parts[i], 0, parts[i].length);
        }
        return parts;
    }

    /**
     * Writes with GATT response; callback, if any, learns only whether the write went through,
     * with a null result.
     */
    private static void write(BleManager bleManager, Crypto.CRYPTO crypto, PBRbp.RbpMsg msg, final AsyncCallback<Void, Error> callback) {
        bleManager.writeCharacter(BleSetting.SERVICE_UUID, channel(crypto), msg.toByteArray(), new AsyncCallback<WriteResult, Error>() {
            @Override
            public void onSuccess(WriteResult result) {
                if (callback != null) {
                    callback.sendSuccessMessage(null);
                }
            }

            @Override
            public void onFailure(Error error) {
                if (callback != null) {
                    callback.sendFailureMessage(error);
                }
            }
        });
    }

    /**
     * Synchronized so that concurrent first calls start just one thread and build one Handler.
     */
    private static synchronized Handler timer() {
        if (timer == null) {
            MessageHandlerThread thread = new MessageHandlerThread("PbApi-timer");
            thread.start();
            timer = new Handler(thread.getLooper());
        }
        return timer;
    }

    /**
     * One request waiting for its answer.
     */
    private static final class Request<T> extends BleManager.ManagerListener implements Runnable {
        private final BleManager bleManager;
        private final PBRbp.CMD cmd;
        private final Crypto.CRYPTO crypto;
        private final long timeoutMs;
        private final PbApiParser<T> parser;
        private final AsyncCallback<T, Error> callback;
        /**
         * Taken at construction, so each Request has its own id.
         */
        private final int sessionId = nextSession();
        /**
         * Keyed by sn, so parts join in sn order whatever order they arrive in; a repeated sn
         * overwrites its earlier value instead of counting twice.
         */
        private final Map<Integer, ByteString> answer = new TreeMap<>();
        private boolean done;
        /**
         * A multi-part request reports its answer only after its last part's progress, which the
         * caller may wait for (OtaManager counts progress 1 as the end of a file).
         */
        private boolean allWritten = true;
        /**
         * Delivery held back when the full answer arrives before the last part is written; the
         * last part's write callback runs it.
         */
        private Runnable answered;

        Request(BleManager bleManager, PBRbp.CMD cmd, Crypto.CRYPTO crypto, long timeoutMs,
                PbApiParser<T> parser, AsyncCallback<T, Error> callback) {
            this.bleManager = bleManager;
            this.cmd = cmd;
            this.crypto = crypto;
            this.timeoutMs = timeoutMs;
            this.parser = parser;
            this.callback = callback;
        }

        void send(byte[] data) {
            final byte[][] parts = split(data);
            final int total = data == null ? 0 : data.length;
            final long start = SystemClock.elapsedRealtime();
            // A single part counts as written at once; with several parts the answer waits for the
            // last write.
            allWritten = parts.length == 1;
            // Listener and timeout are armed before the first write, so an early answer or a
            // dropped link is not missed and stalled writes still time out.
            bleManager.addListener(this);
            timer().postDelayed(this, timeoutMs);
            writePart(parts, 0, total, start);
        }

        /**
         * Writes one part; the next part goes out once this one is written.
         */
        private void writePart(final byte[][] parts, final int sn, final int total, final long start) {
            // Bytes handed off once this part is written. Example: 150 bytes at size 64 gives 64,
            // 128, then min(150, 192) = 150. A single part never reports progress, so a total of 0
            // is never divided by.
            final int sent = Math.min(total, (sn + 1) * Math.max(pbMax, pbMin));
            final boolean last = sn == parts.length - 1;
            byte[] msg = PBRbp.RbpMsg.newBuilder()
                    .setCmd(cmd)
                    .setSessionId(sessionId)
                    .setReq(PBRbp.RbpMsg_Req.newBuilder().setTotal(parts.length).setSn(sn).setVal(ByteString.copyFrom(parts[sn])))
                    .build().toByteArray();
            // One part goes with GATT response; its success does nothing here because the answer
            // ends the request, while a failed write fails it.
            if (parts.length == 1) {
                bleManager.writeCharacter(BleSetting.SERVICE_UUID, channel(crypto), msg, new AsyncCallback<WriteResult, Error>() {
                    @Override
                    public void onSuccess(WriteResult result) {
                    }

                    @Override
                    public void onFailure(Error error) {
                        fail(error);
                    }
                });
                return;
            }
            // Several parts go without response and are chained: each success writes the next, so
            // only one part is pending at a time.
            bleManager.writeCharacterWithoutRsp(BleSetting.SERVICE_UUID, channel(crypto), msg, new AsyncCallback<Void, Error>() {
                @Override
                public void onSuccess(Void result) {
                    // The last part still counts after a stop, so stopping takes effect only
                    // between parts.
                    if (cmd == PBRbp.CMD.DEV_FW_UPDATE_FILE && otaStopped && !last) {
                        fail(new Error(-1, "ota stopped"));
                        return;
                    }
                    restartTimeout();
                    if (callback != null && !isDone()) {
                        // Bytes per second since send began, with elapsed at least 1 ms so it
                        // never divides by zero; e.g. 128 bytes after 500 ms gives 256.0.
                        long elapsed = Math.max(1, SystemClock.elapsedRealtime() - start);
                        Bundle bundle = new Bundle();
                        bundle.putFloat("speed", sent * 1000f / elapsed);
                        callback.sendUpdateMessage(bundle);
                        callback.sendProgressMessage(sent / (float) total);
                    }
                    if (last) {
                        Runnable then;
                        // Pairs with the locked check in onCharacteristicChanged so the answer is
                        // delivered once: either that check sees allWritten true and delivers, or
                        // it leaves answered for this path.
                        synchronized (Request.this) {
                            allWritten = true;
                            then = answered;
                        }
                        if (then != null) {
                            then.run();
                        }
                    } else {
                        writePart(parts, sn + 1, total, start);
                    }
                }

                @Override
                public void onFailure(Error error) {
                    fail(error);
                }
            });
        }

        @Override
        public void onCharacteristicChanged(UUID serviceUuid, UUID characterUuid, byte[] value) {
            // Only notifications and indications on the RBP service can be answers; other traffic
            // on the link is ignored.
            if (!BleSetting.RBP_SERVICE_UUID.equals(serviceUuid)
                    || !(BleSetting.RBP_NOTIFY_UUID.equals(characterUuid) || BleSetting.RBP_INDICATE_UUID.equals(characterUuid))) {
                return;
            }
            PBRbp.RbpMsg msg;
            try {
                msg = PBRbp.RbpMsg.parseFrom(value);
            } catch (InvalidProtocolBufferException e) {
                // Bytes that are not an RbpMsg are dropped and the request keeps waiting.
                return;
            }
            // Band-initiated requests and answers for other commands or sessions belong to other
            // callers.
            if (!msg.hasRes() || msg.getCmd() != cmd || msg.getSessionId() != sessionId) {
                return;
            }
            PBRbp.RbpMsg_Res res = msg.getRes();
            // A non-zero code ends the request at once, even when earlier parts already arrived.
            if (res.getCode() != 0) {
                fail(deviceError(res.getCode()));
                return;
            }
            // An unset total of 0 counts as a one-part answer; total 3 accepts sn 0, 1 and 2, and
            // anything else fails the request.
            int parts = Math.max(1, res.getTotal());
            if (res.getSn() < 0 || res.getSn() >= parts) {
                fail(new Error(-1, cmd + " answer part " + res.getSn() + " of " + parts));
                return;
            }
            answer.put(res.getSn(), res.getVal());
            // Each partial answer restarts the timeout.
            if (answer.size() < parts) {
                restartTimeout();
                return;
            }
            final ByteString payload = ByteString.copyFrom(answer.values());
            Runnable deliver = new Runnable() {
                @Override
                public void run() {
                    T result = null;
                    if (parser != null) {
                        try {
                            result = parser.parse(payload);
                        } catch (InvalidProtocolBufferException | RuntimeException e) {
                            fail(new Error(-1, cmd + " answer malformed: " + e.getMessage()));
                            return;
                        }
                    }
                    // finish returns false if a timeout or disconnect already ended the request,
                    // and the result is then dropped.
                    if (finish() && callback != null) {
                        callback.sendSuccessMessage(result);
                    }
                }
            };
            // With the last part unwritten, delivery waits for its write callback, so progress
            // reaches 1 before success is reported.
            synchronized (this) {
                if (!allWritten) {
                    answered = deliver;
                    return;
                }
            }
            deliver.run();
        }

        @Override
        public void onDisconnected(BleManager.ManagerDisconnectedCause cause) {
            // Every disconnect fails the request with code 2, whatever the cause.
            fail(new Error(2, "disconnected"));
        }

        /**
         * The timeout.
         */
        @Override
        public void run() {
            // Runs on the timer thread when timeoutMs passes with no part written and no answer
            // part received.
            Logger.logError(TAG, "PbApi " + cmd + " session:" + sessionId + " timeout");
            fail(new Error(27, cmd + " timeout"));
        }

        private void restartTimeout() {
            // A finished request does not re-arm, since finish has already removed its timer.
            if (!isDone()) {
                timer().removeCallbacks(this);
                timer().postDelayed(this, timeoutMs);
            }
        }

        private void fail(Error error) {
            // Only the first outcome reaches callback; later failures or successes are dropped.
            if (finish() && callback != null) {
                callback.sendFailureMessage(error);
            }
        }

        private synchronized boolean isDone() {
            return done;
        }

        /**
         * done is set under the lock so only the first caller gets true and owns the report; the
         * timer and listener are removed outside the lock.
         */
        private boolean finish() {
            synchronized (this) {
                if (done) {
                    return false;
                }
                done = true;
            }
            timer().removeCallbacks(this);
            bleManager.removeListener(this);
            return true;
        }
    }
}
