/*
 * Describes a write of value to one characteristic, identified by service and characteristic UUID,
 * whose outcome is reported on the callback as a WriteResult or an Error.
 */
package com.ralvalia.groot.lib.ble.blerequest;

import com.ralvalia.groot.lib.ble.requestresult.WriteResult;
import com.ralvalia.groot.lib.common.asynccallback.AsyncCallback;
import com.ralvalia.groot.lib.common.error.Error;

import java.util.UUID;

/** Write character request */
public class WriteCharacterRequest extends BaseRequest {
  public UUID serviceUuid;
  public UUID characteristicUuid;
  public byte[] value;
  public AsyncCallback<WriteResult, Error> callback;

  /** New WriteCharacter Request. */
  public WriteCharacterRequest(
      UUID serviceUuid,
      UUID characteristicUuid,
      byte[] value,
      AsyncCallback<WriteResult, Error> callback) {
    this.serviceUuid = serviceUuid;
    this.characteristicUuid = characteristicUuid;
    // Stores the caller's array reference without copying, so later changes to that array are
    // visible through value.
    this.value = value;
    this.callback = callback;
  }

  @Override
  public AsyncCallback getCallback() {
    return callback;
  }
}
