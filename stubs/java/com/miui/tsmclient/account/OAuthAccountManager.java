/*
 * Stand-in for the card-service (TSM) SDK's account manager: the host app hands it the sign-in
 * token source it implements.
 */
package com.miui.tsmclient.account;

import android.os.Bundle;

import java.util.concurrent.Future;

public class OAuthAccountManager {
    public interface IMiOAuth {
        Future<Bundle> getAccessToken(String clientId);

        void invalidateAccessToken(String clientId, String accessToken);
    }
}
