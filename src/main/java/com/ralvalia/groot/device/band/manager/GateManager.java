/*
 * Keeps one shared cache of gate cards for a connected band and wraps the calls that list, issue,
 * rename and delete blank cards. Card data comes from two sources: the band, over the BLE service
 * that DeviceService exposes, and the TSM client Facade. The Facade's blocking calls run on an io
 * scheduler, and their results are observed on the main thread. refreshCardList is the main entry
 * point: it stores the Facade, then reloads gateCards, deviceBlankCards and tsmBlankCards in that
 * order, and getBlankCardLimitState reads what it leaves behind. TSM reads open the secure element
 * first and close it once the card list has been synced back to the band. The issue, update and
 * delete calls use the Facade stored by refreshCardList, so that call has to run first.
 */
package com.ralvalia.groot.device.band.manager;

import android.content.Context;
import android.os.Bundle;

import com.miui.tsmclient.Facade;
import com.miui.tsmclient.entity.CardInfo;
import com.miui.tsmclient.entity.MifareCardInfo;
import com.miui.tsmclient.model.BaseResponse;
import com.ralvalia.groot.global.compat.Compat;
import com.ralvalia.groot.global.device.Device;
import com.ralvalia.groot.global.device.model.GateCard;
import com.ralvalia.groot.global.service.ModuleManager;
import com.ralvalia.groot.global.service.module.DeviceService;
import com.ralvalia.groot.lib.common.asynccallback.AsyncCallback;
import com.ralvalia.groot.lib.common.error.Error;
import com.ralvalia.groot.lib.common.handler.GlobalHandler;
import com.ralvalia.groot.lib.component.json.GSON;
import com.ralvalia.groot.lib.log.Logger;

import java.util.ArrayList;
import java.util.List;

import rx.Observable;
import rx.Subscriber;
import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;

/**
 * Instance state is shared by all callers through getInstance, so a refresh started by one screen
 * replaces the lists that another screen reads.
 */
public class GateManager {
    /**
     * Filled only by fetchCardListFromDevice: gate cards followed by blank cards read from the
     * band. The same list object is handed to that method's callback and returned by
     * getDeviceCards.
     */
    private List<GateCard> deviceCards = new ArrayList<>();
    /**
     * Gate cards from the band's gate card list, replaced on each cache or success delivery in
     * refreshCardList. getBlankCardLimitState counts them, and listAllBlankCards puts them first.
     */
    private List<GateCard> gateCards = new ArrayList<>();

    /**
     * Blank cards as the band reports them; refreshCardList clears and refills this list, and only
     * getBlankCardLimitState reads it.
     */
    private List<GateCard> deviceBlankCards = new ArrayList<>();
    /**
     * Blank cards as the TSM reports them, replaced only when the non-append TSM fetch inside
     * refreshCardList succeeds.
     */
    private List<GateCard> tsmBlankCards = new ArrayList<>();
    // aids of the blank cards from the last full TSM fetch
    private List<String> aidList = new ArrayList<>();

    /**
     * Assigned only in refreshCardList. Every TSM call here (fetch, issue, update, delete) reads
     * it, so it is null until a refresh has run.
     */
    private Facade facade;

    /**
     * Created lazily by getInstance; lock guards only that creation.
     */
    private static GateManager instance = null;
    private static final Object lock = new Object();

    private GateManager() {
    }

    /**
     * Double-checked lock: the unlocked test skips locking once the instance exists, and the
     * locked test stops two threads that both saw null from each building an instance.
     */
    public static GateManager getInstance() {
        if (instance == null) {
            synchronized (lock) {
                if (instance == null) {
                    instance = new GateManager();
                }
            }
        }
        return instance;
    }

    /**
     * Builds a fresh list on each call, gate cards first and then TSM blank cards, so callers can
     * change it without touching the cache; device blank cards are not included. Example: 2 gate
     * cards and 1 TSM card give a 3-item list in that order.
     */
    private List<GateCard> listAllBlankCards() {
        List<GateCard> cards = new ArrayList<>();
        cards.addAll(gateCards);
        cards.addAll(tsmBlankCards);
        return cards;
    }

