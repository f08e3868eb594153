/*
 * Stand-in for the card-service (TSM) SDK's facade (a payment/NFC card service that no registry
 * serves, and its servers aren't here). It keeps the service's side in memory for this process:
 * the transit cards the service offers (a test adds them with offer()), each card's issue state,
 * number, balance and trade log, the orders made for them, and the door (Mifare) cards it wrote.
 * Payment goes to the cashier, which answers unpaid: an order with a fee to pay stays unpaid, so
 * issuing and recharging stop at the payment step. Only a test's own call to setPaid(true) makes
 * the cashier answer paid. An order with nothing to pay is paid when it is made.
 * Listeners are called on the caller's thread before the call returns.
 */
package com.miui.tsmclient;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;

import com.dalmedor.smartcard.model.TradeLog;
import com.miui.tsmclient.entity.ActionToken;
import com.miui.tsmclient.entity.CardInfo;
import com.miui.tsmclient.entity.FeeInfo;
import com.miui.tsmclient.entity.MifareCardInfo;
import com.miui.tsmclient.entity.PayableCardInfo;
import com.miui.tsmclient.entity.RechargeOrderInfo;
import com.miui.tsmclient.entity.RefundInfo;
import com.miui.tsmclient.model.BaseResponse;
import com.miui.tsmclient.pay.OrderInfo;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

public class Facade {

    public static final int ERROR_NOT_OFFERED = 1;
    public static final int ERROR_UNPAID = 2;
    public static final int ERROR_ALREADY_ISSUED = 3;
    public static final int ERROR_NOT_ISSUED = 4;
    public static final int ERROR_NO_ORDER = 5;

    public interface CardListListener {
        void onNetworkUnavailable();

        void onServerUnavailable();

        void onCardUpdated(CardInfo cardInfo);

        void onCardListUpdated(List<CardInfo> cardList);

        void onUpdateCardListCompleted();
    }

    public interface CreateOrderListener {
        void onCreateOrderFailed(int errorCode, String errorMsg);

        void onCreateOrderSuccess(OrderInfo orderInfo);
    }

    public interface GetCitiesInfoListener {
        void onGetCitiesInfoFailed(int code, String msg);

        void onGetCitiesInfoListSuccess(CityResponseInfo.CitiesInfo citiesInfo);
    }

    public interface GetRechargeOrderListListener {
        void onGetRechargeOrderListFailed(int code, String msg);

        void onGetRechargeOrderListSuccess(List<RechargeOrderInfo> orderList);
    }

    public interface UpdateOrderListener {
        void onOrderUpdate(CardInfo cardInfo);
    }

    public static class CityResponseInfo {
        public static class CityInfo {
            public String mCityId;
        }

        public static class CitiesInfo {
            public CityInfo mAvailableCityInfo;
            public CityInfo mLocationCityInfo;
        }
    }

    /** One card the service offers and what the service knows of it. */
    private static class Card {
        PayableCardInfo offer;
        String cityId;
        boolean issued;
        String cardNo;
        int balance;
        List<TradeLog> tradeLogs = new ArrayList<>();
    }

    private static class Order {
        String id;
        String aid;
        FeeInfo fee;
        boolean paid;
        boolean issueDone;
        boolean rechargeDone;
        boolean refunded;
        long time;
    }

    private static final Facade INSTANCE = new Facade();

    private final Map<String, Card> cards = new LinkedHashMap<>();
    private final Map<String, Order> orders = new LinkedHashMap<>();
    private final List<MifareCardInfo> doorCards = new ArrayList<>();
    private boolean cashierPays;
    private int serial;

    public static Facade getFacade(Context context) {
        return INSTANCE;
    }

    /**
     * The service offers this card: its AID, type, name, group, issue fee and the fee options in
     * mActionType2FeeInfoListMap; cityId is the city it issues for (null if none). A card marked
     * issued (mHasIssue, with mCardNo and mCardBalance) is one the user already has.
     */
    public static synchronized void offer(PayableCardInfo card, String cityId) {
        Card c = new Card();
        c.offer = card;
        c.cityId = cityId;
        c.issued = card.mHasIssue;
        c.cardNo = card.mCardNo;
        c.balance = card.mCardBalance;
        INSTANCE.cards.put(card.mAid.toUpperCase(), c);
    }

