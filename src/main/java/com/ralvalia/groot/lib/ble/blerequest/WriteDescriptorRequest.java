/*
 * Describes a write of value to one descriptor located by service, characteristic and descriptor
 * UUIDs; the fields are public and set directly, and the callback gets a DescriptorWriteResult or
 * an Error.
 */
package com.ralvalia.groot.lib.ble.blerequest;

import com.ralvalia.groot.lib.ble.requestresult.DescriptorWriteResult;
import com.ralvalia.groot.lib.common.asynccallback.AsyncCallback;
import com.ralvalia.groot.lib.common.error.Error;

import java.util.UUID;

/** Write descriptor request */
public class WriteDescriptorRequest extends BaseRequest {
  public UUID serviceUuid;
  public UUID characteristicUuid;
  public UUID descriptorUuid;
  public byte[] value;
  public AsyncCallback<DescriptorWriteResult, Error> callback;

  @Override
  public AsyncCallback getCallback() {
    return callback;
  }
}
