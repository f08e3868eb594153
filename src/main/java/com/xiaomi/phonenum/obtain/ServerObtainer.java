/*
 * Obtains a phone number with one HTTP request to a configured follow-up URL and hands a
 * successful body to the shared parser.
 */
package com.xiaomi.phonenum.obtain;

import com.xiaomi.phonenum.bean.PhoneNum;
import com.xiaomi.phonenum.http.Request;
import com.xiaomi.phonenum.http.Response;
import com.xiaomi.phonenum.utils.Logger;
import com.xiaomi.phonenum.utils.LoggerManager;

import java.io.IOException;

public class ServerObtainer extends PhoneNumObtainer {

    private Logger logger = LoggerManager.getLogger();
    private ServerObtainer.Config config;

    public ServerObtainer(ServerObtainer.Config config, ObtainHandler obtainHandler) {
        super(config, obtainHandler);
        this.config = config;
    }

    @Override
    public PhoneNum obtainPhoneNum(int subId) throws IOException {
        Request request = new Request.Builder().url(config.followUpUrl).build();
        Response response = httpFactory.createHttpClient().excute(request);
        // Only a non-null response with status 200 and a non-null body reaches the parser; a null
        // response, any other status or a missing body all fall through to the IOException, whose
        // message includes the response.
        if (response != null && response.code == 200) {
            String body = response.body;
            if (body != null) {
                return parsePhoneNumberResult(subId, body);
            }
        }
        throw new IOException("ServerObtainer response:" + response);
    }

    /**
     * clientMethod is always "server" for this obtainer.
     */
    public static class Config extends PhoneNumObtainer.Config {
        private final String followUpUrl;

        public Config(String serverMethod, String followUpUrl) {
            super("server", serverMethod);
            this.followUpUrl = followUpUrl;
        }

    }
}
