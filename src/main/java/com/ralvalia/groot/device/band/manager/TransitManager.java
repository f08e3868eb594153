/*
 * Manages transit cards stored in the secure element (SE) of a connected band, through the Facade
 * client: it lists cards from the card service, reads their state from the SE, issues cards,
 * creates and pays orders, recharges, retries and refunds orders, and tracks a city id.
 * getInstance lazily creates a shared instance. The constructor starts a worker thread, and most
 * blocking Facade and BLE calls run on that thread's handler; the Facade itself is created there,
 * after the constructor returns. Recharge, retry and refresh flows follow one order: open the SE
 * over BLE, start a recharge session when recharging, call the Facade, send an acknowledgement
 * when the band asked for one, close the SE, then report through the AsyncCallback. Refreshed
 * cards are cached in cardInfoMap, keyed by upper-case AID, and the lookup, issued-list and
 * supported-list methods read that cache; the city id is shared state guarded by cityIdLock and
 * mirrored in shared preferences.
 */
package com.ralvalia.groot.device.band.manager;

import android.app.Activity;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.TextUtils;

import com.miui.tsmclient.Facade;
import com.miui.tsmclient.entity.CardInfo;
import com.miui.tsmclient.entity.FeeInfo;
import com.miui.tsmclient.entity.PayableCardInfo;
import com.miui.tsmclient.entity.RechargeOrderInfo;
import com.miui.tsmclient.entity.RefundInfo;
import com.miui.tsmclient.model.BaseResponse;
import com.miui.tsmclient.pay.OrderInfo;
import com.ralvalia.groot.device.band.model.SharedPrefsDeviceBand;
import com.ralvalia.groot.global.AppRuntime;
import com.ralvalia.groot.global.compat.Compat;
import com.ralvalia.groot.global.device.BleService;
import com.ralvalia.groot.global.device.Device;
import com.ralvalia.groot.global.device.model.TransitCard;
import com.ralvalia.groot.global.service.ModuleManager;
import com.ralvalia.groot.global.service.module.DeviceService;
import com.ralvalia.groot.global.stat.StatManager;
import com.ralvalia.groot.lib.common.asynccallback.AsyncCallback;
import com.ralvalia.groot.lib.common.error.Error;
import com.ralvalia.groot.lib.common.handler.GlobalHandler;
import com.ralvalia.groot.lib.common.thread.MessageHandlerThread;
import com.ralvalia.groot.lib.common.util.ByteUtil;
import com.ralvalia.groot.lib.component.json.GSON;
import com.ralvalia.groot.lib.log.Logger;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import org.json.JSONException;
import org.json.JSONObject;

import rx.Observable;
import rx.Subscriber;
import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;

public class TransitManager {
    /**
     * Taken by getCityId, setCityId and clearCityId, so that writing the field and writing the
     * stored preference happen as one step for any other holder of this lock.
     */
    public final Object cityIdLock = new Object();
    /**
     * Facade client, assigned by a runnable the constructor posts to the worker thread, so it
     * stays null until that runnable has run; several public methods test it before use for this
     * reason.
     */
    public Facade facade;

    /**
     * Handler whose pending message 1 means a card-list fetch is still inside its time limit.
     * doRefreshAllTransitCardFromTsm replaces it on each call after clearing the previous
     * handler's messages.
     */
    public Handler timeoutHandler;

    /**
     * Bound to the worker thread's looper. Runnables posted here run one at a time in post order,
     * off the caller's thread, which keeps the blocking Facade and SE calls away from the UI
     * thread.
     */
    public Handler workerHandler;

    /**
     * Lock for the updating flag below; isUpdating and setUpdating both take it.
     */
    public final Object updatingLock = new Object();
    /**
     * True while updateAllIssuedCardInfoListFromSE has a queued or running pass, so that a second
     * call is refused instead of reading the SE at the same time.
     */
    public boolean updating = false;

    /**
     * Cache of cards from the last completed list fetch, keyed by upper-case AID. A
     * ConcurrentHashMap lets the worker thread, BLE callbacks and UI callers read and replace
     * entries without ConcurrentModificationException. It takes no null keys, which is why cards
     * with an empty AID are skipped when it is filled.
     */
    public Map<String, PayableCardInfo> cardInfoMap = new ConcurrentHashMap<>();
    /**
     * Created on the first getInstance call.
     */
    public static TransitManager instance;
    public static final Object instanceLock = new Object();

    /**
     * The first null test avoids taking the lock once the instance exists. The test is repeated
     * under instanceLock so that a caller that waited for the lock does not create a second
     * instance after another caller has already set it.
     */
    public static TransitManager getInstance() {
        if (instance == null) {
            synchronized (instanceLock) {
                if (instance == null) {
                    instance = new TransitManager();
                }
            }
        }
        return instance;
    }

    /**
     * Returns before the Facade exists, because the Facade is created by the posted runnable
     * below; the saved city id, however, is available at once.
     */
    public TransitManager() {
        Logger.logInfo("groot-tsm", "TransitManager.init");
        // The worker thread's looper backs workerHandler, so the thread must be started before
        // getLooper is used.
        MessageHandlerThread workerThread = new MessageHandlerThread("TransitManager-worker");
        workerThread.start();
        workerHandler = new Handler(workerThread.getLooper());
        // Restores the city id saved by an earlier setCityId, so a value found in a previous
        // session applies without reading the card again.
        cityId = SharedPrefsDeviceBand.getTransitCityId();
        // Facade creation is the first runnable on the worker queue, so every runnable posted to
        // workerHandler later runs after facade has been assigned.
        workerHandler.post(new Runnable() {
            @Override
            public void run() {
                facade = Facade.getFacade(AppRuntime.application);
            }
        });
    }

    /**
     * Last known city id. It is empty after clearCityId, and updateAllIssuedCardInfoListFromSE
     * treats empty as unknown and reads the card again.
     */
    public String cityId;

    /**
     * Paired with isUpdating under updatingLock, so the flag written here is the one the next
     * check sees.
     */
    public final void setUpdating(boolean updating) {
        synchronized (updatingLock) {
            this.updating = updating;
        }
    }

    /**
     * Null or empty input returns at once, leaving both the field and the preference unchanged.
     * For example, the empty id chosen for card bytes 58, 80 and 81 does not overwrite a known
     * city; clearing is done only through clearCityId.
     */
    public void setCityId(String cityId) {
        if (TextUtils.isEmpty(cityId)) {
            return;
        }
        synchronized (cityIdLock) {
            this.cityId = cityId;
            SharedPrefsDeviceBand.setTransitCityId(cityId);
        }
    }

    /**
     * Stores "" rather than null, so that the TextUtils.isEmpty test during a card update sees the
     * id as unknown and fetches it from the card again.
     */
    public final void clearCityId() {
        synchronized (cityIdLock) {
            this.cityId = "";
            SharedPrefsDeviceBand.clearTransitCityId();
        }

    }

    /**
     * Read under the same lock as the setters, so the caller gets the last value one of them
     * wrote.
     */
    public String getCityId() {
        synchronized (cityIdLock) {
            return cityId;
        }
    }

    /**
     * Runs on the caller's thread, not on the worker. It drops the cached cards and the city id
     * both in memory and in preferences, and it clears the Facade's own data when a Facade exists.
     */
    public void clear() {
        Logger.logInfo("groot-tsm", "TransitManager.clear");
        // An emptied map makes getSupportedCardInfoList run a full refresh on its next call, and
        // until then getIssuedCardList returns an empty list.
        cardInfoMap.clear();
        clearCityId();
        // The Facade may still be null if the creation runnable has not run yet; in that case only
        // the local state is cleared.
        if (facade != null) {
            Logger.logInfo("groot-tsm", "TransitManager.clear mFacade.clearData");
            facade.clearData();
        }
    }

