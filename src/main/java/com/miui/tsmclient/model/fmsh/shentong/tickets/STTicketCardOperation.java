/*
 * Carries out the card operations for ticket cards by combining two clients: MiTSMCardClient
 * handles the preload issue, and STTicketCardClient handles slot and ticket calls. issue runs
 * preload, then the slot count check, optional business registration, clearing of cached cards,
 * and finally the ticket purchase. The query and update methods read a slot through getInfo, take
 * the info and records from mDatas, and map them onto STTicketCardInfo. Delete and transfer
 * methods are not supported and return code 505.
 */
package com.miui.tsmclient.model.fmsh.shentong.tickets;

import android.content.Context;
import android.os.Bundle;

import cn.com.fmsh.nfcos.client.service.xm.STTicketInfo;
import cn.com.fmsh.nfcos.client.service.xm.STTicketRecord;

import com.miui.tsmclient.database.CardDataUtil;
import com.miui.tsmclient.entity.ActionToken;
import com.miui.tsmclient.entity.CardInfo;
import com.miui.tsmclient.entity.STTicketCardInfo;
import com.miui.tsmclient.entity.TicketRecordInfo;
import com.miui.tsmclient.model.BaseResponse;
import com.miui.tsmclient.model.ICardOperation;
import com.miui.tsmclient.model.mitsm.MiTSMCardClient;
import com.miui.tsmclient.pay.OrderInfo;
import com.miui.tsmclient.util.LogUtils;
import com.miui.tsmclient.util.NetworkUtil;
import com.miui.tsmclient.util.SysUtils;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

public class STTicketCardOperation implements ICardOperation<STTicketCardInfo> {
    /**
     * Each operation object owns its own client instances, but the ticket client's lock is static,
     * so calls are still serialized across instances.
     */
    private STTicketCardClient mSTTicketCardClient = new STTicketCardClient();
    private MiTSMCardClient mMiTSMCardClient = new MiTSMCardClient();

    private TicketRecordInfo convertToTicketRecordInfo(STTicketRecord serviceRecord) {
        if (serviceRecord == null) return null;
        TicketRecordInfo info = new TicketRecordInfo();
        info.setInOutFlag(serviceRecord.inOutFlag);
        info.setDate(serviceRecord.date);
        info.setTime(serviceRecord.time);
        info.setStationName(serviceRecord.stationName);
        return info;
    }

    /**
     * Converts service records while forcing the in/out flags to alternate, starting from the
     * first record's flag. For example, flags [1, 1, 0, 0] become [1, 0, 1, 0]. The flags are
     * overwritten on the input records themselves. A null or empty input gives an empty list.
     */
    private List<TicketRecordInfo> convertToTicketRecordInfoList(List<STTicketRecord> serviceRecords) {
        List<TicketRecordInfo> records = new ArrayList<TicketRecordInfo>();
        if (serviceRecords != null && !serviceRecords.isEmpty()) {
            int tmp = -1;
            for (STTicketRecord serviceRecord : serviceRecords) {
                if (tmp == -1) {
                    tmp = serviceRecord.inOutFlag;
                } else {
                    // Let 0 and 1 appear alternately in the list
                    tmp = (tmp + 1) % 2;
                }
                serviceRecord.inOutFlag = tmp;
                records.add(convertToTicketRecordInfo(serviceRecord));
            }
        }
        return records;
    }

    private ActionToken getTicketActionToken(STTicketCardInfo info) {
        ActionToken tsmToken = null;
        if (info != null && info.mUnfinishOrderInfos != null) {
            for (OrderInfo orderInfo : info.mUnfinishOrderInfos) {
                for (ActionToken token : orderInfo.mActionTokens) {
                    if (token.mType == ActionToken.TokenType.issue) {
                        tsmToken = token;
                        break;
                    }
                }
            }
        }
        return tsmToken;
    }

    /**
     * A response is usable only when it exists, has code 0 and carries a data array; callers still
     * index into mDatas by position.
     */
    private boolean isResponseValid(BaseResponse response) {
        return response != null && response.mResultCode == 0 && response.mDatas != null;
    }

    /**
     * Returns 0 when the call fails, which issue cannot tell apart from a real count of 0.
     */
    public int getMaxSlotNumber(Context context) {
        int ret = 0;
        BaseResponse response = mSTTicketCardClient.getMaxSlotNumber(context);
        if (isResponseValid(response)) {
            ret = (Integer) response.mDatas[0];
        }
        return ret;
    }

    public boolean isOfSTTicket(String cardType) {
        return CardInfo.TICKET_TYPE_SET.contains(cardType);
    }

    @Override
    public void terminate() {
        mSTTicketCardClient.shutDown();
    }

    @Override
    public BaseResponse deleteCard(Context context, STTicketCardInfo cardInfo, Bundle param) {
        // Not supported for these cards: returns code 505 without touching the card, as do
        // preTransferOut, transferIn and transferOut.
        return new BaseResponse(505);
    }

    @Override
    public BaseResponse isServiceAvailable(Context context, STTicketCardInfo cardInfo, Bundle param) {
        return new BaseResponse(0);
    }

