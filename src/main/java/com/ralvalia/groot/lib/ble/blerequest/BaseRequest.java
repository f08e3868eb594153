package com.ralvalia.groot.lib.ble.blerequest;

import com.ralvalia.groot.lib.common.asynccallback.AsyncCallback;
import com.ralvalia.groot.lib.common.error.Error;

/** Base request */
public abstract class BaseRequest<R, E extends Error> {

  /** Get async callback for the request. */
  public abstract AsyncCallback<R, E> getCallback();
}
