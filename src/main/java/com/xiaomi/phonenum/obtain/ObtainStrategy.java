/*
 * Holds one "obtainStrategy" reply from the server: timing settings, an optional inNetTimeMethod
 * object and the ordered methods array. iterator walks that array lazily and turns each entry into
 * a data, server or SMS obtainer through the supplied ObtainerFactory. The private config builders
 * read each kind's keys, and data requests are built with ObtainHandler.parseRequestJson.
 */
package com.xiaomi.phonenum.obtain;

import com.xiaomi.phonenum.http.Request;
import com.xiaomi.phonenum.utils.Logger;
import com.xiaomi.phonenum.utils.LoggerManager;

import java.util.Iterator;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ObtainStrategy {
    private Logger logger = LoggerManager.getLogger();
    public long verifyExpireTime;
    public final long waitServiceTime;
    public long connectTimeoutMs;
    public long waitCellularTimeoutMs;
    private ObtainHandler obtainHandler;
    public final JSONObject inNetTimeMethod;

    private JSONArray methods;

    public ObtainStrategy(JSONObject strategy, ObtainHandler obtainHandler) throws JSONException {
        this.obtainHandler = obtainHandler;
        // methods is required. Without it the constructor throws, and parsePhoneNumberResult turns
        // that into Error.JSON.
        methods = strategy.getJSONArray("methods");
        inNetTimeMethod = strategy.optJSONObject("inNetTimeMethod");
        // Each default applies only when its key is missing. verifyExpireTime defaults to
        // 24*60*60*1000 = 86,400,000; the others default to 5000 for the service wait, 5000 for
        // the cellular wait and 10000 for the connect timeout.
        waitServiceTime = strategy.optLong("waitService", 5000);
        verifyExpireTime = strategy.optLong("verifyExpireTime", 24 * 60 * 60 * 1000);
        waitCellularTimeoutMs = strategy.optLong("waitCellular", 5000);
        connectTimeoutMs = strategy.optLong("connectTimeout", 10000);
    }

    /**
     * serverMethod, followup and request are required, and the request object is converted into a
     * Request here, while the entry is being iterated.
     */
    private DataObtainer.Config getDataConfig(JSONObject methodObj) throws JSONException {
        String serverMethod = methodObj.getString("serverMethod");
        String followup = methodObj.getString("followup");
        JSONObject request = methodObj.getJSONObject("request");
        Request requestBuilder = obtainHandler.parseRequestJson(request);


        return new DataObtainer.Config(serverMethod, requestBuilder, followup);
    }

    private ServerObtainer.Config getServerConfig(JSONObject methodObj) throws JSONException {
        String serverMethod = methodObj.getString("serverMethod");
        String followup = methodObj.getString("followup");

        return new ServerObtainer.Config(serverMethod, followup);

    }

    /**
     * All seven keys are required. They are passed to SmsObtainer.Config in a different order from
     * the one they are read in: interval, times and waitTime come before number and text.
     */
    private SmsObtainer.Config getSmsConfig(JSONObject methodObj) throws JSONException {
        String serverMethod = methodObj.getString("serverMethod");
        String phoneNumber = methodObj.getString("number");
        String smsText = methodObj.getString("text");
        long sendSmsInterval = methodObj.getLong("interval");
        int maxSendTimes = methodObj.getInt("times");
        long waitResultTime = methodObj.getLong("waitTime");
        String followup = methodObj.getString("followup");
        return new SmsObtainer.Config(serverMethod, sendSmsInterval, maxSendTimes, waitResultTime, phoneNumber, smsText, followup);
    }

    /**
     * Implementing both Iterator and Iterable lets ObtainHandler's for-each loop use the returned
     * object directly. Because the constructor is private, only subclasses inside ObtainStrategy
     * exist.
     */
    public abstract class ObtainerIterator implements Iterator<PhoneNumObtainer>, Iterable<PhoneNumObtainer> {
        private ObtainerIterator() {
        }

        @Override
        public abstract boolean hasNext();

        @Override
        public abstract PhoneNumObtainer next();

        @Override
        public abstract void remove();

        @Override
        public Iterator<PhoneNumObtainer> iterator() {
            return this;
        }
    }


    public Iterable<PhoneNumObtainer> iterator(final ObtainerFactory factory) {
        return new ObtainerIterator() {
            // index is the next array position to read, and hasNext and next share it.
            private volatile int index = 0;

            @Override
            public boolean hasNext() {
                try {
                    // getJSONObject throws when index is past the end or the entry is not an
                    // object, and both cases give false. A non-object entry in the middle
                    // therefore ends the iteration there.
                    JSONObject method = methods.getJSONObject(index);
                    return method != null;
                } catch (JSONException e) {

                }
                return false;
            }

            @Override
            public PhoneNumObtainer next() {
                try {
                    // A missing key or an unknown clientMethod returns null, which the caller
                    // skips.
                    JSONObject methodObj = methods.getJSONObject(index);
                    String clientMethod = methodObj.getString("clientMethod");
                    if ("sms".equals(clientMethod)) {
                        return factory.createSmsObtainer(getSmsConfig(methodObj), obtainHandler);
                    } else if ("data".equals(clientMethod)) {
                        return factory.createDataObtainer(getDataConfig(methodObj), obtainHandler);
                    } else if ("server".equals(clientMethod)) {
                        return factory.createServerObtainer(getServerConfig(methodObj), obtainHandler);
                    }
                } catch (JSONException e) {

                } finally {
                    // index advances even on exception or a null return, so a bad entry never
                    // repeats.
                    index++;
                }
                return null;
            }

            @Override
            public void remove() {
                // Ignore.
            }
        };
    }
}
