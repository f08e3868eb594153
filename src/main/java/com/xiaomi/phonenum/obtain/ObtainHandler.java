/*
 * Resolves the phone number for a SIM slot by asking a server for a JSON strategy and carrying it
 * out. obtainPhoneNumber first checks the permission and SIM readiness, then fetches the strategy
 * string through ObtainStrategyFetcher. parsePhoneNumberResult then dispatches on the "result"
 * field: a direct number, an ordered list of methods, an SMS key wait, or a data request whose
 * response is parsed again. The public fields are read by the fetcher and by the obtainers, and
 * smsWaiter holds the receiver started for verified calls until cancel or completion stops it.
 */
package com.xiaomi.phonenum.obtain;

import android.content.Context;

import com.xiaomi.phonenum.bean.Error;
import com.xiaomi.phonenum.bean.PhoneNum;
import com.xiaomi.phonenum.db.PhoneNumDBHelper;
import com.xiaomi.phonenum.http.HttpClientConfig;
import com.xiaomi.phonenum.http.HttpFactory;
import com.xiaomi.phonenum.http.Request;
import com.xiaomi.phonenum.http.Response;
import com.xiaomi.phonenum.utils.CancellationSignal;
import com.xiaomi.phonenum.utils.Logger;
import com.xiaomi.phonenum.utils.LoggerManager;
import com.xiaomi.phonenum.utils.MapUtil;
import com.xiaomi.phonenum.utils.PhoneUtil;
import com.xiaomi.phonenum.utils.PrefUtils;

import java.io.IOException;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import org.json.JSONException;
import org.json.JSONObject;

public class ObtainHandler implements Obtainer {
    /**
     * One cached pool is shared by every handler and used only for the background inNetTimeMethod
     * request, so that request never blocks the caller.
     */
    private static ExecutorService executor = Executors.newCachedThreadPool();

    private Logger logger = LoggerManager.getLogger();

    private static final String TAG = "ObtainHandler";


    public Context context;
    public String appId;
    public HttpFactory httpFactory;
    public PhoneUtil phoneUtil;
    /**
     * Reassigned on each verified call. The cancel listener and the finally block both read this
     * field rather than a local copy.
     */
    public PhoneUtil.SmsWaiter smsWaiter;
    private ObtainerFactory obtainerFactory;

    public ObtainHandler(Context context, String appId, ObtainerFactory obtainerFactory, PhoneUtil phoneUtil, HttpFactory httpFactory) {
        this.context = context;
        this.obtainerFactory = obtainerFactory;
        this.appId = appId;
        this.phoneUtil = phoneUtil;
        this.httpFactory = httpFactory;
    }

    @Override
    public PhoneNum obtainPhoneNum(int slotId) throws IOException {
        // The plain interface call never starts an SMS receiver and cannot be cancelled.
        return this.obtainPhoneNumber(slotId, false, null);
    }

    public PhoneNum obtainPhoneNumber(final int slotId, boolean needVerify, CancellationSignal cancellationSignal) throws IOException {


        // Both precondition failures return an error PhoneNum instead of throwing, and they happen
        // before any network traffic.
        if (!phoneUtil.checkPermission("android.permission.READ_PHONE_STATE")) {
            return Error.NO_READ_PHONE_STATE_PERMISSION.result();
        }

        if (!phoneUtil.isSimStateReady(slotId)) {
            return Error.SIM_NOT_READY.result();
        }

        if (!needVerify) {
            String strategyString = new ObtainStrategyFetcher().fetch(slotId, false, this);
            return parsePhoneNumberResult(slotId, strategyString);
        } else {
            // The receiver is started before the strategy request is sent, so it is active during
            // the whole fetch and parse.
            smsWaiter = phoneUtil.startReciveSms();

            if (cancellationSignal != null)
                cancellationSignal.setOnCancelListener(new CancellationSignal.OnCancelListener() {
                    @Override
                    public void onCancel() {
                        phoneUtil.stopReciveSms(smsWaiter);
                    }
                });

            try {
                // This call uses the two-argument parse, which builds any directly returned number
                // with isVeried false.
                String strategyString = new ObtainStrategyFetcher().fetch(slotId, true, this);
                return parsePhoneNumberResult(slotId, strategyString);
            } finally {
                // On cancel the listener has already stopped the receiver, so it is only stopped
                // here when not cancelled. This runs on both normal return and exception.
                if ((cancellationSignal == null || !cancellationSignal.isCanceled())) {
                    phoneUtil.stopReciveSms(smsWaiter);
                }

            }
        }

    }