    /**
     * Full refresh: open the SE, fetch the card list from the card service through
     * doRefreshAllTransitCardFromTsm, read SE state for the issued cards through
     * updateAllIssuedCardInfoListFromSE, close the SE, then report. Each card seen while the list
     * is being fetched is forwarded as a cache message with no payload. The callback always gets
     * one final success or failure.
     */
    public final void refreshAllTransitCardFromTsm(final AsyncCallback<Void, Error> callback) {
        Logger.logInfo("groot-tsm", "TransitManager.refreshAllTransitCardFromTsm");
        // A missing device service fails at once on the caller's thread, and nothing is posted to
        // the worker.
        final DeviceService deviceService = ModuleManager.getInstance().getDeviceService();
        if (deviceService == null) {
            if (callback != null) {
                callback.sendFailureMessage(new Error("deviceService is null"));
            }
            return;
        }
        // Only a connected device is refreshed. Otherwise nothing is posted and the callback fails
        // at once.
        if (deviceService.isConnected()) {
            workerHandler.post(new Runnable() {
                @Override
                public void run() {
                    // The SE is opened before the list is fetched, because the update step that
                    // follows sends APDUs over BLE and needs the SE open. If opening fails, no
                    // close is sent.
                    deviceService.getBleService().startSeOpen(new AsyncCallback<Void, Error>() {
                        @Override
                        public void onSuccess(Void unused) {
                            // Runs in the BLE callback, on whatever thread BleService delivers it
                            // on; the timeout handler inside doRefreshAllTransitCardFromTsm is
                            // bound to that thread's looper.
                            TransitManager.this.doRefreshAllTransitCardFromTsm(new AsyncCallback<Void, Error>() {
                                @Override
                                public void onCache(Void unused) {
                                    if (callback != null) {
                                        callback.sendCacheMessage(null);
                                    }
                                }

                                @Override
                                public void onSuccess(Void unused) {
                                    Logger.logInfo("groot-tsm", "TransitManager.refreshAllTransitCardFromTsm doRefreshAllTransitCardFromTsm onSuccess and update");
                                    // The SE stays open for this step. The update posts its work
                                    // to the worker handler, so the SE is closed only when that
                                    // posted pass has finished.
                                    updateAllIssuedCardInfoListFromSE(new AsyncCallback<Void, Error>() {
                                        @Override
                                        public void onSuccess(Void unused) {
                                            // The result of the close is not awaited (null
                                            // callback), and success is reported straight after it
                                            // is sent.
                                            deviceService.getBleService().startSeClose(null);
                                            if (callback != null) {
                                                callback.sendSuccessMessage(null);
                                            }
                                        }

                                        @Override
                                        public void onFailure(Error error) {
                                            // A failed SE update, including the "is already
                                            // updating" refusal, still closes the SE before the
                                            // error is passed on.
                                            deviceService.getBleService().startSeClose(null);
                                            if (callback != null) {
                                                callback.sendFailureMessage(error);
                                            }
                                        }
                                    });
                                }

                                @Override
                                public void onFailure(Error error) {
                                    Logger.logDebug("groot-tsm", "TransitManager.refreshAllTransitCardFromTsm doRefreshAllTransitCardFromTsm onFailure:" + error);
                                    deviceService.getBleService().startSeClose(null);
                                    if (callback != null) {
                                        callback.sendFailureMessage(error);
                                    }
                                }
                            });
                        }

                        @Override
                        public void onFailure(Error error) {
                            // The SE was never opened, so no close is sent on this path.
                            Logger.logInfo("groot-tsm", "BleApi.startSeOpen fail (for TransitManager.refreshAllTransitCardFromTsm Facade.getCardList)" + ", " + error);
                            if (callback != null) {
                                callback.sendFailureMessage(error);
                            }
                        }
                    });
                }
            });
        } else {
            if (callback != null) {
                callback.sendFailureMessage(new Error("device is not connect"));
            }
        }
    }

    /**
     * Runs on the worker thread, where facade.refund returns its RefundInfo synchronously. A
     * failure carries the response code and description, for example code 5 with description "x"
     * gives the message "code=5 msg=x".
     */
    public void refund(final String rechargeOrderId, final AsyncCallback<Void, Error> callback) {
        Logger.logInfo("groot-tsm", "TransitManager.refund rechargeOrderId:" + rechargeOrderId);
        workerHandler.post(new Runnable() {
            @Override
            public void run() {
                // Posted after the Facade-creation runnable, so facade has already been assigned
                // when this line runs.
                RefundInfo rf = facade.refund(rechargeOrderId);
                if (rf.isSuccess()) {
                    Logger.logInfo("groot-tsm", "TransitManager.refund isSuccess");
                    if (callback != null) {
                        callback.sendSuccessMessage(null);
                    }
                } else {
                    Logger.logError("groot-tsm", "TransitManager.refund fail: code=" + rf.getResponseCode() + " msg=" + rf.getResponseDesc());
                    if (callback != null) {
                        callback.sendFailureMessage(new Error("code=" + rf.getResponseCode() + " msg=" + rf.getResponseDesc()));
                    }
                }
            }
        });
    }

    /**
     * Upper-cases the AID to match the keys written in doRefreshAllTransitCardFromTsm, so "a000"
     * and "A000" find the same entry. A null AID throws NullPointerException, which is why the
     * callers test for empty first.
     */
    public final PayableCardInfo findCardInfo(String aid) {
        return cardInfoMap.get(aid.toUpperCase());
    }

