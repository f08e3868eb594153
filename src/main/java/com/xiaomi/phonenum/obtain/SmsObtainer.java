/*
 * Obtains a phone number by sending a configured SMS from the given subscription and then polling
 * a follow-up URL until the server returns a successful result. The checks run in a fixed order:
 * SEND_SMS permission, then roaming, then the send itself. Each of these failures returns an error
 * result instead of throwing. Only a failed follow-up HTTP request throws, and it ends the polling
 * at once.
 */
package com.xiaomi.phonenum.obtain;

import android.Manifest;

import com.xiaomi.phonenum.bean.Error;
import com.xiaomi.phonenum.bean.PhoneNum;
import com.xiaomi.phonenum.http.Request;
import com.xiaomi.phonenum.http.Response;
import com.xiaomi.phonenum.utils.Logger;
import com.xiaomi.phonenum.utils.LoggerManager;

import java.io.IOException;
import java.util.concurrent.TimeoutException;

public class SmsObtainer extends PhoneNumObtainer {
    private static final String TAG = "SmsObtainer";
    private Logger logger = LoggerManager.getLogger();
    private final Config config;

    public SmsObtainer(Config config, ObtainHandler obtainHandler) {
        super(config, obtainHandler);
        this.config = config;
    }

    private String followUpRequest() throws IOException {
        Request request = new Request.Builder().url(config.followUpUrl).build();
        Response response = httpFactory.createHttpClient().excute(request);
        if (response != null && response.code == 200) {
            String body = response.body;
            if (body != null) {
                return body;
            }
        }
        throw new IOException("SmsObtainerfollowUp response:" + response);
    }


    /**
     * Blocks for up to waitTime while the SMS is sent; a timeout or interruption is logged and
     * reported as false, so the caller treats it as a send failure.
     */
    private boolean trySendSms(int subId, String text) {
        try {
            return phoneUtil.sendSmsAndWait(subId, config.number, text, config.waitTime);
        } catch (TimeoutException e) {
            logger.e(TAG, "sendSmsAndWait Timeout:" + config.waitTime, e);
        } catch (InterruptedException e) {
            logger.e(TAG, "sendSmsAndWait Interrupted", e);
        }
        return false;
    }

    @Override
    public PhoneNum obtainPhoneNum(int subId)
            throws IOException {

        if (!phoneUtil.checkPermission(Manifest.permission.SEND_SMS)) {
            return Error.NO_SEND_SMS_PERMISSION.result();
        }

        if (phoneUtil.isNetworkRoaming(subId)) {
            return Error.NETWORK_ROAMING.result();
        }
        if (!trySendSms(subId, config.text)) {
            return Error.SEND_SMS_FAILED.result();
        }

        // The sleep comes before each request. With interval 2000 and times 3, the first poll
        // happens about 2 s after the send and at most three polls are made. If times is zero or
        // less, no poll runs and SMS_OBTAIN_FAILED is returned.
        for (int i = 0; i < config.times; i++) {
            try {
                Thread.sleep(config.interval);
            } catch (InterruptedException e) {
                return Error.INTERRUPTED.result();
            }
            String body = followUpRequest();
            PhoneNum ret = parsePhoneNumberResult(subId, body, true);
            // A non-zero errorCode is not final; the loop keeps polling until times is used up.
            if (ret.errorCode == 0) {
                return ret;
            }
        }
        return Error.SMS_OBTAIN_FAILED.result();
    }

    public static class Config extends PhoneNumObtainer.Config {
        private final String number;
        private final String text;
        private final String followUpUrl;
        private final long interval;
        private final int times;
        private final long waitTime;

        public Config(String serverMethod, long interval, int times, long waitTime, String number,
                      String text,
                      String followUpUrl) {
            super("sms", serverMethod);
            this.number = number;
            this.text = text;
            this.interval = interval;
            this.times = times;
            this.waitTime = waitTime;
            this.followUpUrl = followUpUrl;
        }

    }
}
