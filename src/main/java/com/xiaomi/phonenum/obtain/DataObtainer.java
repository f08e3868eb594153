package com.xiaomi.phonenum.obtain;

import com.xiaomi.phonenum.bean.PhoneNum;
import com.xiaomi.phonenum.http.Request;
import com.xiaomi.phonenum.http.Response;
import com.xiaomi.phonenum.utils.Logger;
import com.xiaomi.phonenum.utils.LoggerManager;

import java.io.IOException;

/**
 * Runs a "data" strategy method: it sends the configured request through a DataProxy and parses
 * the response body like a server strategy reply.
 */
public class DataObtainer extends PhoneNumObtainer {
    private static final String TAG = "DataObtainer";
    private Logger logger = LoggerManager.getLogger();
    private DataObtainer.Config config;

    public DataObtainer(Config config, ObtainHandler obtainHandler) {
        super(config, obtainHandler);
        this.config = config;
    }

    @Override
    public PhoneNum obtainPhoneNum(int slotId) throws IOException {
        DataProxy dataProxy = new DataProxy(httpFactory);
        // A new DataProxy is built on the inherited httpFactory for each call, and it receives the
        // slot, the prebuilt request and the follow-up URL.
        Response response = dataProxy.excute(slotId, config.request, config.followUpUrl);

        // Parsing goes through the inherited parsePhoneNumberResult, so the body may itself carry
        // a number, an error code or a further strategy.
        return parsePhoneNumberResult(slotId, response.body);
    }




    public static class Config extends PhoneNumObtainer.Config {
        private final Request request;
        private final String followUpUrl;

        public Config(String serverMethod, Request request, String followUpUrl) {
            // The client method is fixed to "data", the same key under which ObtainStrategy builds
            // this config.
            super("data", serverMethod);
            this.request = request;
            this.followUpUrl = followUpUrl;
        }
    }
}
