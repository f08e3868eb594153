/*
 * Handles the first attempt to enable notifications on the token characteristic. Success is
 * reported to the caller at once. Failure is logged and a retry is posted to the global UI
 * handler, so the caller hears nothing until BindManager$5$1$1$1 handles the second attempt.
 */
package com.ralvalia.groot.device.band.manager;

import com.ralvalia.groot.lib.ble.requestresult.DescriptorWriteResult;
import com.ralvalia.groot.lib.common.asynccallback.AsyncCallback;
import com.ralvalia.groot.lib.common.error.Error;
import com.ralvalia.groot.lib.common.handler.GlobalHandler;
import com.ralvalia.groot.lib.log.Logger;

public class BindManager$5$1 extends AsyncCallback<DescriptorWriteResult, Error> {
   public final BindManager$5 parent;

   public BindManager$5$1(BindManager$5 outer) {
      this.parent = outer;
   }

   @Override
   public void onSuccess(DescriptorWriteResult result) {
      if(this.parent.val$callback != null) {
         this.parent.val$callback.sendSuccessMessage(null);
      }

   }

   @Override
   public void onFailure(Error e) {
      Logger.logError("groot-wear", "BindManager.startRalvaliaRegisterSession notify CHARACTER_MI_TOKEN fail, prepare retry, " + e);
      // retry the notify once after a short delay
      GlobalHandler.getGlobalUiHandler().postDelayed(new BindManager$5$1$1(this), 500L);
   }
}
