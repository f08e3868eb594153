/*
 * Obtains a phone number from an SMS received on the device. It waits for a message carrying a
 * unikey for the configured smsId, then sends that unikey as a query to a follow-up URL and parses
 * the reply with signature checking. The SmsWaiter comes from the ObtainHandler and is only read
 * here. A missing unikey gives an error result, while a failed verify request throws IOException.
 */
package com.xiaomi.phonenum.obtain;

import com.xiaomi.phonenum.bean.Error;
import com.xiaomi.phonenum.bean.PhoneNum;
import com.xiaomi.phonenum.http.Request;
import com.xiaomi.phonenum.http.Response;
import com.xiaomi.phonenum.utils.Logger;
import com.xiaomi.phonenum.utils.LoggerManager;
import com.xiaomi.phonenum.utils.PhoneUtil;

import java.io.IOException;
import java.util.concurrent.TimeoutException;

public class SmsReceiveObtainer extends PhoneNumObtainer {
    private static final String TAG = "SmsReceiveObtainer";
    /**
     * Up to three received messages are examined before giving up.
     */
    private static final int WAIT_SMS_COUNT = 3;
    private Logger logger = LoggerManager.getLogger();
    private final Config config;

    private PhoneUtil.SmsWaiter smsWaiter;

    public SmsReceiveObtainer(Config config, ObtainHandler obtainHandler) {
        super(config, obtainHandler);
        this.config = config;
        this.smsWaiter = obtainHandler.smsWaiter;
    }

    /**
     * 等待短信,获取unikey,如果短信中包含smsId,则返回对应smsId的unikey
     *
     * @param smsWaiter
     * @param smsId
     * @param waitCount 最多等待count次
     * @param timeout   超时则抛出TimeoutException
     * @return
     */
    private String waitUnikey(PhoneUtil.SmsWaiter smsWaiter, String smsId, int waitCount,
                              long timeout) throws InterruptedException, TimeoutException {
        // The timeout is a total budget shared by all waits, not a per-message limit.
        long start = System.currentTimeMillis();
        for (int i = 0; i < waitCount; i++) {
            // This is the remaining budget: with timeout 30000 and 12000 ms already spent, 18000
            // is passed to waitSms, and a negative value ends the wait with TimeoutException.
            long time = timeout - (System.currentTimeMillis() - start);
            if (time < 0) {
                throw new TimeoutException();
            }
            String sms = smsWaiter.waitSms(time);
            logger.d(TAG, "sms:" + sms);
            // With "ACT" at index 0 the message must be at least 48 characters long; the unikey is
            // then characters 4 to 35 and the smsId is characters 37 to 47.
            if (sms.contains("ACT") && sms.length() >= sms.indexOf("ACT") + 3 + 1 + 32 + 1 + 11) {
                // after "ACT" and one separator: 32-char unikey, one separator, 11-char smsId
                int start2 = sms.indexOf("ACT") + 3 + 1;
                int end2 = start2 + 32 + 1;
                String smsIdChild = sms.substring(end2, end2 + 11);
                String unikeyChild = sms.substring(start2, start2 + 32);
                // Messages that are too short or carry a different smsId are skipped, but they
                // still count toward the three.
                if (smsIdChild.equals(smsId)) {
                    return unikeyChild;
                }
            }

        }
        return null;
    }


    @Override
    public PhoneNum obtainPhoneNum(int subId) throws IOException {
        String unikey = null;
        try {
            unikey = waitUnikey(smsWaiter, config.smsId, WAIT_SMS_COUNT, config.waitTime);
        } catch (TimeoutException e) {
            logger.e(TAG, "waitUnikey Timeout:" + config.waitTime, e);
        } catch (InterruptedException e) {
            logger.e(TAG, "waitUnikey Interrupted:", e);
        }

        // A timeout or interruption is only logged, so it ends up here with the same error result
        // as finding no matching message.
        if (unikey == null) {
            return Error.RECIVE_UNIKEY_FAILED.result();
        }
        Request request = new Request.Builder().url(config.followUpUrl).appendQuery("unikey=" + unikey).build();
        Response response = httpFactory.createHttpClient().excute(request);
        logger.d(TAG, "verify response：" + response);
        if (response != null && response.code == 200) {
            String body = response.body;
            if (body != null) {
                return parsePhoneNumberResult(subId, body, true);
            }
        }
        throw new IOException("SmsReceiveObtainerverify response:" + response);
    }

    public static class Config extends PhoneNumObtainer.Config {
        private final String smsId;
        private final String followUpUrl;
        private final long waitTime;

        public Config(String smsId, long waitTime, String followUpUrl) {
            super("smsReceive", null);
            this.smsId = smsId;
            this.waitTime = waitTime;
            this.followUpUrl = followUpUrl;
        }

    }
}