    /**
     * Defaults isVeried to false. Every recursive parse in this file goes through here.
     */
    public PhoneNum parsePhoneNumberResult(int slotId, String strategyString) throws IOException {
        return parsePhoneNumberResult(slotId, strategyString, false);
    }

    public Request parseRequestJson(JSONObject requestJson) throws JSONException {
        // The url is required, and a missing one throws JSONException to the caller.
        // followRedirects is true only for the integer 1; when it is missing, optInt gives 0, so
        // it is false. The headers and formBody objects are optional.
        String url = requestJson.getString("url");
        boolean followRedirect = requestJson.optInt("followRedirects") == 1;
        Map<String, String> headers = MapUtil.jsonToMap(requestJson.optJSONObject("headers"));
        Map<String, String> formBody = MapUtil.jsonToMap(requestJson.optJSONObject("formBody"));

        return new Request.Builder().url(url)
                .headers(headers)
                .formBody(formBody)
                .followRedirects(followRedirect).build();
    }

    /**
     * A non-zero code becomes an error PhoneNum carrying the code and desc. Any JSONException,
     * including the one thrown for an unknown result, is caught at the bottom and returned as
     * Error.JSON.
     */
    public PhoneNum parsePhoneNumberResult(final int slotId, String strategyString, boolean isVeried) throws IOException {
        try {
            JSONObject strategy = new JSONObject(strategyString);
            int code = strategy.getInt("code");
            if (code == 0) {
                String result = strategy.getString("result");
                if ("phoneNumber".equals(result)) {
                    JSONObject phoneNumberObj = strategy.getJSONObject("phoneNumber");
                    // number, numberHash, token and iccid are all required, so any missing one
                    // ends in Error.JSON. copywriter and operatorLink default to null.
                    String phoneNumber = phoneNumberObj.getString("number");
                    String phoneNumberHash = phoneNumberObj.getString("numberHash");
                    String token = phoneNumberObj.getString("token");
                    String iccid = phoneNumberObj.getString("iccid");
                    String copywriter = strategy.optString("copywriter", null);
                    String operatorLink = strategy.optString("operatorLink", null);
                    return new PhoneNum.Builder().number(phoneNumber).numberHash(phoneNumberHash).iccid(iccid).token(token)
                            .copywriter(copywriter).operatorLink(operatorLink)
                            .isVerified(isVeried).build();
                } else if ("obtainStrategy".equals(result)) {
                    ObtainStrategy obtainStrategy = new ObtainStrategy(strategy, this);


                    //保存配置
                    PrefUtils.saveLong(context, "verifyExpireTime", obtainStrategy.verifyExpireTime);
                    // The timeouts go into HttpClientConfig's static defaults, so they affect HTTP
                    // clients created afterwards, not just this strategy. They are stored before
                    // any method runs.
                    HttpClientConfig.setDefaultConnectTimeoutMs(obtainStrategy.connectTimeoutMs);
                    HttpClientConfig.setDefaultWaitCellularTimeoutMs(obtainStrategy.waitCellularTimeoutMs);

                    //后台执行 inNetTimeMethod 请求
                    JSONObject cellularTimeMethod = obtainStrategy.inNetTimeMethod;
                    if (cellularTimeMethod != null) {
                        // These keys are parsed on the calling thread before submission. A
                        // malformed inNetTimeMethod therefore returns Error.JSON before any
                        // strategy method is tried.
                        final String cellularTimeFollowup = cellularTimeMethod.getString("followup");
                        JSONObject cellularTimeRequst = cellularTimeMethod.getJSONObject("request");
                        final Request requestCellularTimeRequst = parseRequestJson(cellularTimeRequst);

                        executor.execute(new Runnable() {
                            @Override
                            public void run() {
                                try {
                                    logger.i(TAG, "start inNetTimeMethod");
                                    // The result of this nested parse is discarded. IOException is
                                    // only logged, and JSON problems inside it come back as
                                    // Error.JSON without reaching the caller.
                                    Response response = new DataProxy(httpFactory).excute(slotId, requestCellularTimeRequst, cellularTimeFollowup);
                                    logger.d(TAG, "inNetTimeMethod response" + response);
                                    //parse cellular result
                                    parsePhoneNumberResult(slotId, response.body);
                                } catch (IOException e) {
                                    logger.e(TAG, "inNetTimeMethod IOEx", e);
                                }
                            }
                        });
                    }

                    // The methods listed in the strategy are tried in order by the private
                    // overload below.
                    return obtainPhoneNumber(slotId, obtainStrategy);
                } else if ("sendUniKey".equals(result)) {
                    // msg, waitTime and followup are all required for the SMS key wait.
                    String sendUniKey = strategy.getString("msg");
                    long timeout = strategy.getLong("waitTime");
                    String followUpUrl = strategy.getString("followup");
                    SmsReceiveObtainer.Config config = new SmsReceiveObtainer.Config(sendUniKey, timeout, followUpUrl);
                    return new SmsReceiveObtainer(config, this).obtainPhoneNum(slotId);

                } else if ("data".equals(result)) {
                    // The data response body is parsed again. A reply may therefore chain into
                    // another strategy, another data request or a number.
                    JSONObject dataRequestObj = strategy.getJSONObject("dataRequest");
                    String followUp = dataRequestObj.getString("followup");
                    JSONObject requestObj = dataRequestObj.getJSONObject("request");
                    Request request = parseRequestJson(requestObj);
                    DataProxy dataProxy = new DataProxy(httpFactory);
                    Response response = dataProxy.excute(slotId, request, followUp);
                    return parsePhoneNumberResult(slotId, response.body);
                } else {
                    // This is caught immediately by the catch below and logged with the whole
                    // strategy object.
                    throw new JSONException("result not support" + strategy);
                }
            } else {
                String desc = strategy.optString("desc");
                // optString gives an empty string when desc is absent.
                return new PhoneNum.Builder().errorCode(code).errorMsg(desc).build();
            }
        } catch (JSONException e) {
            logger.e(TAG, "parsePhoneNumberResult error:" + strategyString, e);

            return Error.JSON.result();
        }

    }