    /**
     * Asks the band whether a blank card was ever issued, but only when the model and firmware
     * support the feature. Unsupported devices get false at once, with no BLE query. The band's
     * reply goes straight to the given callback.
     */
    public void checkBlankCardIssued(Device device, AsyncCallback<Boolean, Error> callback) {
        if (Compat.isSupported("blank_card_issued", device.getPid(), device.getFwVer())) {
            DeviceService deviceService = ModuleManager.getInstance().getDeviceService();
            // When the service is missing or disconnected, nothing is sent to the callback.
            if (deviceService != null && deviceService.isConnected()) {
                deviceService.getBleService().getBlankCardHistoryInfo(callback);
            }
        } else {
            if (callback != null) {
                callback.sendSuccessMessage(false);
            }
        }
    }

    /**
     * Uses the same support check as above, keyed on "blank_card". Supported devices read the
     * blank card list over BLE; others get an empty list as a success, so callers can treat both
     * cases alike.
     */
    public void fetchBlankCardListFromDevice(Device device, AsyncCallback<List<GateCard>, Error> callback) {
        Logger.logInfo("groot-gate", "GateManager.getBlankCardListFromDevice device version: " + device.getFwVer());
        if (Compat.isSupported("blank_card", device.getPid(), device.getFwVer())) {
            DeviceService deviceService = ModuleManager.getInstance().getDeviceService();
            if (deviceService != null && deviceService.isConnected()) {
                deviceService.getBleService().getBlankCardList(callback);
            }
        } else {
            if (callback != null) {
                callback.sendSuccessMessage(new ArrayList<>());
            }
        }
    }

    /**
     * Reads the blank cards the TSM holds for this device, in this order: check support, open the
     * secure element over BLE, run facade.fetchCards with a Mifare query on an io thread, then
     * hand the list to processBlankCardInfos on the main thread. That method syncs the aids to the
     * band and closes the element. append is passed through: false makes that step reset aidList
     * to the fetched aids, and true leaves aidList untouched.
     */
    private void fetchBlankCardListFromTsm(Device device, Facade facade, boolean append, AsyncCallback<List<GateCard>, Error> callback) {
        Logger.logInfo("groot-gate", "GateManager.getBlankCardListFromTsm device version: " + device.getFwVer());
        if (Compat.isSupported("blank_card", device.getPid(), device.getFwVer())) {
            DeviceService deviceService = ModuleManager.getInstance().getDeviceService();
            if (deviceService != null && deviceService.isConnected()) {
                // The element must be open before fetchCards runs; if opening fails, the error
                // goes to the callback and no TSM call is made.
                deviceService.getBleService().startSeOpen(new AsyncCallback<Void, Error>() {
                    @Override
                    public void onSuccess(Void aVoid) {
                        Observable.create(new Observable.OnSubscribe<List<CardInfo>>() {
                            @Override
                            public void call(Subscriber<? super List<CardInfo>> subscriber) {
                                // An empty MifareCardInfo serves as the query object; the Facade
                                // decides which cards match it.
                                MifareCardInfo queryCard = new MifareCardInfo();
                                List<CardInfo> cardInfoList = facade.fetchCards(queryCard);
                                subscriber.onNext(cardInfoList);
                            }
                        })
                                .subscribeOn(Schedulers.io())
                                .observeOn(AndroidSchedulers.mainThread())
                                .subscribe(
                                        new Subscriber<List<CardInfo>>() {
                                            @Override
                                            public void onCompleted() {
                                                Logger.logInfo("groot-gate", "GateManager.getBlankCardListFromTsm mFacade.fetchCards onCompleted");
                                            }

                                            @Override
                                            public void onError(Throwable e) {
                                                Logger.logError("groot-gate", "GateManager.getBlankCardListFromTsm mFacade.fetchCards onError:" + e.getMessage());
                                                // The element was opened above, and this error path
                                                // never reaches processBlankCardInfos, so it is
                                                // closed here.
                                                deviceService.getBleService().startSeClose(null);
                                                if (callback != null) {
                                                    callback.sendFailureMessage(new Error(e.getMessage()));
                                                }
                                            }

                                            @Override
                                            public void onNext(List<CardInfo> cardInfoList) {
                                                Logger.logInfo("groot-gate", "GateManager.getBlankCardListFromTsm mFacade.fetchCards onNext：" + GSON.toJson(cardInfoList));
                                                // On this success path, closing the element and
                                                // answering the callback are left to
                                                // processBlankCardInfos.
                                                processBlankCardInfos(cardInfoList, append, callback);
                                            }
                                        });
                    }

                    @Override
                    public void onFailure(Error error) {
                        if (callback != null) {
                            callback.sendFailureMessage(error);
                        }
                    }
                });
            }
        } else {
            if (callback != null) {
                callback.sendSuccessMessage(new ArrayList<>());
            }
        }
    }

