/*
 * Describes an RSSI read for the connected device; it needs no UUIDs, only the callback that
 * receives a ReadRssiResult or an Error.
 */
package com.ralvalia.groot.lib.ble.blerequest;

import com.ralvalia.groot.lib.ble.requestresult.ReadRssiResult;
import com.ralvalia.groot.lib.common.asynccallback.AsyncCallback;
import com.ralvalia.groot.lib.common.error.Error;

/** Read rssi request */
public class ReadRssiRequest extends BaseRequest {
  public AsyncCallback<ReadRssiResult, Error> callback;

  @Override
  public AsyncCallback getCallback() {
    return callback;
  }
}