    /**
     * Retries a recharge order for a cached card: open the SE, start a recharge session on the
     * band, call Facade.retryOrder with the given city id, refresh the card while the SE is still
     * open, acknowledge if the band asked, close the SE, report. An empty AID fails before
     * anything is posted.
     */
    public void retryRechargeOrderWithSeOpen(final String aid, final String cityId, final AsyncCallback<Void, Error> callback) {
        Logger.logInfo("groot-tsm", "TransitManager.retryRechargeOrderWithSeOpen aid:" + aid);
        if (TextUtils.isEmpty(aid)) {
            Logger.logError("groot-tsm", "TransitManager retryRechargeOrderWithSeOpen fail:aid is null");
            if (callback != null) {
                callback.sendFailureMessage(new Error(-1, "aid is null"));
            }
            return;
        }

        workerHandler.post(new Runnable() {
            @Override
            public void run() {
                // Looked up inside the worker task, so a device service that becomes available
                // after the call but before the task runs is still used.
                final DeviceService deviceService = ModuleManager.getInstance().getDeviceService();
                if (deviceService == null) {
                    if (callback != null) {
                        callback.sendFailureMessage(new Error("deviceService is null"));
                    }
                    return;
                }
                // A missing entry means no completed list fetch has included this AID. The call
                // fails before the SE is opened, so no close is needed.
                final PayableCardInfo info = findCardInfo(aid);
                if (info == null) {
                    Logger.logError("groot-tsm", "TransitManager retryRechargeOrderWithSeOpen fail:CardInfo not found");
                    if (callback != null) {
                        callback.sendFailureMessage(new Error(-1, "CardInfo not found"));
                    }
                    return;
                }
                final BleService<Device> bleService = deviceService.getBleService();
                Logger.logInfo("groot-tsm", "BleApi.startSeOpen (for TransitManager retryRechargeOrderWithSeOpen Facade.retryOrder)");
                // Every exit after a successful open sends startSeClose; exits where opening
                // failed do not.
                bleService.startSeOpen(new AsyncCallback<Void, Error>() {
                    @Override
                    public void onSuccess(Void unused) {
                        // The band replies with needAck, which says whether it expects
                        // startTransitRechargeAck before the session ends; each branch below
                        // checks it.
                        bleService.startTransitRechargeStart(aid, new AsyncCallback<Boolean, Error>() {
                            @Override
                            public void onSuccess(Boolean needAck) {
                                Logger.logInfo("groot-tsm", "TransitManager Facade.retryOrder");
                                // Called inside the BLE callback and returns its response
                                // synchronously; the cityId argument is the one passed to this
                                // method, not the stored field.
                                BaseResponse response = facade.retryOrder(info, cityId);
                                Logger.logInfo("groot-tsm", "TransitManager Facade.retryOrder resultCode:" + response.mResultCode);
                                if (response.isSuccess()) {
                                    // needOpenSe is false because the SE is already open here.
                                    // updateCardInfo posts its work to the worker, so the ack and
                                    // the close wait until that work has finished.
                                    updateCardInfo(aid, false, new AsyncCallback<PayableCardInfo, Error>() {
                                        @Override
                                        public void onSuccess(PayableCardInfo info) {
                                            Logger.logError("groot-tsm", "TransitManager Facade.retryOrder success, and updateCardInfoFromSEWithoutSeOpen success");
                                            // Acknowledges the session with 0 after a successful
                                            // retry; the final result then follows the ack, so an
                                            // ack failure becomes the reported failure.
                                            if (needAck) {
                                                bleService.startTransitRechargeAck(0, new AsyncCallback<Void, Error>() {
                                                    @Override
                                                    public void onSuccess(Void unused) {
                                                        bleService.startSeClose(null);
                                                        if (callback != null) {
                                                            callback.sendSuccessMessage(null);
                                                        }
                                                    }

                                                    @Override
                                                    public void onFailure(Error error) {
                                                        bleService.startSeClose(null);
                                                        if (callback != null) {
                                                            callback.sendFailureMessage(error);
                                                        }
                                                    }
                                                });
                                            } else {
                                                bleService.startSeClose(null);
                                                if (callback != null) {
                                                    callback.sendSuccessMessage(null);
                                                }
                                            }
                                        }

                                        // A failed card refresh is only logged; the retried order
                                        // itself succeeded, so the outcome is the same as in the
                                        // success branch: ack 0 when asked, then success unless
                                        // the ack fails.
                                        @Override
                                        public void onFailure(Error error) {
                                            Logger.logError("groot-tsm", "TransitManager Facade.retryOrder success, but updateCardInfoFromSEWithoutSeOpen fail " + error);
                                            if (needAck) {
                                                bleService.startTransitRechargeAck(0, new AsyncCallback<Void, Error>() {
                                                    @Override
                                                    public void onSuccess(Void unused) {
                                                        bleService.startSeClose(null);
                                                        if (callback != null) {
                                                            callback.sendSuccessMessage(null);
                                                        }
                                                    }

                                                    @Override
                                                    public void onFailure(Error error) {
                                                        bleService.startSeClose(null);
                                                        if (callback != null) {
                                                            callback.sendFailureMessage(error);
                                                        }
                                                    }
                                                });
                                            } else {
                                                bleService.startSeClose(null);
                                                if (callback != null) {
                                                    callback.sendSuccessMessage(null);
                                                }
                                            }
                                        }
                                    });
                                } else {
                                    // Code and message are copied before the ack, so both ack
                                    // outcomes report the order's error rather than the ack's.
                                    final int errorCode = response.mResultCode;
                                    final String errorMsg = response.mMsg;
                                    if (needAck) {
                                        // Acknowledges with -1 after a failed retry. Any error
                                        // from the ack itself is dropped in favour of the retry
                                        // error built from errorCode and errorMsg.
                                        bleService.startTransitRechargeAck(-1, new AsyncCallback<Void, Error>() {
                                            @Override
                                            public void onSuccess(Void unused) {
                                                bleService.startSeClose(null);
                                                if (callback != null) {
                                                    callback.sendFailureMessage(new Error("retryRechargeOrderWithSeOpen errorCode:" + errorCode + " errorMsg:" + errorMsg));
                                                }
                                            }

                                            @Override
                                            public void onFailure(Error error) {
                                                bleService.startSeClose(null);
                                                if (callback != null) {
                                                    callback.sendFailureMessage(new Error("retryRechargeOrderWithSeOpen errorCode:" + errorCode + " errorMsg:" + errorMsg));
                                                }
                                            }
                                        });
                                    } else {
                                        bleService.startSeClose(null);
                                        if (callback != null) {
                                            callback.sendFailureMessage(new Error("retryRechargeOrderWithSeOpen errorCode:" + errorCode + " errorMsg:" + errorMsg));
                                        }
                                    }
                                }
                            }

                            @Override
                            public void onFailure(Error error) {
                                // The session did not start, but the SE was opened, so it is
                                // closed before the error is passed on.
                                Logger.logInfo("groot-tsm", "TransitManager retryRechargeOrderWithSeOpen fail:" + error);
                                bleService.startSeClose(null);
                                if (callback != null) {
                                    callback.sendFailureMessage(error);
                                }
                            }
                        });
                    }

                    @Override
                    public void onFailure(Error error) {
                        Logger.logError("groot-tsm", "BleApi.startSeOpen fail (for retryRechargeOrderWithSeOpen Facade.retryOrder) " + error);
                        if (callback != null) {
                            callback.sendFailureMessage(error);
                        }
                    }
                });
            }
        });
    }

    /**
     * Creates an order through the Facade and then pays it unless nothing is owed. The card's
     * name, AID and number are logged before the Facade check, so cardInfo must not be null. The
     * result arrives through the listener on whatever thread the Facade uses.
     */
    public void startPayOrder(final Activity activity, final FeeInfo feeInfo, final PayableCardInfo cardInfo, final Bundle extra, final AsyncCallback<OrderInfo, Error> callback) {
        Logger.logInfo("groot-tsm", "TransitManager.startPayOrder start CardName:" + cardInfo.mCardName + " Aid:" + cardInfo.mAid + " CardNo:" + cardInfo.mCardNo);
        if (facade == null) {
            return;
        }
        facade.createOrder(feeInfo, cardInfo, extra, new Facade.CreateOrderListener() {
            @Override
            public void onCreateOrderFailed(int errorCode, String errorMsg) {
                Logger.logError("groot-tsm", "TransitManager.startPayOrder onCreateOrderFailed:" + errorCode + " " + errorMsg);
                if (callback != null) {
                    callback.sendFailureMessage(new Error("errorCode:" + errorCode + " errorMsg: " + errorMsg));
                }
            }

            @Override
            public void onCreateOrderSuccess(OrderInfo orderInfo) {
                // A success callback with no order is still reported as a failure, so a success
                // result to the caller always carries a non-null OrderInfo.
                if (orderInfo == null) {
                    if (callback != null) {
                        callback.sendFailureMessage(new Error("startPayOrder orderInfo is null"));
                    }
                    return;
                }
                Logger.logInfo("groot-tsm", "TransitManager.startPayOrder onCreateOrderSuccess orderId:" + orderInfo.mOrderId);
                // When mPayFee is 0 the order is returned at once and no payment screen is started
                // with the activity; any other value, negative ones included, goes through
                // facade.pay.
                if (feeInfo.mPayFee == 0) {
                    Logger.logInfo("groot-tsm", "TransitManager.startPayOrder onCreateOrderSuccess without pay");
                    if (callback != null) {
                        callback.sendSuccessMessage(orderInfo);
                    }
                } else {
                    Logger.logInfo("groot-tsm", "TransitManager.startPayOrder onCreateOrderSuccess mFacade.pay start");
                    // facade.pay returns a code in which 0 means success. Any other code reaches
                    // the caller only as the fixed text "order pay fail"; the code itself appears
                    // only in the log.
                    int ret = facade.pay(activity, cardInfo, orderInfo);
                    if (ret == 0) {
                        Logger.logInfo("groot-tsm", "TransitManager.startPayOrder onCreateOrderSuccess mFacade.pay success");
                        if (callback != null) {
                            callback.sendSuccessMessage(orderInfo);
                        }
                    } else {
                        Logger.logError("groot-tsm", "TransitManager.startPayOrder onCreateOrderSuccess mFacade.pay fail code:" + ret + " orderId:" + orderInfo.mOrderId);
                        if (callback != null) {
                            callback.sendFailureMessage(new Error("order pay fail"));
                        }
                    }
                }
            }
        });
    }

