/*
 * Downloads the white list with a GET request to a fixed passport URL, strips the safe prefix from
 * the body, and parses the rest with Gson into a response object. Request and IO failures surface
 * as FetchException wrapping the original exception, whose cause callers inspect to tell IO errors
 * apart.
 */
package com.xiaomi.passport.appwhitelist;

import com.google.gson.Gson;
import com.xiaomi.accountsdk.account.XMPassport;
import com.xiaomi.accountsdk.request.PassportRequestArguments;
import com.xiaomi.accountsdk.request.PassportRequestException;
import com.xiaomi.accountsdk.request.PassportSimpleRequest;
import com.xiaomi.passport.appwhitelist.pojo.AppWhiteListResponse;

import java.io.IOException;

public class AppWhiteListOnlineFetcher {

    public static class FetchException extends Exception {
        public FetchException(Exception cause) {
            super(cause);
        }
    }

    public AppWhiteListResponse fetch() throws FetchException {
        String bodyWithSafePrefix;
        String body;
        try {
            PassportRequestArguments arguments = new PassportRequestArguments();
            arguments.setUrl(URL);
            bodyWithSafePrefix = new PassportSimpleRequest.GetAsString(arguments).execute();
            body = XMPassport.removeSafePrefixAndGetRealBody(bodyWithSafePrefix);
        } catch (PassportRequestException e) {
            throw new FetchException(e);
        } catch (IOException e) {
            throw new FetchException(e);
        }
        Gson gson = new Gson();
        // Parsing happens outside the try, so Gson's unchecked parse errors are not wrapped in
        // FetchException.
        AppWhiteListResponse appWhiteListResponse = gson.fromJson(body, AppWhiteListResponse.class);
        return appWhiteListResponse;

    }
    private static final String URL = "https://account.passport.example/appConf/getWhiteList";
}
