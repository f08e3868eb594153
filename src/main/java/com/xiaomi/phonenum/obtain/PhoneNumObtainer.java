/*
 * Base for obtainers that each fetch a phone number for a SIM subscription id through their own
 * obtainPhoneNum. The constructor copies the two method labels from a Config and takes the
 * PhoneUtil and HttpFactory from the ObtainHandler, which subclasses then use directly. Parsing of
 * response bodies is passed back to that same handler.
 */
package com.xiaomi.phonenum.obtain;

import com.xiaomi.phonenum.bean.PhoneNum;
import com.xiaomi.phonenum.http.HttpFactory;
import com.xiaomi.phonenum.utils.Logger;
import com.xiaomi.phonenum.utils.LoggerManager;
import com.xiaomi.phonenum.utils.PhoneUtil;

import java.io.IOException;

public abstract class PhoneNumObtainer implements Obtainer {
    private static Logger logger = LoggerManager.getLogger();

    public final String clientMethod;
    public final String serverMethod;
    public final PhoneUtil phoneUtil;
    public final HttpFactory httpFactory;

    private ObtainHandler obtainHandler;

    /**
     * Both arguments must be non-null, since fields are read from each of them here.
     */
    public PhoneNumObtainer(Config config, ObtainHandler obtainHandler) {
        super();
        this.clientMethod = config.clientMethod;
        this.serverMethod = config.serverMethod;
        this.phoneUtil = obtainHandler.phoneUtil;
        this.httpFactory = obtainHandler.httpFactory;
        this.obtainHandler = obtainHandler;
    }

    public PhoneNum parsePhoneNumberResult(int subId, String body) throws IOException {
        return obtainHandler.parsePhoneNumberResult(subId, body);
    }

    public PhoneNum parsePhoneNumberResult(int subId, String body, boolean needCheckSignature)
            throws IOException {
        return obtainHandler.parsePhoneNumberResult(subId, body, needCheckSignature);
    }

    /**
     * Each subclass Config fixes clientMethod to its own label and passes serverMethod through.
     */
    public static class Config {
        private final String clientMethod;
        private final String serverMethod;

        public Config(String clientMethod, String serverMethod) {
            super();
            this.clientMethod = clientMethod;
            this.serverMethod = serverMethod;
        }

    }
}
