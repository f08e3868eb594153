/*
 * Runs batches of Base64-encoded APDUs on the wearable's secure element over BLE and relays the
 * responses to a TSM server until the server reports the session finished. startProcessApdus loops
 * on a thread-pool thread. In each round executeApdusSync sends the APDUs of a batch and returns
 * the last response, and syncApduAndWait posts that response to the server on TsmWorkerThread's
 * handler and blocks until the REST callback arrives. The server's code then either ends the
 * session or supplies the next batch. syncApduAndWait must not be called on TsmWorkerThread, whose
 * queue it waits on.
 */
package com.ralvalia.groot.device.policy;

import android.os.Handler;

import com.google.protobuf.ByteString;
import com.ralvalia.groot.device.DeviceCenter;
import com.ralvalia.groot.device.model.api.TsmApi;
import com.ralvalia.groot.device.model.entity.SyncApduResult;
import com.ralvalia.groot.lib.ble.stack.crypto.Crypto;
import com.ralvalia.groot.lib.common.asynccallback.AsyncCallback;
import com.ralvalia.groot.lib.common.crypto.Base64Coder;
import com.ralvalia.groot.lib.common.error.Error;
import com.ralvalia.groot.lib.common.handler.GlobalHandler;
import com.ralvalia.groot.lib.common.util.ByteUtil;
import com.ralvalia.groot.lib.component.network.entity.RestResult;
import com.ralvalia.groot.lib.log.Logger;

import java.util.List;

public class TsmPolicy {

    public static ByteString executeApdus(Crypto.CRYPTO crypto, List<String> apduList){
        return executeApdusSync(crypto, apduList);
    }


    public static SyncApduResult syncApdu(String ralvalia_did, String sessionId, ByteString responseApdus) {
        return syncApduAndWait(ralvalia_did, sessionId, responseApdus);
    }




    /**
     * Sends nothing and returns ByteString.EMPTY when no device is connected or crypto is neither
     * RC4 nor OPEN; a null or empty reply also maps to ByteString.EMPTY, which startProcessApdus
     * treats as failure.
     */
    public static ByteString executeApduSync(Crypto.CRYPTO crypto, String pduString) {

        Logger.logInfo("groot-tsm", "TsmPolicy.executeApduSync apdu: " + " " + ByteUtil.byteToString(Base64Coder.decode(pduString)) +
                " crypto:" + crypto);

        byte[] result = null;
        if (DeviceCenter.getInstance().isDeviceConnected()) {
            if (crypto == Crypto.CRYPTO.RC4) {
                result = DeviceCenter.getInstance().getWearBleService().startSeExecuteApdu(Base64Coder.decode(pduString));
            } else if (crypto == Crypto.CRYPTO.OPEN) {
                result = DeviceCenter.getInstance().getWearBleService().startSeExecuteApduOpen(Base64Coder.decode(pduString));
            }
        }

        Logger.logInfo("groot-tsm", "TsmPolicy.executeApduSync result:" + ByteUtil.byteToString(result));

        if (ByteUtil.isEmpty(result)) {
            return ByteString.EMPTY;
        }

        return ByteString.copyFrom(result);
    }

    /**
     * Only the last response sent is returned, so earlier replies in the batch are dropped; an
     * empty list skips the loop and returns ByteString.EMPTY.
     */
    public static ByteString executeApdusSync(Crypto.CRYPTO crypto, List<String> apduList) {

        if (apduList == null || apduList.size() < 0) {
            return ByteString.EMPTY;
        }

        ByteString apduResponse = ByteString.EMPTY;

        int count = apduList.size();
        for (int index = 0; index < count; ++index) {
            String apduString = apduList.get(index);
            apduResponse = executeApduSync(crypto, apduString);

            // This condition reduces to isEmpty(), since an empty ByteString has size 0; an empty
            // reply stops the batch and is itself returned.
            boolean isLastApdu = apduResponse.isEmpty() && apduResponse.size() < 2;
            if (isLastApdu) {
                break;
            }

            // Stop as soon as a response does not end with status word 9000
            byte[] last2Bytes = apduResponse.toByteArray();
            // For APDUs A, B and C, when B's reply ends in anything other than 9000, C is never
            // sent and B's reply is returned.
            isLastApdu = !ByteUtil.byteEquals(ByteUtil.getBytes(last2Bytes, last2Bytes.length - 2, last2Bytes.length-1), ByteUtil.stringToBytes("9000"));
            if (isLastApdu) {
                break;
            }
        }

        return apduResponse;
    }