    /** Makes the cashier answer paid (true) or unpaid (false, the default). For tests only. */
    public static synchronized void setPaid(boolean paid) {
        INSTANCE.cashierPays = paid;
    }

    /** Forgets every card, order and door card and makes the cashier answer unpaid again. */
    public static synchronized void reset() {
        INSTANCE.cards.clear();
        INSTANCE.orders.clear();
        INSTANCE.doorCards.clear();
        INSTANCE.cashierPays = false;
    }

    /** The service's side of the card: balance, whether it is issued, its number and trade log. */
    public static synchronized PayableCardInfo cardState(String aid) {
        Card card = INSTANCE.cards.get(aid.toUpperCase());
        return card == null ? null : INSTANCE.snapshot(card);
    }

    private PayableCardInfo snapshot(Card card) {
        PayableCardInfo info = new PayableCardInfo(card.offer.mCardType);
        info.mAid = card.offer.mAid;
        info.mCardName = card.offer.mCardName;
        info.mGroupType = card.offer.mGroupType;
        info.mIssueFee = card.offer.mIssueFee;
        info.mCardUIInfo = card.offer.mCardUIInfo;
        info.mActionType2FeeInfoListMap.putAll(card.offer.mActionType2FeeInfoListMap);
        fill(info, card);
        return info;
    }

    private void fill(CardInfo info, Card card) {
        info.mHasIssue = card.issued;
        info.mIsReadSECorrectly = true;
        info.mStatus = card.issued ? CardInfo.Status.ACTIVE : null;
        info.mCardNo = card.cardNo;
        info.mCardBalance = card.balance;
        if (info instanceof PayableCardInfo) {
            PayableCardInfo payable = (PayableCardInfo) info;
            payable.mTradeLogs = new ArrayList<>(card.tradeLogs);
            payable.mUnfinishOrderInfos = new ArrayList<>();
            for (Order order : orders.values()) {
                if (order.aid.equals(card.offer.mAid.toUpperCase()) && order.paid && !order.refunded
                        && (!order.issueDone && order.fee.mActionType == FeeInfo.ActionType.issue)) {
                    payable.mUnfinishOrderInfos.add(toOrderInfo(order));
                }
            }
            payable.mActiveFeeInfos = null;
        }
    }

    private Card find(CardInfo info) {
        return info == null || info.mAid == null ? null : cards.get(info.mAid.toUpperCase());
    }

    private OrderInfo toOrderInfo(Order order) {
        OrderInfo info = new OrderInfo();
        info.mOrderId = order.id;
        info.mRestCount = 1;
        info.mActionTokens.add(new ActionToken(order.fee.mActionType == FeeInfo.ActionType.issue
                ? ActionToken.TokenType.issue : ActionToken.TokenType.recharge, order.id));
        return info;
    }

    /** The last order made for the card, or null. */
    private Order lastOrder(Card card) {
        Order last = null;
        for (Order order : orders.values()) {
            if (order.aid.equals(card.offer.mAid.toUpperCase())) {
                last = order;
            }
        }
        return last;
    }

    public synchronized void getCardList(CardListListener listener, boolean refresh) {
        List<CardInfo> list = new ArrayList<>();
        for (Card card : cards.values()) {
            PayableCardInfo info = snapshot(card);
            list.add(info);
            listener.onCardUpdated(info);
        }
        listener.onCardListUpdated(list);
        listener.onUpdateCardListCompleted();
    }

    public synchronized BaseResponse updateCard(CardInfo info) {
        if (info instanceof MifareCardInfo) {
            for (MifareCardInfo door : doorCards) {
                if (door.mAid.equalsIgnoreCase(info.mAid)) {
                    door.mCardName = info.mCardName;
                    return new BaseResponse(0);
                }
            }
            return new BaseResponse(ERROR_NOT_ISSUED, "no such door card");
        }
        Card card = find(info);
        if (card == null) {
            return new BaseResponse(ERROR_NOT_OFFERED, "card not offered");
        }
        fill(info, card);
        return new BaseResponse(0, info);
    }

    public synchronized void updateCardOrder(CardInfo info, UpdateOrderListener listener) {
        Card card = find(info);
        if (card != null) {
            fill(info, card);
        }
        listener.onOrderUpdate(info);
    }

