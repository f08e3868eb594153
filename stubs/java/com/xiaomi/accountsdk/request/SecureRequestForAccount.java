/*
 * Plain stand-in of the account (sign-in) SDK, which isn't rebuilt: sign-in services get a plain
 * stand-in that lets the app's SDK screens run. Only the members those screens call; network calls
 * go to the app's server setting (Api.buildApiUrl), never a fixed host.
 */
package com.xiaomi.accountsdk.request;

import java.io.IOException;
import java.util.Map;

/** POST with the service token's security; the stand-in sends it over the app's own connection. */
public class SecureRequestForAccount {
    public static SimpleRequest.MapContent postAsMap(String url, Map<String, String> params,
            Map<String, String> headers, boolean readBody, String security) throws IOException, CipherException {
        try {
            return new SimpleRequest.MapContent(SimpleRequest.postAsString(url, params, headers).getBody());
        } catch (AccessDeniedException | AuthenticationFailureException e) {
            throw new IOException(e);
        }
    }
}