    /**
     * Returns at once; the work runs on the global thread pool and reports through resultCallback,
     * which may be null.
     */
    public static void startProcessApdus(final String ralvalia_did, final String sessionId, final List<String> apduList, final Crypto.CRYPTO crypto,
                                         final AsyncCallback<Void, Error> resultCallback) {
        // A null list fails at once; an empty list passes this check, skips the loop below and
        // ends in the final failure.
        if (apduList == null || apduList.size() < 0) {

            if (resultCallback != null) {
                resultCallback.sendFailureMessage(new Error("apduList is null"));
            }
            return;
        }

        Logger.logInfo("groot-tsm", "TsmPolicy.startProcessApdus ralvalia_did:" + ralvalia_did + " sessionId:" + sessionId);

        GlobalHandler.getGlobalThreadPool().submit(new Runnable() {
            @Override
            public void run() {

                List<String> indexApduList = apduList;
                // Each pass is one round trip: run the batch, send its last response to the
                // server, then act on the returned code.
                while (indexApduList != null && indexApduList.size() > 0) {
                    ByteString responseApdu = TsmPolicy.executeApdus(crypto, indexApduList);
                    if (responseApdu.equals(ByteString.EMPTY)) {
                        Logger.logError("groot-tsm", "executeApdusSync return ByteString.EMPTY");
                        if (resultCallback != null) {
                            resultCallback.sendFailureMessage(new Error(-1, "executeApdusSync return ByteString.EMPTY"));
                        }
                        return;
                    }

                    SyncApduResult syncApduResult = TsmPolicy.syncApdu(ralvalia_did, sessionId, responseApdu);
                    if (syncApduResult == null) {
                        Logger.logError("groot-tsm", "syncApduSync return null");
                        if (resultCallback != null) {
                            resultCallback.sendFailureMessage(new Error(-1, "syncApduSync return null"));
                        }
                        return;
                    }

                    Logger.logInfo("groot-tsm", "syncApduSync code:" + syncApduResult.getCode());
                    // Code 0 ends the session in success, code 1 carries the next batch from
                    // getApdu, and any other code fails; a code-1 result whose batch is null or
                    // empty leaves the loop and fails.
                    if (syncApduResult.getCode() == 0) {
                        if (resultCallback != null) {
                            resultCallback.sendSuccessMessage(null);
                        }
                        return;
                    } else if (syncApduResult.getCode() == 1) {
                        Logger.logError("groot-tsm", "syncApduSync has more ApduList");
                        indexApduList = syncApduResult.getApdu();
                    } else {
                        Logger.logError("groot-tsm", "syncApduSync SyncApduResult wrong code");
                        if (resultCallback != null) {
                            resultCallback.sendFailureMessage(new Error(-1, "syncApduSync return other code"));
                        }
                        return;
                    }
                }

                // 已有的ApduList执行完了
                Error error = new Error(-1, "syncApduSync more ApduList is null");
                if (resultCallback != null) {
                    resultCallback.sendFailureMessage(error);
                }
            }
        });
    }


    /**
     * Holds the network result so that the anonymous callback, which can only capture final
     * locals, can hand it back to the waiting thread; the private constructor limits creation to
     * TsmPolicy.
     */
    public static class SyncApduResultWrapper {
        public SyncApduResult result;

        private SyncApduResultWrapper() {
        }
    }

    /**
     * Turns the asynchronous TsmApi.syncApdu into a blocking call that returns the server's
     * SyncApduResult, or null on failure.
     */
    public static SyncApduResult syncApduAndWait(final String ralvalia_did, final String sessionId, final ByteString responseApdus) {

        final SyncApduResultWrapper wrapper = new SyncApduResultWrapper();

        final Object lock = new Object();
        // done records completion, so a callback that finishes before the caller reaches wait is
        // not missed, and the while loop below also absorbs spurious wakeups.
        final boolean[] done = new boolean[1];
        Handler handler = TsmWorkerThread.getHandler();
        handler.post(new Runnable() {
            @Override
            public void run() {
                TsmApi.syncApdu(ralvalia_did, sessionId, responseApdus, new AsyncCallback<RestResult<SyncApduResult>, Error>() {
                    @Override
                    public void onSuccess(RestResult<SyncApduResult> stringRestResult) {
                        // The result is written before the lock is taken. Setting done and
                        // releasing the lock makes it visible to the waiter, which reads it after
                        // it reacquires the same lock.
                        wrapper.result = stringRestResult.getResult();
                        synchronized (lock) {
                            done[0] = true;
                            lock.notify();
                        }
                    }

                    @Override
                    public void onFailure(Error error) {
                        wrapper.result = null;
                        synchronized (lock) {
                            done[0] = true;
                            lock.notify();
                        }
                    }
                });
            }
        });

        // Block until the network callback hands over the result
        synchronized (lock) {
            // An interrupt ends the wait early and returns whatever wrapper.result holds, which is
            // null if no callback has run yet.
            try {
                while (!done[0]) {
                    lock.wait();
                }
            } catch (InterruptedException e) {

            }
        }

        return wrapper.result;
    }
}