    public synchronized void createOrder(FeeInfo fee, PayableCardInfo info, Bundle extra, CreateOrderListener listener) {
        Card card = find(info);
        if (card == null) {
            listener.onCreateOrderFailed(ERROR_NOT_OFFERED, "card not offered");
            return;
        }
        if (fee.mActionType == FeeInfo.ActionType.issue && card.issued) {
            listener.onCreateOrderFailed(ERROR_ALREADY_ISSUED, "card already issued");
            return;
        }
        if (fee.mActionType == FeeInfo.ActionType.recharge && !card.issued) {
            listener.onCreateOrderFailed(ERROR_NOT_ISSUED, "card not issued");
            return;
        }
        Order order = new Order();
        order.id = "order-" + (++serial);
        order.aid = card.offer.mAid.toUpperCase();
        order.fee = fee;
        order.paid = fee.mPayFee == 0;
        order.time = System.currentTimeMillis();
        orders.put(order.id, order);
        listener.onCreateOrderSuccess(toOrderInfo(order));
    }

    /**
     * Hands the order to the cashier. 0: the cashier took payment; ERROR_UNPAID: it didn't. The
     * cashier's own answer to the caller (request 810) comes from the cashier app, not from here.
     */
    public synchronized int pay(Activity activity, PayableCardInfo info, OrderInfo orderInfo) {
        Order order = orders.get(orderInfo.mOrderId);
        if (order == null) {
            return ERROR_NO_ORDER;
        }
        if (cashierPays) {
            order.paid = true;
        }
        return order.paid ? 0 : ERROR_UNPAID;
    }

    /** 0 when the card's last order is paid, else ERROR_UNPAID (or ERROR_NO_ORDER). */
    public synchronized int parsePayResult(CardInfo info, Bundle result) {
        Card card = find(info);
        Order order = card == null ? null : lastOrder(card);
        if (order == null) {
            return ERROR_NO_ORDER;
        }
        return order.paid ? 0 : ERROR_UNPAID;
    }

    /** Writes a door card (MifareCardInfo) or issues a transit card against its paid issue order. */
    public synchronized BaseResponse issue(CardInfo info, Bundle extra) {
        if (info instanceof MifareCardInfo) {
            MifareCardInfo door = new MifareCardInfo();
            door.mMifareCardType = ((MifareCardInfo) info).mMifareCardType;
            door.mProductId = extra == null ? null : extra.getString("extra_door_card_product_id");
            door.mAid = String.format(Locale.US, "F0D0%08X", ++serial);
            door.mHasIssue = true;
            doorCards.add(door);
            return new BaseResponse(0, door);
        }
        Card card = find(info);
        if (card == null) {
            return new BaseResponse(ERROR_NOT_OFFERED, "card not offered");
        }
        if (card.issued) {
            return new BaseResponse(ERROR_ALREADY_ISSUED, "card already issued");
        }
        for (Order order : orders.values()) {
            if (order.aid.equals(card.offer.mAid.toUpperCase()) && order.fee.mActionType == FeeInfo.ActionType.issue
                    && order.paid && !order.issueDone && !order.refunded) {
                order.issueDone = true;
                card.issued = true;
                card.cardNo = String.format(Locale.US, "%010d", ++serial);
                card.balance = 0;
                fill(info, card);
                return new BaseResponse(0, info);
            }
        }
        return new BaseResponse(ERROR_UNPAID, "no paid issue order");
    }

    /** Puts the recharge amount of the card's paid, not yet recharged order on the card. */
    public synchronized BaseResponse recharge(PayableCardInfo info) {
        Card card = find(info);
        if (card == null || !card.issued) {
            return new BaseResponse(ERROR_NOT_ISSUED, "card not issued");
        }
        for (Order order : orders.values()) {
            if (order.aid.equals(card.offer.mAid.toUpperCase()) && order.paid && !order.rechargeDone && !order.refunded
                    && (order.fee.mActionType == FeeInfo.ActionType.recharge || order.issueDone)) {
                rechargeWith(card, order);
                fill(info, card);
                return new BaseResponse(0, info);
            }
        }
        return new BaseResponse(ERROR_UNPAID, "no paid recharge order");
    }

