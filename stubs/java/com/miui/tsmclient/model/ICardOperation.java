/*
 * Stand-in for the card-service (TSM) SDK's per-card-kind operations (vendored ticket pieces).
 */
package com.miui.tsmclient.model;

import android.content.Context;
import android.os.Bundle;

import com.miui.tsmclient.entity.CardInfo;

public interface ICardOperation<T extends CardInfo> {
    void terminate();

    BaseResponse deleteCard(Context context, T cardInfo, Bundle param);

    BaseResponse isServiceAvailable(Context context, T cardInfo, Bundle param);

    BaseResponse issue(Context context, T cardInfo, Bundle param);

    BaseResponse preTransferOut(Context context, T cardInfo, Bundle param);

    BaseResponse queryCardInfo(Context context, T cardInfo, Bundle param);

    BaseResponse queryPurchaseRecord(Context context, T cardInfo);

    BaseResponse transferIn(Context context, T cardInfo, Bundle param);

    BaseResponse transferOut(Context context, T cardInfo, Bundle param);

    BaseResponse updateCardInfo(Context context, T cardInfo);
}