    /**
     * Waits for network service and then tries each obtainer in order. The first result whose
     * errorCode equals Error.NONE.code is stored in the database and returned; otherwise failures
     * are collected into a log string.
     */
    private PhoneNum obtainPhoneNumber(int slotId, ObtainStrategy strategy) {
        try {
            // The wait is bounded by waitServiceTime, which defaults to 5000 in ObtainStrategy
            // when the key is absent.
            if (!phoneUtil.waitForService(slotId, strategy.waitServiceTime)) {
                return Error.NOT_IN_SERVICE.result("timeout-" + strategy.waitServiceTime);
            }
        } catch (InterruptedException e) {
            return Error.INTERRUPTED.result("waitForService");
        }

        // i counts every entry, including null ones, so the logged strategy number matches the
        // entry's 1-based position in the methods array.
        int i = 0;
        String log = "";
        for (PhoneNumObtainer obtainer : strategy.iterator(obtainerFactory)) {
            i++;
            // A null obtainer comes from an unknown clientMethod or a malformed entry, and it is
            // skipped.
            if (obtainer == null) {
                logger.i(TAG, "obtain method is not implement, next");
                continue;
            }

            logger.i(TAG, "slotId_" + slotId + "_strategy_" + i + " : " + obtainer.clientMethod + "/" + obtainer.serverMethod);

            PhoneNum phoneNum = null;
            try {
                phoneNum = obtainer.obtainPhoneNum(slotId);
            } catch (IOException e) {
                logger.e(TAG, "obtainer obtain with IOException, continue", e);
                // An IOException from one method only moves the loop on to the next method.
                continue;
            }

            if (phoneNum != null && phoneNum.errorCode == Error.NONE.code) {
                PhoneNumDBHelper.getInstance(context).updatePhoneNum(phoneNum);
                return phoneNum;
            } else {
                // Each failure is appended as code_msg followed by a comma. For example, codes 3
                // and 5 with messages a and b give "3_a,5_b,". A null result adds nothing.
                if (phoneNum != null)
                    log += phoneNum.errorCode + "_" + phoneNum.errorMsg + ",";
            }

            logger.d(TAG, "slotId_" + slotId + "_strategy_" + i + ":" + phoneNum);
        }

        // Reached when no method succeeds; this includes an empty methods array, which gives an
        // empty log.
        return Error.FAILED_ALL.result(log);
    }



}
