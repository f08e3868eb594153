/*
 * Authentication contract: whether the user is authenticated, headers to add to requests, token
 * refresh reported through a callback, and clearing stored auth.
 */
package com.ralvalia.groot.lib.component.network;

import com.ralvalia.groot.lib.common.asynccallback.AsyncCallback;
import com.ralvalia.groot.lib.common.error.Error;

import java.util.Map;

/**
 * Interface of net work request auth
 */

public interface IRequestAuth {
    boolean isAuthenticated();

    Map<String, String> getAuthHeaders();

    void refreshToken(final AsyncCallback<Void, Error> callback);

    void clearAuth();
}
