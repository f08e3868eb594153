/*
 * Wraps a remote CardAppManager service for the tour ticket card app: buying a ticket, registering
 * the device for the business, and reading slot info, ticket records and the slot count. Each
 * public method checks its arguments, then builds an FmshAppTask whose doInBackground gets the
 * service, switches it to OMA mode for CARD_APP_TYPE_SH_TOUR, and makes the service calls;
 * executeTask runs the task and returns its BaseResponse. Every method except applyBusiness holds
 * one static semaphore permit around executeTask, so those calls run one at a time across all
 * instances. When the service is null or throws RemoteException, the fallback is the code-3
 * "service unavailable" response.
 */
package com.miui.tsmclient.model.fmsh.shentong.tickets;

import android.content.Context;
import android.os.RemoteException;
import android.text.TextUtils;

import cn.com.fmsh.nfcos.client.service.xm.CardAppManager;
import cn.com.fmsh.nfcos.client.service.xm.STTicketInfo;
import cn.com.fmsh.nfcos.client.service.xm.STTicketRecord;
import cn.com.fmsh.nfcos.client.service.xm.TicketOperateResult;
import cn.com.fmsh.tsm.business.enums.EnumCardAppType;

import com.miui.tsmclient.entity.ActionToken;
import com.miui.tsmclient.entity.CardInfo;
import com.miui.tsmclient.entity.CardInfoFactory;
import com.miui.tsmclient.model.BaseResponse;
import com.miui.tsmclient.model.fmsh.FmshAppTask;
import com.miui.tsmclient.model.fmsh.FmshCardClient;
import com.miui.tsmclient.net.AuthApiException;
import com.miui.tsmclient.net.TSMAuthContants;
import com.miui.tsmclient.pay.OrderInfo;
import com.miui.tsmclient.util.LogUtils;
import com.miui.tsmclient.util.ResUtils;
import com.dalmedor.smartcard.Coder;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Semaphore;

import org.json.JSONObject;

public class STTicketCardClient extends FmshCardClient {

    /**
     * One permit shared by every instance, so only one locked call runs at a time in the whole
     * process. A Semaphore does not track which thread holds a permit, so calling a locked method
     * from inside another locked call's task would block forever.
     */
    private static final Semaphore sSemaphore = new Semaphore(1);

    public STTicketCardClient () {
        // Sets the inherited business type to the daily ticket type when the client is built,
        // before any task runs.
        mBussinessType = TSMAuthContants.BusinessType.st_daily.toString();
    }

    /**
     * Asks the auth manager for an order for this card type and returns the token of its first
     * issue-type ActionToken. It returns null if the auth call throws AuthApiException, if the
     * response is null, or if no issue token is present; issueTicket treats a null or empty result
     * as failure.
     */
    private String acquireToken(Context context, String cardType) {
        String tsmToken = null;
        OrderInfo orderInfo = null;
        try {
            // A CardInfo is built only from the card type; the null second argument means no extra
            // data goes with it.
            CardInfo cardInfo = CardInfoFactory.makeCardInfo(cardType, null);
            JSONObject response = mTSMAuthManager.acquireToken(context, cardInfo);
            if (response != null) {
                orderInfo = new OrderInfo();
                orderInfo.parse(response);
            }
        } catch (AuthApiException e) {
            LogUtils.e("acquireToken failed. errorCode: " + e.mErrorCode + ", msg: " + e.mErrorMsg, e);
            //ignore
        }
        if (orderInfo != null && orderInfo.mActionTokens != null) {
            for (ActionToken token : orderInfo.mActionTokens) {
                if (token.mType == ActionToken.TokenType.issue) {
                    tsmToken = token.mToken;
                    break;
                }
            }
        }
        return tsmToken;
    }

    /**
     * Shared failure result: code 3 with the localized "service_unavailable" text, or an empty
     * message when context is null so that no resource lookup is tried.
     */
    private BaseResponse getServiceUnavailableResponse(Context context) {
        return new BaseResponse(
                3,
                context == null ? "" : ResUtils.getString(context, "service_unavailable"),
                new Object[0]);
    }

    /**
     * acquireUninterruptibly ignores thread interrupts, so the caller always waits until a permit
     * is free and never gives up.
     */
    private void lock() {
        LogUtils.d("Thread id: " + Thread.currentThread().getId() + " is acquiring a permit");
        sSemaphore.acquireUninterruptibly();
        LogUtils.d("Acquire success!");
    }

    private void unLock() {
        LogUtils.d("Thread id: " + Thread.currentThread().getId() + " is releasing a permit");
        sSemaphore.release();
    }

