/*
 * Describes a read of one descriptor under a given service and characteristic; the fields are
 * public and assigned directly, and the ReadDescriptorResult or Error goes to callback.
 */
package com.ralvalia.groot.lib.ble.blerequest;

import com.ralvalia.groot.lib.ble.requestresult.ReadDescriptorResult;
import com.ralvalia.groot.lib.common.asynccallback.AsyncCallback;
import com.ralvalia.groot.lib.common.error.Error;

import java.util.UUID;

/** Read descriptor request */
public class ReadDescriptorRequest extends BaseRequest {
  public UUID serviceUuid;
  public UUID characteristicUuid;
  public UUID descriptorUuid;
  public AsyncCallback<ReadDescriptorResult, Error> callback;

  @Override
  public AsyncCallback getCallback() {
    return callback;
  }
}
