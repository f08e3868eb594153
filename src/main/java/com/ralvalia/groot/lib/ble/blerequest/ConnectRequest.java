/*
 * Carries only the callback for a connect operation, which receives no data on success (Void) or
 * an Error on failure.
 */
package com.ralvalia.groot.lib.ble.blerequest;

import com.ralvalia.groot.lib.common.asynccallback.AsyncCallback;
import com.ralvalia.groot.lib.common.error.Error;

/** Connect request */
public class ConnectRequest extends BaseRequest {
  public AsyncCallback<Void, Error> callback;

  /** New Connect Request. */
  public ConnectRequest(AsyncCallback<Void, Error> callback) {
    this.callback = callback;
  }

  @Override
  public AsyncCallback getCallback() {
    return callback;
  }
}
