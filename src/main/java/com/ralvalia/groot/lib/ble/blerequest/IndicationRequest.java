/*
 * Describes a request to enable indications on one characteristic; with no constructor, callers
 * fill the public fields directly, so any field left unset stays null.
 */
package com.ralvalia.groot.lib.ble.blerequest;

import com.ralvalia.groot.lib.ble.requestresult.DescriptorWriteResult;
import com.ralvalia.groot.lib.common.asynccallback.AsyncCallback;
import com.ralvalia.groot.lib.common.error.Error;

import java.util.UUID;

/** Indication request */
public class IndicationRequest extends BaseRequest {
  public UUID serviceUuid;
  public UUID characteristicUuid;
  public AsyncCallback<DescriptorWriteResult, Error> callback;

  @Override
  public AsyncCallback getCallback() {
    return callback;
  }
}