    /**
     * Recharges a card for a paid order: open the SE, start a recharge session, call
     * facade.recharge, acknowledge if asked, close the SE. Along the way it records statistics
     * events transit_recharge_start, transit_recharge_success or transit_recharge_failure with did
     * and aid. The service and connection checks run on the caller's thread and fail before
     * anything is posted.
     */
    public void startRecharge(final Device device, final PayableCardInfo cardInfo, final OrderInfo orderInfo, final AsyncCallback<Void, Error> callback) {
        Logger.logInfo("groot-tsm", "TransitManager.startRecharge");
        final DeviceService deviceService = ModuleManager.getInstance().getDeviceService();
        if (deviceService == null) {
            if (callback != null) {
                callback.sendFailureMessage(new Error("deviceService is null"));
            }
            return;
        }
        if (!deviceService.isConnected()) {
            if (callback != null) {
                callback.sendFailureMessage(new Error("device is not connect"));
            }
            return;
        }
        workerHandler.post(new Runnable() {
            @Override
            public void run() {
                // The start time is taken on the worker thread before the SE is opened, so the
                // recorded duration covers SE open, session start and recharge.
                final long start = System.currentTimeMillis();
                JSONObject jsonObject = new JSONObject();
                // A JSONException from put is ignored; the event is still recorded with whatever
                // fields were added before it.
                try {
                    jsonObject.put("did", device.getDid());
                    jsonObject.put("aid", cardInfo.mAid);
                } catch (JSONException ignore) {
                }
                StatManager.getInstance().recordEventWithJson("transit_recharge_start", jsonObject);
                Logger.logInfo("groot-tsm", "BleApi.startSeOpen (for TransitManager mFacade.recharge)");
                final BleService bleService = deviceService.getBleService();
                bleService.startSeOpen(new AsyncCallback<Void, Error>() {
                    @Override
                    public void onSuccess(Void unused) {
                        // The recharge session must start on the band before facade.recharge, and
                        // the band's needAck answer decides whether an ack is sent afterwards.
                        bleService.startTransitRechargeStart(cardInfo.mAid, new AsyncCallback<Boolean, Error>() {
                            @Override
                            public void onSuccess(Boolean needAck) {
                                Logger.logInfo("groot-tsm", "TransitManager mFacade.recharge start cardName:" + cardInfo.mCardName + " cardNo:" + cardInfo.mCardNo + " orderId:" + orderInfo.mOrderId);
                                // Only cardInfo is passed to the recharge; orderInfo appears just
                                // in the log line above.
                                BaseResponse response = facade.recharge(cardInfo);
                                if (response.isSuccess()) {
                                    Logger.logInfo("groot-tsm", "TransitManager mFacade.recharge onSuccess resultCode:" + response.mResultCode);
                                    long end = System.currentTimeMillis();
                                    JSONObject jsonObject = new JSONObject();
                                    try {
                                        jsonObject.put("did", device.getDid());
                                        jsonObject.put("aid", cardInfo.mAid);
                                        // Elapsed milliseconds for the success event, for example
                                        // start 10000 and end 13500 give a time of 3500.
                                        jsonObject.put("time", (end - start));
                                    } catch (JSONException ignore) {
                                    }
                                    StatManager.getInstance().recordEventWithJson("transit_recharge_success", jsonObject);
                                    // If the ack fails after a successful recharge, the caller
                                    // gets the ack's error even though the success event was
                                    // already recorded.
                                    if (needAck) {
                                        bleService.startTransitRechargeAck(0, new AsyncCallback<Void, Error>() {
                                            @Override
                                            public void onSuccess(Void unused) {
                                                bleService.startSeClose(null);
                                                if (callback != null) {
                                                    callback.sendSuccessMessage(null);
                                                }
                                            }

                                            @Override
                                            public void onFailure(Error error) {
                                                bleService.startSeClose(null);
                                                if (callback != null) {
                                                    callback.sendFailureMessage(error);
                                                }
                                            }
                                        });
                                    } else {
                                        bleService.startSeClose(null);
                                        if (callback != null) {
                                            callback.sendSuccessMessage(null);
                                        }
                                    }
                                } else {
                                    // The same text is written to the failure event and used in
                                    // the callback, for example code 1 with message "busy" gives
                                    // "errorCode:1 errorMsg:busy".
                                    final int errorCode = response.mResultCode;
                                    final String errorMsg = response.mMsg;
                                    JSONObject jsonObject = new JSONObject();
                                    try {
                                        jsonObject.put("did", device.getDid());
                                        jsonObject.put("aid", cardInfo.mAid);
                                        jsonObject.put("error", "mFacade.recharge onFail errorCode:" + errorCode + " errorMsg:" + errorMsg);
                                    } catch (JSONException ignore) {
                                    }
                                    StatManager.getInstance().recordEventWithJson("transit_recharge_failure", jsonObject);
                                    Logger.logInfo("groot-tsm", "mFacade.recharge onFail errorCode:" + errorCode + " errorMsg:" + errorMsg);
                                    if (needAck) {
                                        // Acknowledges with -1. Both ack outcomes report the
                                        // recharge error, not the ack's own error.
                                        bleService.startTransitRechargeAck(-1, new AsyncCallback<Void, Error>() {
                                            @Override
                                            public void onSuccess(Void unused) {
                                                bleService.startSeClose(null);
                                                if (callback != null) {
                                                    callback.sendFailureMessage(new Error("errorCode:" + errorCode + " errorMsg:" + errorMsg));
                                                }
                                            }

                                            @Override
                                            public void onFailure(Error error) {
                                                bleService.startSeClose(null);
                                                if (callback != null) {
                                                    callback.sendFailureMessage(new Error("errorCode:" + errorCode + " errorMsg:" + errorMsg));
                                                }
                                            }
                                        });
                                    } else {
                                        bleService.startSeClose(null);
                                        if (callback != null) {
                                            callback.sendFailureMessage(new Error("errorCode:" + errorCode + " errorMsg:" + errorMsg));
                                        }
                                    }

                                }
                            }

                            @Override
                            public void onFailure(Error error) {
                                // A failed session start is recorded as a failure event and the
                                // SE, which did open, is closed before the error is passed on.
                                JSONObject jsonObject = new JSONObject();
                                try {
                                    jsonObject.put("did", device.getDid());
                                    jsonObject.put("aid", cardInfo.mAid);
                                    jsonObject.put("error", "BleApi.startTransitRechargeStart fail:" + error);
                                } catch (JSONException ignore) {
                                }
                                StatManager.getInstance().recordEventWithJson("transit_recharge_failure", jsonObject);
                                Logger.logInfo("groot-tsm", "TransitManager BleApi.startTransitRechargeStart fail:" + error);
                                bleService.startSeClose(null);
                                if (callback != null) {
                                    callback.sendFailureMessage(error);
                                }
                            }
                        });
                    }

                    @Override
                    public void onFailure(Error error) {
                        // Opening the SE failed: a failure event is recorded with the BLE error
                        // text, and no close is sent.
                        JSONObject jsonObject = new JSONObject();
                        try {
                            jsonObject.put("did", device.getDid());
                            jsonObject.put("aid", cardInfo.mAid);
                            jsonObject.put("error", "BleApi.startSeOpen fail:" + error);
                        } catch (JSONException ignore) {
                        }
                        StatManager.getInstance().recordEventWithJson("transit_recharge_failure", jsonObject);
                        Logger.logInfo("groot-tsm", "BleApi.startSeOpen fail (for TransitManager mFacade.recharge)" + ", " + error);
                        if (callback != null) {
                            callback.sendFailureMessage(error);
                        }
                    }
                });
            }
        });
    }