    private void rechargeWith(Card card, Order order) {
        order.rechargeDone = true;
        card.balance += order.fee.mRechargeFee;
        Date now = new Date();
        card.tradeLogs.add(new TradeLog(new SimpleDateFormat("yyyyMMdd", Locale.US).format(now),
                new SimpleDateFormat("HHmmss", Locale.US).format(now), 2, order.fee.mRechargeFee));
    }

    /** Recharges again with the named order, which must be paid and not yet on the card. */
    public synchronized BaseResponse retryOrder(PayableCardInfo info, String orderId) {
        Card card = find(info);
        Order order = orders.get(orderId);
        if (card == null || !card.issued) {
            return new BaseResponse(ERROR_NOT_ISSUED, "card not issued");
        }
        if (order == null || !order.paid || order.rechargeDone || order.refunded) {
            return new BaseResponse(ERROR_NO_ORDER, "no order to retry");
        }
        rechargeWith(card, order);
        fill(info, card);
        return new BaseResponse(0, info);
    }

    /** Refunds a paid order whose amount never reached the card. */
    public synchronized RefundInfo refund(String orderId) {
        Order order = orders.get(orderId);
        if (order == null || !order.paid || order.rechargeDone || order.refunded) {
            return new RefundInfo(ERROR_NO_ORDER, "no order to refund");
        }
        order.refunded = true;
        return new RefundInfo(0, "");
    }

    public synchronized void getRechargeOrderList(PayableCardInfo info, GetRechargeOrderListListener listener) {
        Card card = find(info);
        if (card == null) {
            listener.onGetRechargeOrderListFailed(ERROR_NOT_OFFERED, "card not offered");
            return;
        }
        List<RechargeOrderInfo> list = new ArrayList<>();
        for (Order order : orders.values()) {
            if (order.aid.equals(card.offer.mAid.toUpperCase()) && order.paid && order.fee.mRechargeFee > 0) {
                RechargeOrderInfo record = new RechargeOrderInfo();
                record.mOrderId = order.id;
                record.mRechargeFee = order.fee.mRechargeFee;
                record.mTime = order.time;
                record.mSuccess = order.rechargeDone;
                record.mRetriable = !order.rechargeDone && !order.refunded && card.issued;
                record.mRefundable = !order.rechargeDone && !order.refunded;
                list.add(record);
            }
        }
        listener.onGetRechargeOrderListSuccess(list);
    }

    /** The city the card issues for; the phone's own city isn't known to the service. */
    public synchronized void getCitiesInfo(PayableCardInfo info, GetCitiesInfoListener listener) {
        Card card = find(info);
        if (card == null || card.cityId == null) {
            listener.onGetCitiesInfoFailed(ERROR_NOT_OFFERED, "no city for this card");
            return;
        }
        CityResponseInfo.CitiesInfo cities = new CityResponseInfo.CitiesInfo();
        cities.mAvailableCityInfo = new CityResponseInfo.CityInfo();
        cities.mAvailableCityInfo.mCityId = card.cityId;
        cities.mLocationCityInfo = new CityResponseInfo.CityInfo();
        listener.onGetCitiesInfoListSuccess(cities);
    }

    /** The door cards the service wrote. */
    public synchronized List<CardInfo> fetchCards(CardInfo query) {
        List<CardInfo> list = new ArrayList<>();
        for (MifareCardInfo door : doorCards) {
            MifareCardInfo copy = new MifareCardInfo();
            copy.mAid = door.mAid;
            copy.mCardName = door.mCardName;
            copy.mProductId = door.mProductId;
            copy.mMifareCardType = door.mMifareCardType;
            copy.mHasIssue = true;
            list.add(copy);
        }
        return list;
    }

    public synchronized BaseResponse deleteCard(CardInfo info) {
        for (MifareCardInfo door : doorCards) {
            if (door.mAid.equalsIgnoreCase(info.mAid)) {
                doorCards.remove(door);
                return new BaseResponse(0);
            }
        }
        return new BaseResponse(ERROR_NOT_ISSUED, "no such door card");
    }

    /** The service has nothing to change on the secure element's state for this phone. */
    public BaseResponse syncEse(CardInfo info) {
        return new BaseResponse(0);
    }

    /** The SDK keeps no local data of the user on the phone. */
    public void clearData() {
    }
}
