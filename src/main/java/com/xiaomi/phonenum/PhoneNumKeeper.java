/*
 * Hands out Future results for reading the phone number of a SIM slot, with or without
 * verification, keeping at most one unfinished lookup per slot and mode. The public obtain methods
 * are synchronized and reuse a slot's stored Future until it is done; otherwise they start a new
 * FutureTask on a cached thread pool that calls the subclass's blockObtainPhoneNum. Cancelling
 * that Future also fires a CancellationSignal handed to the blocking call, so a subclass can stop
 * work already in progress.
 */
package com.xiaomi.phonenum;

import com.xiaomi.phonenum.bean.Error;
import com.xiaomi.phonenum.bean.PhoneNum;
import com.xiaomi.phonenum.utils.CancellationSignal;
import com.xiaomi.phonenum.utils.PhoneUtil;

import java.io.IOException;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.Callable;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;
import java.util.concurrent.FutureTask;

public abstract class PhoneNumKeeper {
    public PhoneUtil phoneUtil;
    private final int slotCount;
    /**
     * Verified and unverified requests use separate maps, so the two modes for the same slot never
     * share one Future.
     */
    private Map<Integer, Future<PhoneNum>> obtainfutures = new HashMap<>();
    private Map<Integer, Future<PhoneNum>> obtainAndVerifyfutures = new HashMap<>();
    private ExecutorService executor = Executors.newCachedThreadPool();

    public PhoneNumKeeper(PhoneUtil phoneUtil) {
        // The slot count is read once here and not refreshed later.
        slotCount = phoneUtil.getPhoneCount();
        this.phoneUtil = phoneUtil;
    }

    public int getSlotCount(){
        return slotCount;
    }

    public abstract void setUp(SetupFinishedListener listener);

    public synchronized Future<PhoneNum> obtainAndVerifyPhoneNum(final int slotId) {
        // Slot 0, first call: no entry, so a new lookup is stored. A second call while it runs
        // gets the same Future. After it completes, the next call starts a fresh lookup instead of
        // returning the old result. The synchronized method keeps this check-and-put atomic.
        if (obtainAndVerifyfutures.get(slotId) == null || obtainAndVerifyfutures.get(slotId).isDone()) {
            obtainAndVerifyfutures.put(slotId, obtainPhoneNum(slotId, true));
        }
        return obtainAndVerifyfutures.get(slotId);
    }

    public synchronized Future<PhoneNum> obtainPhoneNum(final int slotId) {
        if (obtainfutures.get(slotId) == null || obtainfutures.get(slotId).isDone()) {
            obtainfutures.put(slotId, obtainPhoneNum(slotId, false));
        }
        return obtainfutures.get(slotId);
    }

    private Future<PhoneNum> obtainPhoneNum(final int slotId, final boolean needVerify) {
        final CancellationSignal cancellationSignal = new CancellationSignal();

        FutureTask futureTask = new FutureTask<PhoneNum>(new Callable<PhoneNum>() {
            @Override
            public PhoneNum call() {
                try {
                    return blockObtainPhoneNum(slotId, needVerify, cancellationSignal);
                } catch (IOException e) {
                    // An IOException becomes an error PhoneNum, so Future.get returns a result
                    // rather than throwing ExecutionException for I/O failures.
                    return Error.IO_EXCEPTION.result(e.getMessage());
                }
            }
        }) {
            @Override
            public boolean cancel(boolean mayInterruptIfRunning) {
                // The signal fires only when super.cancel succeeds, so a finished or already
                // cancelled task is left alone. With mayInterruptIfRunning false, the thread is
                // not interrupted, but the signal still reaches blockObtainPhoneNum.
                if (super.cancel(mayInterruptIfRunning)) {
                    cancellationSignal.cancel();
                    return true;
                }
                return false;
            }
        };
        executor.execute(futureTask);
        return futureTask;
    }

    public abstract void dispose();

    /**
     * Runs on an executor thread and blocks until a PhoneNum, possibly an error one, is ready.
     */
    public abstract PhoneNum blockObtainPhoneNum(int slotId, boolean needVerify, CancellationSignal cancellationSignal) throws IOException;

    public abstract boolean invalidatePhoneNum(int slotId);

    /**
     * Only invalidate verified token, keep phone num.
     */
    public abstract boolean invalidateVerifiedToken(int slotId);


    public interface SetupFinishedListener {
        void onSetupFinished(Error error);
    }
}