    /**
     * Registers the device with the card app, using the fixed CP number and the given seid and
     * device model. Unlike the other public methods it does not take the semaphore. Invalid
     * arguments return code 1 at once.
     */
    public BaseResponse applyBusiness(final Context context, final byte[] seid, final String deviceModel) {
        if (context == null || TextUtils.isEmpty(deviceModel)) {
            LogUtils.e("applyBusiness called, but the param is invalid!");
            return new BaseResponse(1);
        }
        return executeTask(new FmshAppTask(context) {
            @Override
            public BaseResponse doInBackground() {
                LogUtils.d("applyBusiness() called!");
                CardAppManager service = getService();
                if (service != null) {
                    try {
                        int businessType = EnumCardAppType.CARD_APP_TYPE_SH_TOUR.getId();
                        // The mode switch must come before login; each task here switches the
                        // service for the tour card type before making any other call on it.
                        service.switchMode2OMA(1, businessType);
                        // A failed login falls through to the service-unavailable response, so the
                        // caller cannot tell it apart from a missing service.
                        if (login(service, context, businessType)){
                            int resultCode = service.applyBusiness(STTicketConstants.SHENTONG_CP_NO, seid, deviceModel);
                            return new BaseResponse(resultCode);
                        }
                    } catch (RemoteException e) {
                        LogUtils.e("exception occurred when applyBusiness() running", e);
                    }
                }
                return getServiceUnavailableResponse(context);
            }
        });
    }

    /**
     * Reads one slot's ticket info and records. On a completed call, mDatas is [STTicketInfo,
     * List<STTicketRecord>], which is the layout STTicketCardOperation reads. A negative slot or
     * null context returns code 1.
     */
    public BaseResponse getInfo(final Context context, final int slotNumber) {
        if (context == null || slotNumber < 0) {
            LogUtils.e("getInfo called, but the param is invalid! context == null:" + (context == null) + ",slotNumber:" + slotNumber);
            return new BaseResponse(1);
        }
        // The info object is created outside the task and passed to getTicketInfoBySlot, which
        // fills it in place.
        final STTicketInfo info = new STTicketInfo();
        FmshAppTask task = new FmshAppTask(context) {
            @Override
            public BaseResponse doInBackground() {
                LogUtils.d("getInfo slotNumber:" + slotNumber + " called!");
                CardAppManager service = getService();
                if (service != null) {
                    try {
                        service.switchMode2OMA(1, EnumCardAppType.CARD_APP_TYPE_SH_TOUR.getId());
                        int resultCode = service.getTicketInfoBySlot(slotNumber, info);
                        LogUtils.d("getTicketInfoBySlot() resultCode:" + resultCode);
                        List<STTicketRecord> records = new ArrayList<STTicketRecord>();
                        // Records are fetched only when the info read returned 0. The records
                        // call's own result code is only logged, so a failed records read still
                        // yields an empty list under the info read's code.
                        if (resultCode == 0) {
                            int result = service.getTicketRecordsBySlot(slotNumber, records);
                            LogUtils.d("getTicketRecordsBySlot() resultCode:" + result);
                        }
                        return new BaseResponse(resultCode, info, records);
                    } catch (RemoteException e) {
                        LogUtils.e("exception occurred when getInfo() running", e);
                    }
                }
                return getServiceUnavailableResponse(context);
            }
        };
        // The permit is taken on the calling thread around the whole task run, and the finally
        // block releases it even if executeTask throws.
        lock();
        try {
            return executeTask(task);
        } finally {
            unLock();
        }
    }

    /**
     * Returns code 0 with the slot count as mDatas[0] (an Integer) whenever the service call
     * completes, whatever count it reports.
     */
    public BaseResponse getMaxSlotNumber(final Context context) {
        if (context == null) {
            LogUtils.d("getMaxSlotNumber called! but the param is invalid! context is null");
            return new BaseResponse(1);
        }
        FmshAppTask task = new FmshAppTask(context) {
            @Override
            public BaseResponse doInBackground() {
                LogUtils.d("getMaxSlotNumber() called!");
                CardAppManager service = getService();
                if (service != null) {
                    try {
                        service.switchMode2OMA(1, EnumCardAppType.CARD_APP_TYPE_SH_TOUR.getId());
                        int maxSlotNumber = service.getMaxSlotNumber();
                        LogUtils.d("getMaxSlotNumber:" + maxSlotNumber);
                        return new BaseResponse(0, maxSlotNumber);
                    } catch (RemoteException e) {
                        LogUtils.e("exception occurred when getMaxSlotNumber() running", e);
                    }
                }
                return getServiceUnavailableResponse(context);
            }
        };
        lock();
        try {
            return executeTask(task);
        } finally {
            unLock();
        }
    }