    /**
     * Filters the cache to supported AIDs whose card is marked as issued. The list holds the same
     * objects as the map, so changing an element changes the cached card. An empty map gives an
     * empty list, and the order follows the map's iteration order, not the order of the fetch.
     */
    public List<PayableCardInfo> getIssuedCardList() {
        List<PayableCardInfo> list = new ArrayList<>();
        Iterator<Map.Entry<String, PayableCardInfo>> iterator = cardInfoMap.entrySet().iterator();
        while (iterator.hasNext()) {
            Map.Entry<String, PayableCardInfo> entry = iterator.next();
            // The key is the upper-cased AID, and isSupportedAid compares without regard to case
            // in any event.
            if (isSupportedAid(entry.getKey())) {
                if (entry.getValue().mHasIssue) {
                    list.add(entry.getValue());
                }
            }
        }
        return list;
    }

    /**
     * Reads SE state for each issued card through the Facade and, for two AIDs, through direct
     * APDUs that fill in the city id or the card status. The SE must already be open;
     * refreshAllTransitCardFromTsm opens it first. An exception for one card is logged and the
     * loop moves on, and success is reported once the loop ends even if some cards failed.
     */
    public final void updateAllIssuedCardInfoListFromSE(final AsyncCallback<Void, Error> callback) {
        // The check and the set below are separate lock sections; the flag is meant to refuse a
        // call that arrives while a pass is queued or running.
        if (isUpdating()) {
            Logger.logInfo("groot-tsm", "TransitManager.updateAllIssuedCardInfoListFromSE is already updating");
            if (callback != null) {
                callback.sendFailureMessage(new Error(-1, "is already updating"));
            }
            return;
        }
        // Set on the caller's thread before posting, so a call that arrives while this task is
        // still queued is refused as well.
        setUpdating(true);
        workerHandler.post(new Runnable() {
            @Override
            public void run() {
                // The list is built when the task runs, so it reflects the cache at that moment
                // rather than at the time of the call.
                List<PayableCardInfo> issuedCardList = getIssuedCardList();
                Logger.logInfo("groot-tsm", "TransitManager updateAllIssuedCardInfoListFromSE issuedCardList:" + issuedCardList.size());
                final DeviceService deviceService = ModuleManager.getInstance().getDeviceService();
                if (deviceService == null) {
                    // The flag is cleared on this early exit so later updates are not refused.
                    setUpdating(false);
                    if (callback != null) {
                        callback.sendFailureMessage(new Error("deviceService is null"));
                    }
                    return;
                }
                // Each info is the same object held in cardInfoMap, so the mHasIssue and mStatus
                // changes below are visible to later readers of the cache.
                for (PayableCardInfo info : issuedCardList) {
                    Logger.logInfo("groot-tsm", "TransitManager.updateAllIssuedCardInfoListFromSE CardInfoManager.updateCards aid:" + info.mAid + " mCardName:" + info.mCardName + " hasIssue:" + info.mHasIssue + " isReadSECorrectly:" + info.mIsReadSECorrectly);
                    // The try is inside the loop, so an exception from a Facade or APDU call ends
                    // only the current card's checks.
                    try {
                        if (facade != null) {
                            // The direct APDU checks run only after the Facade has updated the
                            // card successfully.
                            BaseResponse baseResponse = facade.updateCard(info);
                            if (baseResponse.isSuccess()) {
                                // The city id is read from this card only while no id is known;
                                // once setCityId stores one, later passes skip these commands.
                                if (info.mAid.equalsIgnoreCase("5943542E55534552") && TextUtils.isEmpty(getCityId())) {
                                    // startSeExecuteApdu returns the response bytes synchronously;
                                    // the status bytes at the end of the response must equal the
                                    // expected bytes before the next command is sent.
                                    byte[] respApdu = deviceService.getBleService().startSeExecuteApdu(ByteUtil.stringToBytes("00A40400085041592E41505059"));
                                    byte[] status = ByteUtil.getBytes(respApdu, respApdu.length - 2, respApdu.length - 1);
                                    byte[] expectedStatus = ByteUtil.stringToBytes("9000");
                                    if (ByteUtil.byteEquals(status, expectedStatus)) {
                                        // Sent only when the first command's status matched. If
                                        // this response's status matches too, its first byte
                                        // selects the city id below.
                                        respApdu = deviceService.getBleService().startSeExecuteApdu(ByteUtil.stringToBytes("00B0953101"));
                                        status = ByteUtil.getBytes(respApdu, respApdu.length - 2, respApdu.length - 1);
                                        expectedStatus = ByteUtil.stringToBytes("9000");
                                        if (ByteUtil.byteEquals(status, expectedStatus)) {
                                            // map the region byte read from the card to a city id; an empty id is not stored
                                            String cityId = "";
                                            byte aid = respApdu[0];
                                            // Traced examples: byte 11 gives "5211", byte 61 gives
                                            // "5258", and bytes 58, 80 and 81 leave "", which
                                            // setCityId ignores, so the card is read again on the
                                            // next pass. Any other value, such as 7, gives "5200".
                                            // A Java byte is signed, so values above 127 arrive
                                            // negative and also take the default.
                                            switch (aid) {
                                                case 1:
                                                    cityId = "5201";
                                                    break;
                                                case 11:
                                                    cityId = "5211";
                                                    break;
                                                case 25:
                                                    cityId = "5225";
                                                    break;
                                                case 30:
                                                    cityId = "5230";
                                                    break;
                                                case 35:
                                                    cityId = "5235";
                                                    break;
                                                case 40:
                                                    cityId = "5240";
                                                    break;
                                                case 42:
                                                    cityId = "5242";
                                                    break;
                                                case 48:
                                                    cityId = "5248";
                                                    break;
                                                case 50:
                                                    cityId = "5250";
                                                    break;
                                                case 51:
                                                    cityId = "5251";
                                                    break;
                                                case 52:
                                                    cityId = "5252";
                                                    break;
                                                case 53:
                                                    cityId = "5253";
                                                    break;
                                                case 54:
                                                    cityId = "5254";
                                                    break;
                                                case 55:
                                                    cityId = "5255";
                                                    break;
                                                case 56:
                                                    cityId = "5256";
                                                    break;
                                                case 57:
                                                    cityId = "5257";
                                                    break;
                                                case 59:
                                                    cityId = "5259";
                                                    break;
                                                case 60:
                                                    cityId = "5260";
                                                    break;
                                                case 61:
                                                    cityId = "5258";
                                                    break;
                                                case 58:
                                                case 80:
                                                case 81:
                                                    break;
                                                default:
                                                    cityId = "5200";
                                            }
                                            // Stores the id in the field and in preferences under
                                            // cityIdLock.
                                            setCityId(cityId);
                                        }
                                    }
                                } else if (info.mAid.equalsIgnoreCase("A00000063201010510009156000014A1") && !info.mHasIssue) {
                                    // Each response is turned into a string, and its status is
                                    // taken from the last four characters.
                                    String response = ByteUtil.byteToString(deviceService.getBleService().startSeExecuteApdu(ByteUtil.stringToBytes("00A4040010A00000063201010510009156000014A1")));
                                    Logger.logInfo("groot-tsm", "TransitManager updateJJJStatus step-1 response:" + response);
                                    // The first command must end in "9000"; otherwise the card
                                    // keeps the state facade.updateCard gave it.
                                    if (response.length() >= 4 && "9000".equalsIgnoreCase(response.substring(response.length() - 4))) {
                                        response = ByteUtil.byteToString(deviceService.getBleService().startSeExecuteApdu(ByteUtil.stringToBytes("00A4040008A000000632010105")));
                                        Logger.logInfo("groot-tsm", "TransitManager updateJJJStatus step-2 response:" + response);
                                        if (response.length() >= 4) {
                                            String sw = response.substring(response.length() - 4);
                                            // Either of these two status values marks the card as
                                            // issued and blacklisted; continue then moves to the
                                            // next card.
                                            if ("6283".equalsIgnoreCase(sw) || "6284".equalsIgnoreCase(sw)) {
                                                //停用
                                                info.mHasIssue = true;
                                                info.mStatus = CardInfo.Status.IN_BLACKLIST;
                                                continue;
                                            }

                                            // If the third command's response is shorter than four
                                            // characters it carries no status, and the card is
                                            // marked as not issued with its status cleared.
                                            response = ByteUtil.byteToString(deviceService.getBleService().startSeExecuteApdu(ByteUtil.stringToBytes("00A4000002ADFA")));
                                            Logger.logInfo("groot-tsm", "TransitManager updateJJJStatus step-3 response:" + response);
                                            if (response.length() < 4) {
                                                info.mHasIssue = false;
                                                info.mStatus = null;
                                                continue;
                                            }
                                            sw = response.substring(response.length() - 4);
                                            // A "9000" status marks the card as issued and leads
                                            // to a one-byte status read; any other status marks it
                                            // as not issued and clears its status.
                                            if ("9000".equalsIgnoreCase(sw)) {
                                                info.mHasIssue = true;
                                                response = ByteUtil.byteToString(deviceService.getBleService().startSeExecuteApdu(ByteUtil.stringToBytes("00B0950901")));
                                                Logger.logInfo("groot-tsm", "TransitManager updateJJJStatus step-4 response:" + response);
                                                // Fewer than six characters leaves no room for a
                                                // status value before the four status characters, so
                                                // the card is set to NEGATIVE.
                                                if (response.length() < 6) {
                                                    info.mStatus = CardInfo.Status.NEGATIVE;
                                                    continue;
                                                }
                                                // The two characters just before the status. For
                                                // example "019000" gives ACTIVE, "009000" gives
                                                // NEGATIVE, and "016A82" gives NEGATIVE because the
                                                // status is not "9000".
                                                String status = response.substring(response.length() - 6, response.length() - 4);
                                                sw = response.substring(response.length() - 4);
                                                if ("9000".equalsIgnoreCase(sw)) {
                                                    if (status.equalsIgnoreCase("01")) {
                                                        info.mStatus = CardInfo.Status.ACTIVE;
                                                        continue;
                                                    } else {
                                                        info.mStatus = CardInfo.Status.NEGATIVE;
                                                        continue;
                                                    }
                                                } else {
                                                    info.mStatus = CardInfo.Status.NEGATIVE;
                                                    continue;
                                                }
                                            } else {
                                                info.mHasIssue = false;
                                                info.mStatus = null;
                                                continue;
                                            }
                                        }
                                    }
                                }
                            } else {
                                // A failed Facade update is only logged: the loop moves to the
                                // next card and no APDUs are sent for this one.
                                Logger.logError("groot-tsm", "TransitManager.updateAllIssuedCardInfoListFromSE CardInfoManager.updateCards fail(aid:" + info.mAid + " mCardName:" + info.mCardName + ")");
                            }
                        } else {
                            // With no Facade the failure is sent and the task ends inside the
                            // loop.
                            if (callback != null) {
                                callback.sendFailureMessage(new Error("mFacade is null"));
                            }
                            return;
                        }
                    } catch (Exception e) {
                        // Only the exception message is logged; the loop continues with the next
                        // card.
                        Logger.logError("groot-tsm", "TransitManager.updateAllIssuedCardInfoListFromSE Exception:" + e.getMessage());
                    }
                }
                // Cleared after the loop, and success follows even if some cards failed or threw.
                setUpdating(false);
                if (callback != null) {
                    callback.sendSuccessMessage(null);
                }
            }
        });
    }

