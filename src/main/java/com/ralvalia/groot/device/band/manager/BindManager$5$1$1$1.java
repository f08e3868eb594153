/*
 * Handles the second attempt to enable notifications on the token characteristic, which
 * BindManager$5$1$1 makes after a delay. Success or failure goes straight to the caller callback
 * held by BindManager$5, reached through three parent references. No further retry follows.
 */
package com.ralvalia.groot.device.band.manager;

import com.ralvalia.groot.lib.ble.requestresult.DescriptorWriteResult;
import com.ralvalia.groot.lib.common.asynccallback.AsyncCallback;
import com.ralvalia.groot.lib.common.error.Error;
import com.ralvalia.groot.lib.log.Logger;

public class BindManager$5$1$1$1 extends AsyncCallback<DescriptorWriteResult, Error> {
   public final BindManager$5$1$1 parent;

   public BindManager$5$1$1$1(BindManager$5$1$1 outer) {
      this.parent = outer;
   }

   @Override
   public void onSuccess(DescriptorWriteResult result) {
      // val$callback may be null, in which case the result is dropped; a failure is still logged.
      if(this.parent.parent.parent.val$callback != null) {
         this.parent.parent.parent.val$callback.sendSuccessMessage(null);
      }

   }

   @Override
   public void onFailure(Error e) {
      Logger.logError("groot-wear", "BindManager.startRalvaliaRegisterSession notify CHARACTER_MI_TOKEN retry fail " + e);
      if(this.parent.parent.parent.val$callback != null) {
         this.parent.parent.parent.val$callback.sendFailureMessage(e);
      }

   }
}
