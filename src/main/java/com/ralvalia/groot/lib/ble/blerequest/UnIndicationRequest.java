/*
 * Describes a request to turn off indications on one characteristic; the caller sets the public
 * fields directly, and the callback receives a DescriptorWriteResult or an Error.
 */
package com.ralvalia.groot.lib.ble.blerequest;

import com.ralvalia.groot.lib.ble.requestresult.DescriptorWriteResult;
import com.ralvalia.groot.lib.common.asynccallback.AsyncCallback;
import com.ralvalia.groot.lib.common.error.Error;

import java.util.UUID;

/** UnIndication request */
public class UnIndicationRequest extends BaseRequest {
  public UUID serviceUuid;
  public UUID characteristicUuid;
  public AsyncCallback<DescriptorWriteResult, Error> callback;

  @Override
  public AsyncCallback getCallback() {
    return callback;
  }
}
