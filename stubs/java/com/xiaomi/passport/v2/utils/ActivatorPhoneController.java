/*
 * Plain stand-in of the account (sign-in) SDK, which isn't rebuilt: sign-in services get a plain
 * stand-in that lets the app's SDK screens run. Only the members those screens call; network calls
 * go to the app's server setting (Api.buildApiUrl), never a fixed host.
 */
package com.xiaomi.passport.v2.utils;

import android.app.Activity;

import com.xiaomi.accountsdk.account.data.ActivatorPhoneInfo;
import com.xiaomi.passport.uicontroller.SimpleFutureTask;
import com.xiaomi.passport.utils.XiaomiPassportExecutor;
import com.xiaomi.phonenum.PhoneNumKeeper;
import com.xiaomi.phonenum.PhoneNumKeeperFactory;
import com.xiaomi.phonenum.bean.Error;
import com.xiaomi.phonenum.bean.PhoneNum;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.Future;

/** The SIMs' own numbers, through the phone-number SDK (com.xiaomi.phonenum). */
public class ActivatorPhoneController {
    public interface PhoneNumCallback {
        void onNone();

        void onSingleSIM(ActivatorPhoneInfo phoneInfo);

        void onDualSIM(ActivatorPhoneInfo phoneInfo1, ActivatorPhoneInfo phoneInfo2);
    }

    public interface VerifyPhoneCallback {
        void onFailed();

        void onSuccess(ActivatorPhoneInfo verifiedActivatorPhone);
    }

    private final PhoneNumKeeper keeper;
    private final List<Future<?>> tasks = new ArrayList<>();

    public ActivatorPhoneController(Activity activity) {
        keeper = new PhoneNumKeeperFactory().createPhoneNumKeeper(activity, "passport");
        keeper.setUp(error -> { });
    }

    static ActivatorPhoneInfo toInfo(PhoneNum num, int slot) {
        return num == null || num.errorCode != Error.NONE.code ? null
                : new ActivatorPhoneInfo(num.number, num.numberHash, num.token, slot, num.copywriter, num.operatorLink);
    }

    public void getLocalActivatorPhone(final PhoneNumCallback callback, final boolean checkSimState) {
        SimpleFutureTask<List<ActivatorPhoneInfo>> task = new SimpleFutureTask<>(
                new Callable<List<ActivatorPhoneInfo>>() {
                    @Override
                    public List<ActivatorPhoneInfo> call() throws Exception {
                        List<ActivatorPhoneInfo> phones = new ArrayList<>();
                        for (int slot = 0; slot < keeper.getSlotCount(); slot++) {
                            ActivatorPhoneInfo info = toInfo(keeper.obtainPhoneNum(slot).get(), slot);
                            if (info != null) {
                                phones.add(info);
                            }
                        }
                        return phones;
                    }
                }, new SimpleFutureTask.Callback<List<ActivatorPhoneInfo>>() {
                    @Override
                    public void call(SimpleFutureTask<List<ActivatorPhoneInfo>> task) {
                        if (task.isCancelled()) {
                            return;
                        }
                        List<ActivatorPhoneInfo> phones;
                        try {
                            phones = task.get();
                        } catch (InterruptedException | ExecutionException e) {
                            phones = new ArrayList<>();
                        }
                        if (phones.isEmpty()) {
                            callback.onNone();
                        } else if (phones.size() == 1) {
                            callback.onSingleSIM(phones.get(0));
                        } else {
                            callback.onDualSIM(phones.get(0), phones.get(1));
                        }
                    }
                });
        tasks.add(task);
        XiaomiPassportExecutor.getSingleton().execute(task);
    }

    /** Starts verifying a slot's number early; obtainAndVerifyPhoneNum then shares that request. */
    public void startVerifyPhoneNum(int slotId) {
        keeper.obtainAndVerifyPhoneNum(slotId);
    }

    public void invalidateCathePhoneNum(int slotId) {
        keeper.invalidatePhoneNum(slotId);
    }

    public void obtainAndVerifyPhoneNum(Activity activity, final int slotId, final VerifyPhoneCallback callback) {
        final Future<PhoneNum> future = keeper.obtainAndVerifyPhoneNum(slotId);
        SimpleFutureTask<ActivatorPhoneInfo> task = new SimpleFutureTask<>(new Callable<ActivatorPhoneInfo>() {
            @Override
            public ActivatorPhoneInfo call() throws Exception {
                return toInfo(future.get(), slotId);
            }
        }, new SimpleFutureTask.Callback<ActivatorPhoneInfo>() {
            @Override
            public void call(SimpleFutureTask<ActivatorPhoneInfo> task) {
                if (task.isCancelled()) {
                    return;
                }
                ActivatorPhoneInfo info = null;
                try {
                    info = task.get();
                } catch (InterruptedException | ExecutionException ignored) {
                }
                if (info != null) {
                    callback.onSuccess(info);
                } else {
                    callback.onFailed();
                }
            }
        });
        tasks.add(task);
        XiaomiPassportExecutor.getSingleton().execute(task);
    }

    public void cancel() {
        for (Future<?> task : tasks) {
            task.cancel(true);
        }
        tasks.clear();
        keeper.dispose();
    }
}