    /**
     * Read under updatingLock, the same lock setUpdating writes under.
     */
    public final boolean isUpdating() {
        synchronized (updatingLock) {
            return updating;
        }
    }

    /**
     * Refreshes one cached card from the SE through facade.updateCard. With needOpenSe true it
     * opens and closes the SE around the update; with false it expects the caller to hold the SE
     * open, as retryRechargeOrderWithSeOpen does. Success returns the same PayableCardInfo object,
     * now updated.
     */
    public void updateCardInfo(final String aid, final boolean needOpenSe, final AsyncCallback<PayableCardInfo, Error> callback) {
        Logger.logInfo("groot-tsm", "TransitManager.updateCardInfo aid:" + aid + " needOpenSe:" + needOpenSe);
        if (TextUtils.isEmpty(aid)) {
            if (callback != null) {
                callback.sendFailureMessage(new Error(-1, "aid is null"));
            }
            return;
        }
        // The lookup runs on the caller's thread before posting, so the card must be in the cache
        // at the time of the call, not merely when the task runs.
        final PayableCardInfo info = findCardInfo(aid);
        if (info == null) {
            if (callback != null) {
                callback.sendFailureMessage(new Error(-1, "CardInfo not found"));
            }
            return;
        }

        workerHandler.post(new Runnable() {
            @Override
            public void run() {
                final DeviceService deviceService = ModuleManager.getInstance().getDeviceService();
                if (deviceService == null) {
                    if (callback != null) {
                        callback.sendFailureMessage(new Error("deviceService is null"));
                    }
                    return;
                }
                // In the needOpenSe branch every outcome sends startSeClose before reporting.
                if (needOpenSe) {
                    deviceService.getBleService().startSeOpen(new AsyncCallback<Void, Error>() {
                        @Override
                        public void onSuccess(Void unused) {
                            Logger.logInfo("groot-tsm", "TransitManager.updateCardInfo startSeOpen onSuccess");
                            // Called inside the BLE open callback; a failed response is reported
                            // with its code and message, for example "code:2 msg:err".
                            BaseResponse response = facade.updateCard(info);
                            if (response.isSuccess()) {
                                deviceService.getBleService().startSeClose(null);
                                if (callback != null) {
                                    callback.sendSuccessMessage(info);
                                }
                            } else {
                                deviceService.getBleService().startSeClose(null);
                                if (callback != null) {
                                    callback.sendFailureMessage(new Error("code:" + response.mResultCode + " msg:" + response.mMsg));
                                }
                            }
                        }

                        @Override
                        public void onFailure(Error error) {
                            Logger.logError("groot-tsm", "TransitManager.updateCardInfo startSeOpen onFailure:" + error);
                            deviceService.getBleService().startSeClose(null);
                            if (callback != null) {
                                callback.sendFailureMessage(error);
                            }
                        }
                    });
                } else {
                    // Runs on the worker thread without opening or closing the SE.
                    BaseResponse response = facade.updateCard(info);
                    if (response.isSuccess()) {
                        if (callback != null) {
                            callback.sendSuccessMessage(info);
                        }
                    } else {
                        if (callback != null) {
                            callback.sendFailureMessage(new Error("code:" + response.mResultCode + " msg:" + response.mMsg));
                        }
                    }
                }
            }
        });
    }

    /**
     * Forwards a card order update to the Facade. The caller gets success only when the Facade
     * calls onOrderUpdate, and failure only when no Facade exists, in which case it is reported at
     * once on the caller's thread.
     */
    public void updateCardOrder(CardInfo cardInfo, final AsyncCallback<CardInfo, Error> callback) {
        if (facade != null) {
            facade.updateCardOrder(cardInfo, new Facade.UpdateOrderListener() {
                @Override
                public void onOrderUpdate(CardInfo cardInfo) {
                    if (callback != null) {
                        callback.sendSuccessMessage(cardInfo);
                    }
                }
            });
        } else {
            if (callback != null) {
                callback.sendFailureMessage(new Error("Facade is null"));
            }
        }
    }

