/*
 * Handles a retried token-characteristic notification on another path under BindManager$5, reached
 * through BindManager$5$2 and its this$0 reference. Success sends a plain success to the caller
 * callback. Failure logs the error and forwards it, with no further retry.
 */
package com.ralvalia.groot.device.band.manager;

import com.ralvalia.groot.lib.ble.requestresult.DescriptorWriteResult;
import com.ralvalia.groot.lib.common.asynccallback.AsyncCallback;
import com.ralvalia.groot.lib.common.error.Error;
import com.ralvalia.groot.lib.log.Logger;

public class BindManager$5$2$1 extends AsyncCallback<DescriptorWriteResult, Error> {
   public final BindManager$5$2 parent;

   public BindManager$5$2$1(BindManager$5$2 outer) {
      this.parent = outer;
   }

   @Override
   public void onSuccess(DescriptorWriteResult result) {
      // The callback is read from BindManager$5 through this$0. When it is null, the result is
      // dropped, and a failure is only logged.
      if(this.parent.this$0.val$callback != null) {
         this.parent.this$0.val$callback.sendSuccessMessage(null);
      }

   }

   @Override
   public void onFailure(Error e) {
      Logger.logError("groot-wear", "BindManager.startRalvaliaRegisterSession after retry notify CHARACTER_MI_TOKEN fail" + e);
      if(this.parent.this$0.val$callback != null) {
         this.parent.this$0.val$callback.sendFailureMessage(e);
      }

   }
}