    /**
     * Rebuilds deviceCards from the band alone: the gate card list first, then the blank card list
     * appended after it, but only if the first read succeeds. Because the list is cleared up
     * front, a failure partway leaves deviceCards holding just what arrived so far. The callback
     * receives deviceCards itself, not a copy.
     */
    public void fetchCardListFromDevice(Device device, AsyncCallback<List<GateCard>, Error> callback){
        Logger.logInfo("groot-gate", "GateManager.getCardListFromDevice");
        deviceCards.clear();
        fetchGateCardList(new AsyncCallback<List<GateCard>, Error>() {
            @Override
            public void onSuccess(List<GateCard> list) {
                Logger.logInfo("groot-gate", "GateManager.getCardListFromDevice getGateEntityCardList onSuccess: " + GSON.toJson(list));
                deviceCards.addAll(list);
                fetchBlankCardListFromDevice(device, new AsyncCallback<List<GateCard>, Error>() {
                    @Override
                    public void onSuccess(List<GateCard> list) {
                        Logger.logInfo("groot-gate", "GateManager.getCardListFromDevice getBlankCardListFromDevice onSuccess: " + GSON.toJson(list));
                        deviceCards.addAll(list);
                        if(callback != null){
                            callback.sendSuccessMessage(deviceCards);
                        }
                    }

                    @Override
                    public void onFailure(Error error) {
                        if(callback != null){
                            callback.sendFailureMessage(error);
                        }
                    }
                });
            }

            @Override
            public void onFailure(Error error) {
                if(callback != null){
                    callback.sendFailureMessage(error);
                }
            }
        });
    }

    /**
     * Returns the live list, so a later fetchCardListFromDevice call changes what an earlier
     * caller holds.
     */
    public List<GateCard> getDeviceCards(){
        return deviceCards;
    }

    /**
     * Passes the BLE gate card query straight through; the one extra case is a missing or
     * disconnected service, which is reported as a "device not connected" failure.
     */
    private void fetchGateCardList(AsyncCallback<List<GateCard>, Error> callback) {
        Logger.logInfo("groot-gate", "GateManager.getGateEntityCardList");
        DeviceService deviceService = ModuleManager.getInstance().getDeviceService();
        if (deviceService != null && deviceService.isConnected()) {
            deviceService.getBleService().getGateCardList(new AsyncCallback<List<GateCard>, Error>() {
                @Override
                public void onSuccess(List<GateCard> gateCardList) {
                    if (callback != null) {
                        callback.sendSuccessMessage(gateCardList);
                    }
                }

                @Override
                public void onFailure(Error error) {
                    if (callback != null) {
                        callback.sendFailureMessage(error);
                    }
                }
            });
        } else if (callback != null) {
            callback.sendFailureMessage(new Error("device not connected"));
        }
    }