    /**
     * Fetches the card list through the Facade with a 60-second limit, and replaces cardInfoMap
     * only when the list completes within that limit. It does no SE handling of its own;
     * refreshAllTransitCardFromTsm opens the SE before calling it.
     */
    public final void doRefreshAllTransitCardFromTsm(final AsyncCallback<Void, Error> callback) {
        Logger.logInfo("groot-tsm", "TransitManager.doRefreshAllTransitCardFromTsm");
        // Removes the previous call's pending timeout so it cannot fire for the old callback; when
        // the older fetch later completes, its handler has no message 1 left, so its result is
        // dropped.
        if (timeoutHandler != null) {
            timeoutHandler.removeCallbacksAndMessages(null);
            timeoutHandler = null;
        }
        // message 1 fires when Facade.getCardList has not completed in time
        final Handler handler = new Handler(Looper.myLooper()) {
            @Override
            public void handleMessage(Message msg) {
                // Timeout: the failure is sent, and a completion that arrives later finds no
                // message 1 and leaves the cache untouched.
                if (msg.what == 1) {
                    removeMessages(1);
                    Logger.logInfo("groot-tsm", "TransitManager getCardList Facade.getCardList timeout");
                    if (callback != null) {
                        callback.sendFailureMessage(new Error(-1, "TransitManager getCardList Facade.getCardList timeout"));
                    }
                }
            }
        };
        // Kept in the field so the next call can cancel this timeout.
        timeoutHandler = handler;
        // 1000 * 60 = 60000 ms before message 1 is handled.
        timeoutHandler.sendEmptyMessageDelayed(1, 1000 * 60);
        // Cards are collected here rather than in the map, so the cache keeps its previous
        // contents until the whole list has arrived.
        final List<PayableCardInfo> list = new ArrayList<>();
        Logger.logInfo("groot-tsm", "TransitManager doRefreshAllTransitCardFromTsm Facade.getCardList");
        facade.getCardList(new Facade.CardListListener() {
            @Override
            public void onNetworkUnavailable() {

            }

            @Override
            public void onServerUnavailable() {

            }

            @Override
            public void onCardUpdated(CardInfo cardInfo) {
                // The cast expects the Facade to deliver PayableCardInfo objects; each card also
                // raises a cache signal to the caller.
                list.add((PayableCardInfo) cardInfo);
                if (callback != null) {
                    callback.sendCacheMessage(null);
                }
            }

            @Override
            public void onCardListUpdated(List<CardInfo> cardList) {

            }

            @Override
            public void onUpdateCardListCompleted() {
                // A pending message 1 means the limit has not yet passed; removing it both stops
                // the timeout and marks this fetch as done.
                if (handler.hasMessages(1)) {
                    handler.removeMessages(1);
                    // The cache is cleared and then refilled from this fetch's list only. If two
                    // cards share an AID in any letter case, the one that comes later in the list
                    // replaces the earlier one.
                    cardInfoMap.clear();
                    for (CardInfo cardInfo : list) {
                        Logger.logInfo("groot-tsm", "TransitManager doRefreshAllTransitCardFromTsm add mCardInfoMap aid:" + cardInfo.mAid);
                        // An empty AID cannot be a map key, so such a card is logged and left out
                        // of the cache.
                        if (TextUtils.isEmpty(cardInfo.mAid)) {
                            continue;
                        }
                        cardInfoMap.put(cardInfo.mAid.toUpperCase(), (PayableCardInfo) cardInfo);
                    }
                    Logger.logInfo("groot-tsm", "TransitManager doRefreshAllTransitCardFromTsm Facade.getCardList onUpdateCardListCompleted");
                    if (callback != null) {
                        callback.sendSuccessMessage(null);
                    }
                } else {
                    // A late completion is only logged; the caller already received the timeout
                    // failure.
                    Logger.logInfo("groot-tsm", "TransitManager doRefreshAllTransitCardFromTsm Facade.getCardList onUpdateCardListCompleted, but timeout");
                }
            }
        }, true);
    }

    /**
     * Fetches city information for a card through the Facade. Both the available and the location
     * city ids are logged on success, so both parts of the response must be present.
     */
    public void getCityInfos(final PayableCardInfo cardInfo, final AsyncCallback<Facade.CityResponseInfo.CitiesInfo, Error> callback) {
        if (facade == null) {
            return;
        }
        facade.getCitiesInfo(cardInfo, new Facade.GetCitiesInfoListener() {
            @Override
            public void onGetCitiesInfoFailed(int code, String msg) {
                Logger.logError("groot-tsm", "TransitManager.getCityInfos onGetCitiesInfoFailed code:" + code + " detail:" + msg);
                if (callback != null) {
                    callback.sendFailureMessage(new Error("code:" + code + " msg:" + msg));
                }
            }

            @Override
            public void onGetCitiesInfoListSuccess(Facade.CityResponseInfo.CitiesInfo citiesInfo) {
                Logger.logInfo("groot-tsm", "TransitManager.getCityInfos onGetCitiesInfoListSuccess mAvailableCityId:" + citiesInfo.mAvailableCityInfo.mCityId + " LocationCityId:" + citiesInfo.mLocationCityInfo.mCityId);
                if (callback != null) {
                    callback.sendSuccessMessage(citiesInfo);
                }
            }
        });
    }

    /**
     * Compares the AID without regard to case against a fixed list of thirteen values; a null or
     * empty AID is not supported. getIssuedCardList and collectSupportedCardInfos use it to filter
     * the cache.
     */
    public final boolean isSupportedAid(String aid) {
        if (TextUtils.isEmpty(aid)) {
            return false;
        }

        boolean isSupported = aid.equalsIgnoreCase("A00000063201010510009156000014A1")
                || aid.equalsIgnoreCase("535A542E57414C4C45542E454E56")
                || aid.equalsIgnoreCase("5943542E55534552")
                || aid.equalsIgnoreCase("A0000053425748544B")
                || aid.equalsIgnoreCase("A000000632010105215053555A484F55")
                || aid.equalsIgnoreCase("A0000000037100869807010000000000")
                || aid.equalsIgnoreCase("A00000063201010553004755414E4758")
                || aid.equalsIgnoreCase("A0000006320101051320004A494C494E")
                || aid.equalsIgnoreCase("A0000000032300869807010000000000")
                || aid.equalsIgnoreCase("A0000000031500869807010000000000")
                || aid.equalsIgnoreCase("A0000053425A5A4854")
                || aid.equalsIgnoreCase("A0000000032660869807010000000000")
                || aid.equalsIgnoreCase("A0000000033180869807010000000000");
        return isSupported;
    }

    /**
     * Answers from the cache when it holds any card; otherwise it runs a full refresh first, which
     * fails when no device is connected, and then collects the result. Cache signals from the
     * refresh are not forwarded here.
     */
    public void getSupportedCardInfoList(final AsyncCallback<List<PayableCardInfo>, Error> callback) {
        // A cache holding only unsupported cards is not empty, so in that case an empty list is
        // returned without a refresh.
        if (cardInfoMap.isEmpty()) {
            refreshAllTransitCardFromTsm(new AsyncCallback<Void, Error>() {
                @Override
                public void onSuccess(Void unused) {
                    if (callback != null) {
                        callback.sendSuccessMessage(collectSupportedCardInfos());
                    }
                }

                @Override
                public void onFailure(Error error) {
                    if (callback != null) {
                        callback.sendFailureMessage(error);
                    }
                }
            });
            return;
        }
        if (callback != null) {
            callback.sendSuccessMessage(collectSupportedCardInfos());
        }
    }

