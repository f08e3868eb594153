/*
 * Describes a read of one characteristic, located by service and characteristic UUID, whose value
 * arrives as a ReadResult on the callback or as an Error.
 */
package com.ralvalia.groot.lib.ble.blerequest;

import com.ralvalia.groot.lib.ble.requestresult.ReadResult;
import com.ralvalia.groot.lib.common.asynccallback.AsyncCallback;
import com.ralvalia.groot.lib.common.error.Error;

import java.util.UUID;

/** Read character request */
public class ReadCharacterRequest extends BaseRequest {
  public UUID serviceUuid;
  public UUID characteristicUuid;
  public AsyncCallback<ReadResult, Error> callback;

  /** New ReadCharacter Request. */
  public ReadCharacterRequest(
      UUID serviceUuid,
      UUID characteristicUuid,
      AsyncCallback<ReadResult, Error> callback) {
    this.serviceUuid = serviceUuid;
    this.characteristicUuid = characteristicUuid;
    this.callback = callback;
  }

  /**
   * Returns the callback passed to the constructor; it is the only field BaseRequest exposes.
   */
  @Override
  public AsyncCallback getCallback() {
    return callback;
  }
}
