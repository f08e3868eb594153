package com.ralvalia.groot.lib.component.network;

import com.ralvalia.groot.lib.common.asynccallback.AsyncCallback;
import com.ralvalia.groot.lib.common.error.Error;
import com.ralvalia.groot.lib.component.network.entity.NetworkOption;
import com.ralvalia.groot.lib.component.network.entity.RestResult;
import com.ralvalia.groot.lib.component.network.entity.SendRequest;

/**
 * The Interface of Network Request Client
 *
 * @param <M> the type
 * @param <T> the type
 */

public interface IRequestClient<M extends NetworkOption, T extends SendRequest> {
    /**
     * Receives the options before any request. The shown clients call it once, right after
     * construction.
     */
    void init(M option);

    void setAuth(IRequestAuth auth);

    <R> void send(T request, AsyncCallback<RestResult<R>, Error> callback);
}
