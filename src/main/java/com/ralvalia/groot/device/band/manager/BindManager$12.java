/*
 * Writes the register-session start value and enables the token notification once that write
 * succeeds. If the first write fails, the same value is written again before the notification is
 * tried. The device and caller callback are public fields so that BindManager$12$1 and
 * BindManager$12$2 can reach them through their parent reference.
 */
package com.ralvalia.groot.device.band.manager;

import com.ralvalia.groot.device.band.device.WearDevice;
import com.ralvalia.groot.lib.ble.BleSetting;
import com.ralvalia.groot.lib.ble.requestresult.WriteResult;
import com.ralvalia.groot.lib.ble.stack.crypto.BleByteUtils;
import com.ralvalia.groot.lib.common.asynccallback.AsyncCallback;
import com.ralvalia.groot.lib.common.error.Error;
import com.ralvalia.groot.lib.log.Logger;

public class BindManager$12 extends AsyncCallback<WriteResult, Error> {
   public final WearDevice device;
   public final AsyncCallback callback;

   public BindManager$12(BindManager manager, WearDevice device, AsyncCallback callback) {
      this.device = device;
      this.callback = callback;
   }

   @Override
   public void onSuccess(WriteResult result) {
      Logger.logInfo("groot-wear", "BindManager startMiRegisterSession notify CHARACTER_MI_TOKEN");
      // The notification result of the first attempt goes to BindManager$12$1. The retried attempt
      // uses BindManager$12$2 and BindManager$12$2$1 instead.
      this.device.notify(BleSetting.SERVICE_MI, BleSetting.CHARACTER_MI_TOKEN, new BindManager$12$1(this));
   }

   @Override
   public void onFailure(Error e) {
      Logger.logError("groot-wear", "BindManager.startMiRegisterSession writeCharacter MI_REGISTER_SESSION_START fail " + e);
      // retry the session start write once
      byte[] sessionStart = BleByteUtils.intToBytes(-561657200);
      // The same integer is encoded with BleByteUtils.intToBytes and written to the register
      // characteristic again. BindManager$12$2 either continues to the notification or reports the
      // failure, so the write happens at most twice.
      this.device.writeCharacter(BleSetting.SERVICE_MI, BleSetting.CHARACTER_MI_REGISTER, sessionStart, new BindManager$12$2(this));
   }
}
