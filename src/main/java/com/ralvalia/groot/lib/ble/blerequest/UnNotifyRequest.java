/*
 * Describes a request to turn off notifications on one characteristic, with public fields set by
 * the caller and a callback for the DescriptorWriteResult or Error.
 */
package com.ralvalia.groot.lib.ble.blerequest;

import com.ralvalia.groot.lib.ble.requestresult.DescriptorWriteResult;
import com.ralvalia.groot.lib.common.asynccallback.AsyncCallback;
import com.ralvalia.groot.lib.common.error.Error;

import java.util.UUID;

/** UnNotify request */
public class UnNotifyRequest extends BaseRequest {
  public UUID serviceUuid;
  public UUID characteristicUuid;
  public AsyncCallback<DescriptorWriteResult, Error> callback;

  @Override
  public AsyncCallback getCallback() {
    return callback;
  }
}
