/*
 * Keeper that works without the system service. It answers from a local database keyed by SIM
 * ICCID and falls back to a network flow through ObtainHandler when nothing is stored.
 * Verification is not supported. Network lookups register their cancellation signals weakly, so
 * dispose can cancel any that are still alive. The invalidate methods change database rows for the
 * SIM now in the slot.
 */
package com.xiaomi.phonenum;

import android.Manifest;
import android.content.Context;

import com.xiaomi.phonenum.bean.Error;
import com.xiaomi.phonenum.bean.PhoneNum;
import com.xiaomi.phonenum.bean.Sim;
import com.xiaomi.phonenum.db.PhoneNumDBHelper;
import com.xiaomi.phonenum.http.UrlConnHttpFactory;
import com.xiaomi.phonenum.obtain.ObtainHandler;
import com.xiaomi.phonenum.obtain.ObtainerFactoryImpl;
import com.xiaomi.phonenum.utils.CancellationSignal;
import com.xiaomi.phonenum.utils.Logger;
import com.xiaomi.phonenum.utils.LoggerManager;
import com.xiaomi.phonenum.utils.PhoneUtil;

import java.io.IOException;
import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

public class PhoneNumKeeperImpl extends PhoneNumKeeper {

    public static final String TAG = "PhoneNumKeeperImpl";

    private static final int VERSION_CODE = 3;
    private String appId;
    private Context mContext;
    private Logger logger = LoggerManager.getLogger();

    /**
     * Guarded by locking the list itself, because lookups add to it on executor threads while
     * dispose may run on another thread.
     */
    private List<WeakReference<CancellationSignal>> mSignals = new ArrayList<>();

    public PhoneNumKeeperImpl(Context context, String appId, PhoneUtil phoneUtil) {
        super(phoneUtil);
        mContext = context;
        this.appId = appId;
    }

    @Override
    public void setUp(SetupFinishedListener listener) {
        // There is no setup work; the listener is called at once, on the caller's thread, with
        // NONE.
        listener.onSetupFinished(Error.NONE);
    }

    private PhoneNum queryPhoneNum(String iccid) {
        return PhoneNumDBHelper.getInstance(mContext).queryPhoneNum(iccid);
    }

    @Override
    public PhoneNum blockObtainPhoneNum(int slotId, boolean needVerify, CancellationSignal cancellationSignal) throws IOException {
        // The permission is checked first, so without it neither the database nor the network is
        // touched.
        if (!phoneUtil.checkPermission(Manifest.permission.READ_PHONE_STATE)) {
            return Error.NO_READ_PHONE_STATE_PERMISSION.result();
        }
        // Any verified request ends here, so obtainAndVerifyPhoneNum on this keeper always yields
        // NOT_SUPPORT.
        if (needVerify) {
            return Error.NOT_SUPPORT.result();
        }
        PhoneNum phoneNum = null;
        Sim sim = phoneUtil.getSim(slotId);
        // With no SIM in the slot, the database is skipped and phoneNum stays null, which leads to
        // the network path.
        if (sim != null) {
            phoneNum = queryPhoneNum(sim.iccid);
        }
        if (phoneNum == null) {
            // Only network lookups register their signal, and they do so before starting, so
            // dispose can reach them; database hits return without registering.
            if (cancellationSignal != null) {
                synchronized (mSignals) {
                    mSignals.add(new WeakReference<>(cancellationSignal));
                }
            }
            UrlConnHttpFactory httpFactory = new UrlConnHttpFactory(phoneUtil);
            ObtainerFactoryImpl obtainerFactory = new ObtainerFactoryImpl();
            // needVerify is always false by this point.
            phoneNum = new ObtainHandler(mContext, appId, obtainerFactory, phoneUtil, httpFactory).obtainPhoneNumber(slotId, needVerify, cancellationSignal);
        }

        return phoneNum;
    }

    @Override
    public void dispose() {
        List<WeakReference<CancellationSignal>> signals;
        synchronized (mSignals) {
            // Copying under the lock lets the cancel calls run without holding it.
            signals = new ArrayList<>(mSignals);
        }
        for (WeakReference<CancellationSignal> wrs : signals) {
            CancellationSignal cancellationSignal = wrs.get();
            // Skips signals already collected or already cancelled.
            if (cancellationSignal != null && !cancellationSignal.isCanceled()) {
                cancellationSignal.cancel();
            }
        }
    }

    @Override
    public boolean invalidatePhoneNum(int slotId) {
        Sim sim = phoneUtil.getSim(slotId);
        // Short-circuits to false when the slot has no SIM, without touching the database.
        return sim != null &&
                PhoneNumDBHelper.getInstance(mContext).deletePhoneNum(sim.iccid);
    }

    @Override
    public boolean invalidateVerifiedToken(int slotId) {
        Sim sim = phoneUtil.getSim(slotId);
        // Unlike invalidatePhoneNum, this keeps the stored number and clears only its verified
        // token.
        return sim != null &&
                PhoneNumDBHelper.getInstance(mContext).invalidateVerifiedToken(sim.iccid);
    }
}
