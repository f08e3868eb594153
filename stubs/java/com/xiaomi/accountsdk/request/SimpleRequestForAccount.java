/*
 * Plain stand-in of the account (sign-in) SDK, which isn't rebuilt: sign-in services get a plain
 * stand-in that lets the app's SDK screens run. Only the members those screens call; network calls
 * go to the app's server setting (Api.buildApiUrl), never a fixed host.
 */
package com.xiaomi.accountsdk.request;

import com.xiaomi.accountsdk.utils.AccountLog;

import java.io.IOException;
import java.util.Map;

/** GET with the account cookies; a failed request answers null, as its callers expect. */
public class SimpleRequestForAccount {
    public static SimpleRequest.StringContent getAsString(String url, Map<String, String> params,
            Map<String, String> cookies, boolean readBody) {
        try {
            return SimpleRequest.getAsString(url, params, cookies);
        } catch (IOException | AccessDeniedException | AuthenticationFailureException e) {
            AccountLog.w("SimpleRequestForAccount", "request failed: " + url, e);
            return null;
        }
    }
}
