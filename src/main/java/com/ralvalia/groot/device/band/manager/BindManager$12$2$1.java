/*
 * Finishes the retried register-session path by reporting whether the token characteristic
 * notification was enabled. Success sends a plain success to the caller, and failure logs the
 * error and forwards it. The callback is reached through BindManager$12$2 and then BindManager$12.
 */
package com.ralvalia.groot.device.band.manager;

import com.ralvalia.groot.lib.ble.requestresult.DescriptorWriteResult;
import com.ralvalia.groot.lib.common.asynccallback.AsyncCallback;
import com.ralvalia.groot.lib.common.error.Error;
import com.ralvalia.groot.lib.log.Logger;

public class BindManager$12$2$1 extends AsyncCallback<DescriptorWriteResult, Error> {
   public final BindManager$12$2 parent;

   public BindManager$12$2$1(BindManager$12$2 outer) {
      this.parent = outer;
   }

   @Override
   public void onSuccess(DescriptorWriteResult result) {
      // The caller callback is optional. When it is null, success is dropped and failure is only
      // logged.
      if(this.parent.parent.callback != null) {
         this.parent.parent.callback.sendSuccessMessage(null);
      }

   }

   @Override
   public void onFailure(Error e) {
      Logger.logError("groot-wear", "BindManager startMiRegisterSession after retry notify CHARACTER_MI_TOKEN fail" + e);
      if(this.parent.parent.callback != null) {
         this.parent.parent.callback.sendFailureMessage(e);
      }

   }
}
