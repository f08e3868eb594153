/*
 * Stand-in for the card-service (TSM) SDK's authorization manager (vendored ticket pieces): a token
 * comes from the TSM server, which doesn't answer here, so every request fails.
 */
package com.miui.tsmclient.net;

import android.content.Context;

import com.miui.tsmclient.entity.CardInfo;

import org.json.JSONObject;

public class TSMAuthManager {
    public JSONObject acquireToken(Context context, CardInfo cardInfo) throws AuthApiException {
        throw new AuthApiException(3, "TSM server unavailable");
    }
}