    /**
     * Every cached entry is logged, supported or not; only supported ones are returned, as the
     * same objects the map holds.
     */
    public final List<PayableCardInfo> collectSupportedCardInfos() {
        List<PayableCardInfo> supportedCardInfoList = new ArrayList<>();
        Iterator<Map.Entry<String, PayableCardInfo>> iterator = cardInfoMap.entrySet().iterator();
        while (iterator.hasNext()) {
            Map.Entry<String, PayableCardInfo> entry = iterator.next();
            if (isSupportedAid(entry.getKey())) {
                Logger.logInfo("groot-tsm", "TransitManager.getSupportedCardInfoList supported aid:" + entry.getValue().mAid
                        + " hasIssue:" + entry.getValue().mHasIssue
                        + " isReadSECorrectly:" + entry.getValue().mIsReadSECorrectly);
                supportedCardInfoList.add(entry.getValue());
            } else {
                Logger.logInfo("groot-tsm", "TransitManager.getSupportedCardInfoList not supported aid:" + entry.getValue().mAid
                        + " hasIssue:" + entry.getValue().mHasIssue
                        + " isReadSECorrectly:" + entry.getValue().mIsReadSECorrectly);
            }
        }
        return supportedCardInfoList;
    }

    /**
     * Returns in two stages: the cached issued cards as a cache message, then a full refresh whose
     * success carries the refreshed issued list. An empty list is never sent as a cache message,
     * but the final success may carry one.
     */
    public void getIssuedCardInfoList(final AsyncCallback<List<PayableCardInfo>, Error> callback) {
        final List<PayableCardInfo> cardInfoList = getIssuedCardList();
        if (!cardInfoList.isEmpty()) {
            if (callback != null) {
                callback.sendCacheMessage(cardInfoList);
            }
        }
        refreshAllTransitCardFromTsm(new AsyncCallback<Void, Error>() {
            @Override
            public void onSuccess(Void unused) {
                if (callback != null) {
                    callback.sendSuccessMessage(getIssuedCardList());
                }
            }

            @Override
            public void onCache(Void unused) {
                // During the fetch the map is replaced only at completion, so this read returns
                // the previous contents for every cache signal before that.
                List<PayableCardInfo> cardInfoList = getIssuedCardList();
                if (!cardInfoList.isEmpty()) {
                    if (callback != null) {
                        callback.sendCacheMessage(cardInfoList);
                    }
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
     * Issues a card through facade.issue on an io scheduler, observes the result on the main
     * thread and then posts the callback to the global UI handler. The card is logged as JSON
     * before the Facade check.
     */
    public void issue(final PayableCardInfo cardInfo, final String cityId, final AsyncCallback<Void, Error> callback) {
        Logger.logInfo("groot-tsm", "TransitManager.issue mCardInfo:" + GSON.toJson(cardInfo) + " mCityId:" + cityId);
        if (facade == null) {
            return;
        }
        final Bundle bundle = new Bundle();
        // The city id goes into the bundle only when it is non-empty, while do_recharge is always
        // set to true.
        if (!TextUtils.isEmpty(cityId)) {
            bundle.putString("extra_city_id", cityId);
        }
        bundle.putBoolean("do_recharge", true);
        Observable.create(new Observable.OnSubscribe<BaseResponse>() {
            @Override
            public void call(Subscriber<? super BaseResponse> subscriber) {
                Logger.logInfo("groot-tsm", "TransitIssuingActivity.startIssue mFacade.issue");
                subscriber.onNext(facade.issue(cardInfo, bundle));
            }
        }).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Subscriber<BaseResponse>() {
                    @Override
                    public void onCompleted() {
                        Logger.logInfo("groot-tsm", "TransitIssuingActivity.startIssue mFacade.issue onCompleted");
                    }

                    @Override
                    public void onError(Throwable e) {
                        // An exception thrown by facade.issue reaches here on the main thread, and
                        // only its message is passed on.
                        Logger.logError("groot-tsm", "TransitIssuingActivity.startIssue mFacade.issue onError:" + e.getMessage());
                        if (callback != null) {
                            GlobalHandler.getGlobalUiHandler().post(new Runnable() {
                                @Override
                                public void run() {
                                    callback.sendFailureMessage(new Error(e.getMessage()));
                                }
                            });
                        }
                    }

                    @Override
                    public void onNext(BaseResponse response) {
                        Logger.logInfo("groot-tsm", "TransitIssuingActivity.startIssue mFacade.issue onNext");
                        if (callback != null) {
                            GlobalHandler.getGlobalUiHandler().post(new Runnable() {
                                @Override
                                public void run() {
                                    // A failed response is reported as, for example, "Code:3
                                    // msg:err".
                                    if (response.isSuccess()) {
                                        callback.sendSuccessMessage(null);
                                    } else {
                                        callback.sendFailureMessage(new Error("Code:" + response.mResultCode + " msg:" + response.mMsg));
                                    }
                                }
                            });
                        }
                    }
                });
    }

    /**
     * Runs synchronously on the caller's thread; a Facade code of 0 is success, and any other code
     * is put in the message, for example 3 gives "Facade.parsePayResult errorCode:3".
     */
    public void parsePayResult(final CardInfo cardInfo, final Bundle result, final AsyncCallback<Void, Error> callback) {
        if (facade == null) {
            return;
        }
        int errorCode = facade.parsePayResult(cardInfo, result);
        if (errorCode == 0) {
            if (callback != null) {
                callback.sendSuccessMessage(null);
            }
        } else {
            if (callback != null) {
                callback.sendFailureMessage(new Error("Facade.parsePayResult errorCode:" + errorCode));
            }
        }
    }

    /**
     * Fetches the recharge order history through the Facade.
     */
    public void getRechargeOrderInfoList(PayableCardInfo cardInfo, final AsyncCallback<List<RechargeOrderInfo>, Error> callback) {
        if (facade == null) {
            return;
        }
        facade.getRechargeOrderList(cardInfo, new Facade.GetRechargeOrderListListener() {
            @Override
            public void onGetRechargeOrderListFailed(int code, String msg) {
                Logger.logInfo("groot-tsm", "TransitManager.getRechargeOrderInfoList onGetRechargeOrderListFailed code:" + code + " detail:" + msg);
                if (callback != null) {
                    callback.sendFailureMessage(new Error("code:" + code + " detail:" + msg));
                }
            }

            @Override
            public void onGetRechargeOrderListSuccess(List<RechargeOrderInfo> orderList) {
                // A null list from the Facade becomes an empty list, so a success result is never
                // null.
                if (orderList == null) {
                    if (callback != null) {
                        callback.sendSuccessMessage(new ArrayList<RechargeOrderInfo>());
                    }
                } else {
                    Logger.logInfo("groot-tsm", "TransitManager.getRechargeOrderInfoList onGetRechargeOrderListSuccess: " + orderList.size());
                    if (callback != null) {
                        callback.sendSuccessMessage(orderList);
                    }
                }
            }
        });
    }

    /**
     * Reads the transit card list from the band itself over BLE rather than from the Facade,
     * provided the firmware supports the "send_app_status" feature; unsupported firmware gets an
     * empty list as a success.
     */
    public void getTransitCardList(AsyncCallback<List<TransitCard<PayableCardInfo>>, Error> callback) {
        DeviceService deviceService = ModuleManager.getInstance().getDeviceService();
        if (deviceService == null) {
            if (callback != null) {
                callback.sendFailureMessage(new Error("deviceService is null"));
            }
            return;
        }
        Device device = deviceService.getDevice();
        if (device == null) {
            if (callback != null) {
                callback.sendFailureMessage(new Error("device is null"));
            }
            return;
        }
        // Compat decides support from the device's product id and firmware version.
        boolean isSupported = Compat.isSupported("send_app_status", device.getPid(), device.getFwVer());
        if (isSupported) {
            if (deviceService.isConnected()) {
                // The callback is passed on with a raw cast, and BleService reports the list to it
                // directly. When support is present but the device is not connected, no request is
                // made.
                deviceService.getBleService().startTransitGetList((AsyncCallback) callback);
            }
        } else {
            if (callback != null) {
                callback.sendSuccessMessage(new ArrayList<TransitCard<PayableCardInfo>>());
            }
        }
    }
}
