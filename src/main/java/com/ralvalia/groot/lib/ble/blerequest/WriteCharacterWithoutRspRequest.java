/*
 * Describes a write of value to one characteristic that does not wait for a response from the
 * peripheral, so the callback carries no data (Void) on success and an Error on failure.
 */
package com.ralvalia.groot.lib.ble.blerequest;

import com.ralvalia.groot.lib.common.asynccallback.AsyncCallback;
import com.ralvalia.groot.lib.common.error.Error;

import java.util.UUID;

/** Write character without response request */
public class WriteCharacterWithoutRspRequest extends BaseRequest {
  public UUID serviceUuid;
  public UUID characteristicUuid;
  public byte[] value;
  public AsyncCallback<Void, Error> callback;

  /** New WriteCharacterWithoutRsp Request. */
  public WriteCharacterWithoutRspRequest(
      UUID serviceUuid,
      UUID characteristicUuid,
      byte[] value,
      AsyncCallback<Void, Error> callback) {
    this.serviceUuid = serviceUuid;
    this.characteristicUuid = characteristicUuid;
    // The array is stored by reference, not copied.
    this.value = value;
    this.callback = callback;
  }

  @Override
  public AsyncCallback getCallback() {
    return callback;
  }
}