    @Override
    public BaseResponse issue(Context context, STTicketCardInfo cardInfo, Bundle param) {
        // Returns code 2 when there is no network, before any card or server call is made.
        if (!NetworkUtil.isConnected(context)) {
            return new BaseResponse(2);
        }
        LogUtils.d("issue STTicketCardInfo:" + cardInfo.mAid + ", cardType:" + cardInfo.mCardType);
        byte[] seid = null;
        try {
            // If reading the seid throws IOException, seid stays null and is still passed to
            // applyBusiness and issueTicket.
            seid = mSTTicketCardClient.getSeid(context);
        } catch (IOException e) {
            LogUtils.e("get seid failed!", e);
        }
        // issue preload
        if (param == null) {
            param = new Bundle();
        }
        // The pre_load flag is added to the caller's Bundle, or to a new one if none was given, so
        // MiTSMCardClient runs only its preload step.
        param.putBoolean("pre_load", true);
        BaseResponse response = mMiTSMCardClient.issue(context, cardInfo, param);
        LogUtils.d("preload result:" + response.mResultCode);
        if (response.mResultCode == 0) {
            // A count of 0 or less, including the 0 returned on a failed read, triggers business
            // registration; a non-zero registration result is returned as is.
            int maxSlotNumber = getMaxSlotNumber(context);
            if (maxSlotNumber <= 0) {
                BaseResponse r = mSTTicketCardClient.applyBusiness(
                        context, seid, SysUtils.getDeviceModel(cardInfo));
                LogUtils.d("applyBusiness result:" + r.mResultCode);
                if (r.mResultCode != 0) {
                    return r;
                }
            }
            // Cached cards of this type are deleted before the purchase so that stale entries do
            // not stay once the new ticket is written.
            CardDataUtil.deleteCards(context, cardInfo.mCardType);
            response = mSTTicketCardClient.issueTicket(
                    context, cardInfo.mCardType, seid, SysUtils.getDeviceModel(cardInfo));
        }
        return response;
    }

    @Override
    public BaseResponse preTransferOut(Context context, STTicketCardInfo cardInfo, Bundle param) {
        return new BaseResponse(505);
    }

    @Override
    public BaseResponse queryCardInfo(Context context, STTicketCardInfo cardInfo, Bundle param) {
        // Starts from an empty card info of the same type and fills it only when the read
        // succeeded and the type is in TICKET_TYPE_SET; mDatas[1] is the record list that getInfo
        // adds.
        BaseResponse response = mSTTicketCardClient.getInfo(context, cardInfo.getTicketType().getSlotNumber());
        STTicketCardInfo cardInfoProcessed = new STTicketCardInfo(cardInfo.mCardType);
        if (isResponseValid(response) && isOfSTTicket(cardInfo.mCardType)) {
            cardInfoProcessed = new STTicketCardInfo((STTicketInfo) response.mDatas[0]);
            cardInfoProcessed.setTicketRecords(convertToTicketRecordInfoList((List<STTicketRecord>)response.mDatas[1]));
            cardInfoProcessed.mStatus = CardInfo.Status.ACTIVE;
            cardInfoProcessed.mIsReadSECorrectly = true;
            // A ticket status below STATUS_IN_VALIDATION_NOT_ENABLED changes the response code to
            // 2002, while the parsed card info is still returned.
            if (cardInfoProcessed.getTicketStatus().isLess(STTicketCardInfo.Status.STATUS_IN_VALIDATION_NOT_ENABLED)) {
                response.mResultCode = 2002;
            }
        }
        // A null response becomes code -2, and the result is wrapped with the processed card info.
        return new BaseResponse(response == null ? -2 : response.mResultCode, cardInfoProcessed);
    }

    @Override
    public BaseResponse queryPurchaseRecord(Context context, STTicketCardInfo cardInfo) {
        // On success, the caller's cardInfo is updated with the records and returned. Otherwise
        // the client's response is passed back unchanged.
        BaseResponse response = mSTTicketCardClient.getTicketRecords(
                context, cardInfo.getTicketType().getSlotNumber());
        if (isResponseValid(response)) {
            cardInfo.setTicketRecords(
                    convertToTicketRecordInfoList((List<STTicketRecord>) response.mDatas[0]));
            return new BaseResponse(response.mResultCode, cardInfo);
        }
        return response;
    }

    @Override
    public BaseResponse transferIn(Context context, STTicketCardInfo cardInfo, Bundle param) {
        return new BaseResponse(505);
    }

    @Override
    public BaseResponse transferOut(Context context, STTicketCardInfo cardInfo, Bundle param) {
        return new BaseResponse(505);
    }

    @Override
    public BaseResponse updateCardInfo(Context context, STTicketCardInfo cardInfo) {
        // Updates the caller's cardInfo in place. On success it merges the info and records and
        // marks the card ACTIVE.
        BaseResponse response = mSTTicketCardClient.getInfo(context, cardInfo.getTicketType().getSlotNumber());
        if (isResponseValid(response)) {
            cardInfo.updateInfo(new STTicketCardInfo((STTicketInfo) response.mDatas[0], cardInfo.mCardType));
            cardInfo.setTicketRecords(convertToTicketRecordInfoList((List<STTicketRecord>)response.mDatas[1]));
            cardInfo.mStatus = CardInfo.Status.ACTIVE;
        } else {
            cardInfo.mHasIssue = false;
            cardInfo.mCardBalance = 0;
            cardInfo.mCardNo = null;
            cardInfo.mEndDate = null;
            cardInfo.mStartDate = null;
        }
        // The SE-read flag depends only on whether an STTicketInfo came back, not on the result
        // code. getInfo includes the info even when the service reports a non-zero code.
        if (response != null &&
                response.mDatas != null &&
                response.mDatas.length > 0 &&
                response.mDatas[0] instanceof STTicketInfo) {
            cardInfo.mIsReadSECorrectly = true;
        }
        return response;
    }
}