    /**
     * Finds the card just added on the TSM side. It fetches with append true, so aidList keeps the
     * aids from the last refresh, and returns the first fetched card whose aid is not among them.
     * Example: aidList holds A and B and the TSM returns A, B, C, so C is sent. If every aid is
     * already known, the callback gets null. The new card is not added to tsmBlankCards.
     */
    public void fetchNewBlankCard(Device device, AsyncCallback<GateCard, Error> callback) {
        Logger.logInfo("groot-gate", "GateManager.getNewBlankCardInfo");
        fetchBlankCardListFromTsm(device, facade, true, new AsyncCallback<List<GateCard>, Error>() {
            @Override
            public void onSuccess(List<GateCard> list) {
                GateCard gateCard = null;
                for (GateCard blankCard : list) {
                    if (!aidList.contains(blankCard.getAid())) {
                        gateCard = blankCard;
                        break;
                    }
                }
                if (callback != null) {
                    callback.sendSuccessMessage(gateCard);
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

    // 1: limit reached with the device blank cards, 2: with the TSM blank cards, 0: no limit reached
    public int getBlankCardLimitState() {
        // Example: 3 gate cards and 2 device blank cards sum to 5, so the result is 1. With 1
        // device blank card and 2 TSM blank cards, 3+1 is 4 but 3+2 is 5, so the result is 2. The
        // device sum is checked first, so 1 wins when both sums reach 5.
        if (gateCards.size() + deviceBlankCards.size() >= 5) {
            return 1;
        } else {
            if (gateCards.size() + tsmBlankCards.size() >= 5) {
                return 2;
            }
        }
        return 0;
    }

    /**
     * Runs a full reload in a fixed order: store the Facade, read gate cards, then band blank
     * cards, then TSM blank cards. The callback may get cache messages carrying gateCards before
     * the final success, which carries gateCards plus tsmBlankCards from listAllBlankCards. A
     * failed band blank card read does not stop the TSM read, but a failed gate card or TSM read
     * ends the chain with a failure.
     */
    public void refreshCardList(Context context, Device device, AsyncCallback<List<GateCard>, Error> callback) {
        Logger.logInfo("groot-gate", "GateManager.refreshCardList");
        // This must run before issueBlankCard, updateBlankCardInfo, deleteBlankCard or
        // fetchNewBlankCard, all of which use the field.
        facade = Facade.getFacade(context);
        fetchGateCardList(new AsyncCallback<List<GateCard>, Error>() {
            @Override
            public void onCache(List<GateCard> list) {
                gateCards.clear();
                gateCards.addAll(list);
                if (callback != null) {
                    callback.sendCacheMessage(gateCards);
                }
            }

            @Override
            public void onSuccess(List<GateCard> gateCardList) {
                Logger.logInfo("groot-gate", "GateManager.refreshCardList getGateEntityCardList onSuccess: " + GSON.toJson(gateCardList));
                gateCards.clear();
                gateCards.addAll(gateCardList);
                if (callback != null) {
                    // Fresh gate cards go out as a cache message rather than a success because the
                    // chain continues; success is reserved for the combined list at the end.
                    callback.sendCacheMessage(gateCards);
                }
                // Cleared before the read, so a failed read leaves the list empty rather than
                // stale, which lowers the device sum in getBlankCardLimitState.
                deviceBlankCards.clear();
                fetchBlankCardListFromDevice(device, new AsyncCallback<List<GateCard>, Error>() {
                    @Override
                    public void onSuccess(List<GateCard> gateCardList) {
                        Logger.logInfo("groot-gate", "GateManager.refreshCardList getBlankCardListFromDevice onSuccess: " + GSON.toJson(gateCardList));
                        deviceBlankCards.addAll(gateCardList);
                        // Passing false resets aidList to this fetch's aids, which is the baseline
                        // fetchNewBlankCard compares against.
                        fetchBlankCardListFromTsm(device, facade, false, new AsyncCallback<List<GateCard>, Error>() {
                            @Override
                            public void onSuccess(List<GateCard> list) {
                                Logger.logInfo("groot-gate", "GateManager.refreshCardList getBlankCardListFromTsm onSuccess: " + GSON.toJson(list));
                                // tsmBlankCards is replaced only on success, so a failed TSM read
                                // keeps the previous list.
                                tsmBlankCards.clear();
                                tsmBlankCards.addAll(list);
                                if (callback != null) {
                                    callback.sendSuccessMessage(listAllBlankCards());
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

                    @Override
                    public void onFailure(Error error) {
                        Logger.logInfo("groot-gate", "GateManager.refreshCardList getBlankCardListFromDevice onFailure: " + error);
                        // The band's blank list is optional here; the TSM list is still fetched so
                        // the caller gets a result.
                        fetchBlankCardListFromTsm(device, facade, false, new AsyncCallback<List<GateCard>, Error>() {
                            @Override
                            public void onSuccess(List<GateCard> list) {
                                Logger.logInfo("groot-gate", "GateManager.refreshCardList getBlankCardListFromTsm onSuccess: " + GSON.toJson(list));
                                tsmBlankCards.clear();
                                tsmBlankCards.addAll(list);
                                if (callback != null) {
                                    callback.sendSuccessMessage(listAllBlankCards());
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
                });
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
     * Asks the TSM to create a Mifare blank card, running the blocking facade.issue call on an io
     * thread. The result code decides the outcome: 0 is success, and any other code becomes an
     * Error carrying the code and message.
     */
    public void issueBlankCard(GateCard gateCard, AsyncCallback<Void, Error> callback) {
        Observable.create(new Observable.OnSubscribe<BaseResponse>() {
            @Override
            public void call(Subscriber<? super BaseResponse> subscriber) {
                Logger.logInfo("groot-gate", "GateBlankIssuingActivity.startCreate mFacade.issue");
                MifareCardInfo info = new MifareCardInfo();
                info.mMifareCardType = 1;
                // the product id depends on the card's virtual type
                Bundle extra = new Bundle();
                // These ids are the same ones processBlankCardInfos maps back, so a card issued as
                // MIJIA is read back as MIJIA. Other virtual types send an empty Bundle.
                switch (gateCard.getVirtualType()) {
                    case MIJIA:
                        extra.putString("extra_door_card_product_id", "66666-00211");
                        break;
                    case CUSTOM:
                        extra.putString("extra_door_card_product_id", "00000-00001");
                        break;
                    default:
                        break;
                }
                // If issue throws, the exception reaches onError and becomes a failure carrying
                // its message.
                subscriber.onNext(facade.issue(info, extra));
            }
        })
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(
                        new Subscriber<BaseResponse>() {
                            @Override
                            public void onCompleted() {
                                Logger.logInfo("groot-gate", "GateBlankIssuingActivity.startCreate mFacade.issue onCompleted");
                            }

                            @Override
                            public void onError(Throwable e) {
                                Logger.logError("groot-gate", "GateBlankIssuingActivity.startCreate mFacade.issue onError:" + e.getMessage());
                                if (callback != null) {
                                    callback.sendFailureMessage(new Error(e.getMessage()));
                                }
                            }

                            @Override
                            public void onNext(BaseResponse baseResponse) {
                                Logger.logInfo("groot-gate", "GateBlankIssuingActivity.startCreate mFacade.issue onNext：" + baseResponse.mResultCode + "," + baseResponse.mMsg);
                                // The verdict is posted to the UI handler, so the callback runs
                                // there.
                                GlobalHandler.getGlobalUiHandler().post(new Runnable() {
                                    @Override
                                    public void run() {
                                        if (baseResponse.mResultCode == 0) {
                                            Logger.logInfo("groot-gate", "GateBlankIssuingActivity mFacade.issue success");
                                            if (callback != null) {
                                                callback.sendSuccessMessage(null);
                                            }
                                        } else {
                                            Logger.logError("groot-gate", "GateBlankIssuingActivity mFacade.issue fail code:" + baseResponse.mResultCode + " msg:" + baseResponse.mMsg);
                                            if (callback != null) {
                                                callback.sendFailureMessage(new Error("mFacade code:" + baseResponse.mResultCode + " msg:" + baseResponse.mMsg));
                                            }
                                        }
                                    }
                                });
                            }
                        });
    }

    /**
     * Renames a blank card on the TSM side: it opens the secure element over BLE, copies the
     * GateCard name into its stored CardInfo, and runs facade.updateCard on an io thread. The
     * outcome follows BaseResponse.isSuccess; otherwise mMsg becomes the error. If the service is
     * missing or disconnected, nothing reaches the callback.
     */
    public void updateBlankCardInfo(GateCard<CardInfo> gateCard, AsyncCallback<Void, Error> callback) {
        Logger.logInfo("groot-gate", "GateManager.updateBlankCardInfo gateCard:" + GSON.toJson(gateCard));
        DeviceService deviceService = ModuleManager.getInstance().getDeviceService();
        if (deviceService != null && deviceService.isConnected()) {
            deviceService.getBleService().startSeOpen(new AsyncCallback<Void, Error>() {
                @Override
                public void onSuccess(Void aVoid) {
                    Observable.create(new Observable.OnSubscribe<BaseResponse>() {
                        @Override
                        public void call(Subscriber<? super BaseResponse> subscriber) {
                            CardInfo cardInfo = gateCard.getCardInfo();
                            // This writes into the CardInfo held by the GateCard, so that CardInfo
                            // carries the new name whether or not the update succeeds.
                            cardInfo.mCardName = gateCard.getName();
                            subscriber.onNext(facade.updateCard(cardInfo));
                        }
                    })
                            .subscribeOn(Schedulers.io())
                            .observeOn(AndroidSchedulers.mainThread())
                            .subscribe(
                                    new Subscriber<BaseResponse>() {
                                        @Override
                                        public void onCompleted() {
                                            Logger.logInfo("groot-gate", "GateManager.updateBlankCardInfo mFacade.updateCard onCompleted");
                                        }

                                        @Override
                                        public void onError(Throwable e) {
                                            Logger.logError("groot-gate", "GateManager.updateBlankCardInfo mFacade.updateCard onError:" + e.getMessage());
                                            if (callback != null) {
                                                callback.sendFailureMessage(new Error(e.getMessage()));
                                            }
                                        }

                                        @Override
                                        public void onNext(BaseResponse baseResponse) {
                                            Logger.logInfo("groot-gate", "GateManager.updateBlankCardInfo mFacade.updateCard onNext：" + baseResponse.mResultCode + "," + baseResponse.mMsg);
                                            GlobalHandler.getGlobalUiHandler().post(new Runnable() {
                                                @Override
                                                public void run() {
                                                    if (baseResponse.isSuccess()) {
                                                        if (callback != null) {
                                                            callback.sendSuccessMessage(null);
                                                        }
                                                    } else {
                                                        if (callback != null) {
                                                            callback.sendFailureMessage(new Error(baseResponse.mMsg));
                                                        }
                                                    }
                                                }
                                            });
                                        }
                                    }
                            );
                }

                @Override
                public void onFailure(Error error) {
                    if (callback != null) {
                        callback.sendFailureMessage(error);
                    }
                }
            });
        }
    }

    /**
     * Removes the card's TSM record through facade.deleteCard on an io thread. mResultCode 0
     * counts as success; any other code fails with mMsg, posted to the UI handler.
     */
    public void deleteBlankCard(GateCard<CardInfo> gateCard, AsyncCallback<Void, Error> callback) {
        Logger.logInfo("groot-gate", "GateManager.updateBlankCardInfo");
        Observable.create(new Observable.OnSubscribe<BaseResponse>() {
            @Override
            public void call(Subscriber<? super BaseResponse> subscriber) {
                Logger.logInfo("groot-gate", "GateManager.updateBlankCardInfo mFacade.deleteCard:" + GSON.toJson(gateCard));
                // getCardInfo is expected to hold the CardInfo that processBlankCardInfos stored,
                // since that is the object the TSM listed.
                subscriber.onNext(facade.deleteCard(gateCard.getCardInfo()));
            }
        })
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(
                        new Subscriber<BaseResponse>() {
                            @Override
                            public void onCompleted() {
                                Logger.logInfo("groot-gate", "GateBlankDetailActivity.startDeleteGate mFacade.deleteCard onCompleted");
                            }

                            @Override
                            public void onError(Throwable e) {
                                Logger.logError("groot-gate", "GateBlankDetailActivity.startDeleteGate mFacade.deleteCard onError:" + e.getMessage());
                                if (callback != null) {
                                    callback.sendFailureMessage(new Error(e.getMessage()));
                                }
                            }

                            @Override
                            public void onNext(final BaseResponse baseResponse) {
                                Logger.logInfo("groot-gate", "GateBlankDetailActivity.startDeleteGate mFacade.deleteCard onNext:" + GSON.toJson(baseResponse));
                                GlobalHandler.getGlobalUiHandler().post(new Runnable() {
                                    @Override
                                    public void run() {
                                        if (baseResponse.mResultCode == 0) {
                                            if (callback != null) {
                                                callback.sendSuccessMessage(null);
                                            }
                                        } else {
                                            if (callback != null) {
                                                callback.sendFailureMessage(new Error(baseResponse.mMsg));
                                            }
                                        }
                                    }
                                });
                            }
                        });
    }

    /**
     * Turns a TSM card list into GateCards on the global worker handler, sends their aids to the
     * band, then closes the secure element. When append is false, aidList is cleared and refilled
     * with every fetched aid; when it is true, aidList is left as it was. A null list closes the
     * element and succeeds with an empty list, with no sync.
     */
    private void processBlankCardInfos(List<CardInfo> cardInfoList, boolean append, AsyncCallback<List<GateCard>, Error> callback) {
        GlobalHandler.getGlobalWorkerHandler().post(new Runnable() {
            @Override
            public void run() {
                Logger.logInfo("groot-gate", "GateManager.onBlankGateInfoListUpdate cardInfoList:" + GSON.toJson(cardInfoList));
                if (!append) {
                    // Cleared before the null check, so a null result on a non-append fetch leaves
                    // aidList empty.
                    aidList.clear();
                }
                List<GateCard> cards = new ArrayList<>();
                if (cardInfoList == null) {
                    DeviceService seService = ModuleManager.getInstance().getDeviceService();
                    if (seService != null && seService.isConnected()) {
                        seService.getBleService().startSeClose(null);
                    }
                    if (callback != null) {
                        callback.sendSuccessMessage(cards);
                    }
                    return;
                }
                for (CardInfo info : cardInfoList) {
                    GateCard<CardInfo> gateCard = new GateCard<>();
                    gateCard.setAid(info.mAid);
                    gateCard.setName(info.mCardName);
                    gateCard.setCardInfo(info);

                    // Each entry is cast to MifareCardInfo, matching the Mifare query used in
                    // fetchBlankCardListFromTsm. Only one id maps to MIJIA; the other listed id
                    // and any unknown id both map to CUSTOM.
                    switch (((MifareCardInfo) info).getProductId()) {
                        case "66666-00211":
                            gateCard.setVirtualType(GateCard.VirtualType.MIJIA);
                            break;
                        case "00000-00001":
                            gateCard.setVirtualType(GateCard.VirtualType.CUSTOM);
                            break;
                        default:
                            gateCard.setVirtualType(GateCard.VirtualType.CUSTOM);
                            break;
                    }
                    if (!append) {
                        aidList.add(info.mAid);
                    }
                    cards.add(gateCard);
                }

                DeviceService deviceService = ModuleManager.getInstance().getDeviceService();
                if (deviceService != null && deviceService.isConnected()) {
                    // The band receives the whole converted list, so its aid set mirrors the TSM
                    // list from this fetch.
                    deviceService.getBleService().syncBlankCardAid(cards, new AsyncCallback<Void, Error>() {
                        @Override
                        public void onSuccess(Void aVoid) {
                            Logger.logInfo("groot-gate", "BleApi.syncWhiteCardAid onSuccess");
                            // The element is closed on both outcomes of the sync, ending the open
                            // that came before fetchCards.
                            deviceService.getBleService().startSeClose(null);
                            if (callback != null) {
                                callback.sendSuccessMessage(cards);
                            }
                        }

                        @Override
                        public void onFailure(Error error) {
                            Logger.logInfo("groot-gate", "BleApi.syncWhiteCardAid onFailure:" + error);
                            deviceService.getBleService().startSeClose(null);
                            if (callback != null) {
                                callback.sendFailureMessage(error);
                            }
                        }
                    });
                } else if (callback != null) {
                    // If the band has disconnected in the meantime, the failure is sent without a
                    // close call, because there is no connected service to send one through.
                    callback.sendFailureMessage(new Error("device not connected"));
                }
            }
        });
    }
}
