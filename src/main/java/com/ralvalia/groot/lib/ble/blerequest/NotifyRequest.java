/*
 * Describes a request to enable notifications on the characteristic found by serviceUuid and
 * characteristicUuid, with the callback that receives the resulting DescriptorWriteResult or an
 * Error.
 */
package com.ralvalia.groot.lib.ble.blerequest;

import com.ralvalia.groot.lib.ble.requestresult.DescriptorWriteResult;
import com.ralvalia.groot.lib.common.asynccallback.AsyncCallback;
import com.ralvalia.groot.lib.common.error.Error;

import java.util.UUID;

/** Notify request */
public class NotifyRequest extends BaseRequest {
  public UUID serviceUuid;
  public UUID characteristicUuid;
  public AsyncCallback<DescriptorWriteResult, Error> callback;

  /** New Notify Request. */
  public NotifyRequest(
      UUID serviceUuid,
      UUID characteristicUuid,
      AsyncCallback<DescriptorWriteResult, Error> callback) {
    this.serviceUuid = serviceUuid;
    this.characteristicUuid = characteristicUuid;
    this.callback = callback;
  }

  /**
   * Hands back the constructor-supplied callback, so whatever processes the request can report the
   * result to it.
   */
  @Override
  public AsyncCallback getCallback() {
    return callback;
  }
}
