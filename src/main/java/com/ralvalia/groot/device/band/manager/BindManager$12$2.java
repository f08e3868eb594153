/*
 * Handles the result of the second session-start write, which BindManager$12 issues after its
 * first write failed. On success it enables notifications on the token characteristic and hands
 * the outcome to BindManager$12$2$1. On failure it gives up and passes the error to the caller
 * held by BindManager$12.
 */
package com.ralvalia.groot.device.band.manager;

import com.ralvalia.groot.lib.ble.BleSetting;
import com.ralvalia.groot.lib.ble.requestresult.WriteResult;
import com.ralvalia.groot.lib.common.asynccallback.AsyncCallback;
import com.ralvalia.groot.lib.common.error.Error;
import com.ralvalia.groot.lib.log.Logger;

public class BindManager$12$2 extends AsyncCallback<WriteResult, Error> {
   public final BindManager$12 parent;

   public BindManager$12$2(BindManager$12 outer) {
      this.parent = outer;
   }

   @Override
   public void onSuccess(WriteResult result) {
      Logger.logInfo("groot-wear", "BindManager startMiRegisterSession notify CHARACTER_MI_TOKEN after retry");
      // No further attempt follows this one, so a failure here is reported to the caller by
      // BindManager$12$2$1.
      this.parent.device.notify(BleSetting.SERVICE_MI, BleSetting.CHARACTER_MI_TOKEN, new BindManager$12$2$1(this));
   }

   @Override
   public void onFailure(Error e) {
      Logger.logError("groot-wear", "BindManager startMiRegisterSession writeCharacter MI_REGISTER_SESSION_START retry fail " + e);
      if(this.parent.callback != null) {
         this.parent.callback.sendFailureMessage(e);
      }

   }
}