    /**
     * Returns the slot's records as mDatas[0] together with the service's own result code. The
     * list is empty if the service adds nothing.
     */
    public BaseResponse getTicketRecords(final Context context, final int slotNumber) {
        if (context == null || slotNumber < 0) {
            LogUtils.e("getTicketRecords called, but the param is invalid! context == null:" + (context == null) + ",slotNumber:" + slotNumber);
            return new BaseResponse(1);
        }
        FmshAppTask task = new FmshAppTask(context) {
            @Override
            public BaseResponse doInBackground() {
                LogUtils.d("getTicketRecords slotNumber:" + slotNumber + " called!");
                CardAppManager service = getService();
                if (service != null) {
                    try {
                        service.switchMode2OMA(1, EnumCardAppType.CARD_APP_TYPE_SH_TOUR.getId());
                        ArrayList<STTicketRecord> ticketRecords = new ArrayList<STTicketRecord>();
                        int resultCode = service.getTicketRecordsBySlot(slotNumber, ticketRecords);
                        return new BaseResponse(resultCode, ticketRecords);
                    } catch (RemoteException e) {
                        LogUtils.e("exception occurred when getTicketRecords() running", e);
                    }
                }
                return getServiceUnavailableResponse(context);
            }
        };
        lock();
        try {
            return executeTask(task);
        } finally {
            unLock();
        }
    }

    /**
     * Buys and writes a ticket after checking the last operation on the card, so that an
     * interrupted purchase is resumed rather than paid for twice. The result is writeTicket's code
     * on success; otherwise it is the unavailable response, or code 11 if interrupted.
     */
    public BaseResponse issueTicket(final Context context, final String cardName, final byte[] seid, final String deviceModel) {
        if (context == null || TextUtils.isEmpty(cardName) || TextUtils.isEmpty(deviceModel)) {
            LogUtils.e("issueTicket called, but the param is invalid!");
            return new BaseResponse(1);
        }
        FmshAppTask task = new FmshAppTask(context) {
            @Override
            public BaseResponse doInBackground() {
                LogUtils.d("issueTicket cardName:" + cardName + " called!");
                CardAppManager service = getService();
                if (service == null) return getServiceUnavailableResponse(context);
                try {
                    String tsmToken = null;
                    int businessType = EnumCardAppType.CARD_APP_TYPE_SH_TOUR.getId();
                    service.switchMode2OMA(1, businessType);
                    if (!login(service, context, businessType)) return getServiceUnavailableResponse(context);
                    TicketOperateResult result = new TicketOperateResult();
                    // queryLastOperate fills result with the state of the last operation for this
                    // device and seid, and a ticket stub when there is one.
                    int resultCode = service.queryLastOperate(deviceModel, seid, result);
                    LogUtils.d("queryLastOperate() resultCode:" + resultCode + ", operateResult:" + result.operateResult);
                    // Code 1101 is treated the same as 0, so the switch on result.operateResult
                    // still runs.
                    if (resultCode == 1101) resultCode = 0; //ignore error code 1101
                    if (resultCode != 0) {
                        return getServiceUnavailableResponse(context);
                    } else {
                        switch (result.operateResult) {
                            // States 1, 2 and 4: a ticket was applied for or paid but not yet
                            // written to the card, so the stub already in result is written again
                            // without buying.
                            case STTicketConstants.TICKET_OPERATE_RESULT_APPLY_SUCCESS:
                            case STTicketConstants.TICKET_OPERATE_RESULT_PAY_COMPLETE:
                            case STTicketConstants.TICKET_OPERATE_RESULT_WRITE_FAILED: {// write
                                int writeResultCode = service.writeTicket(result.ticketStub);
                                return new BaseResponse(writeResultCode);
                            }
                            // States 0, 3 and 13: nothing is pending, so a new purchase starts.
                            // This needs an issue token from the auth server, which is decoded
                            // from a hex string into bytes.
                            case STTicketConstants.TICKET_OPERATE_RESULT_NO_RECORDS:
                            case STTicketConstants.TICKET_OPERATE_RESULT_WRITE_SUCCESS:
                            case STTicketConstants.TICKET_OPERATE_RESULT_REFUND_SUCCESS: { // buy
                                tsmToken = acquireToken(context, cardName);
                                if (!TextUtils.isEmpty(tsmToken)) {
                                    // buyTicket receives the same result object; the ticketStub
                                    // that is written next is read from it after the purchase.
                                    int buyResultCode = service.buyTicket(Coder.hexStringToBytes(tsmToken), result);
                                    if (buyResultCode == 0) {
                                        int writeResultCode = service.writeTicket(result.ticketStub);
                                        return new BaseResponse(writeResultCode);
                                    } else {
                                        LogUtils.d("buyTicket() resultCode:" + buyResultCode + ", operateResult:" + result.operateResult);
                                        return getServiceUnavailableResponse(context);
                                    }
                                } else {
                                    LogUtils.d("acquireToken cardName:" + cardName + " failed");
                                    return getServiceUnavailableResponse(context);
                                }
                            }
                            // Any other operation state is not handled and reports the service as
                            // unavailable.
                            default: {
                                return getServiceUnavailableResponse(context);
                            }
                        }
                    }
                } catch (RemoteException e) {
                    LogUtils.e("exception occurred when issueTicket() running", e);
                } catch (InterruptedException e) {
                    LogUtils.e("issueTicket() is interrupted", e);
                    return new BaseResponse(11);
                }
                return getServiceUnavailableResponse(context);
            }
        };
        lock();
        try {
            return executeTask(task);
        } finally {
            unLock();
        }
    }
}
