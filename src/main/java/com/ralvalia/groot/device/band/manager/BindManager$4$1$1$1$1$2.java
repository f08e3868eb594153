/*
 * Handles the band's reply to the bind-result message sent with code -1 after the server bind
 * failed. Whatever the band replies, the bind has failed. Unless the record is canceled, the
 * device is disconnected and the caller receives the saved ServerError rather than the BLE error,
 * so the server's reason is what reaches the caller.
 */
package com.ralvalia.groot.device.band.manager;

import com.ralvalia.groot.lib.common.asynccallback.AsyncCallback;
import com.ralvalia.groot.lib.common.error.Error;
import com.ralvalia.groot.lib.common.error.ServerError;
import com.ralvalia.groot.lib.log.Logger;

public class BindManager$4$1$1$1$1$2 extends AsyncCallback<Void, Error> {
   /**
    * The server error from BindManager$4$1$1$1$1.onFailure. The caller receives it on both the
    * success and failure paths.
    */
   public final ServerError error;
   public final BindManager$4$1$1$1$1 parent;

   public BindManager$4$1$1$1$1$2(BindManager$4$1$1$1$1 outer, ServerError serverError) {
      this.parent = outer;
      this.error = serverError;
   }

   @Override
   public void onSuccess(Void result) {
      if(BindManager.isBindCanceled(this.parent.parent.parent.parent.parent.manager, this.parent.parent.parent.parent.parent.record)) {
         Logger.logInfo("groot-wear", "BindManager startRalvaliaSendBindResult(for fail) onSuccess, but canceled");
      } else {
         Logger.logInfo("groot-wear", "BindManager startRalvaliaSendBindResult(for fail) onSuccess");
         // Even when the band accepts the failure result, this path ends in a disconnect and a
         // failure report.
         this.parent.parent.parent.parent.parent.device.disconnect(null);
         if(this.parent.parent.parent.parent.parent.callback != null) {
            this.parent.parent.parent.parent.parent.callback.sendFailureMessage(this.error);
         }

      }
   }

   @Override
   public void onFailure(Error e) {
      if(BindManager.isBindCanceled(this.parent.parent.parent.parent.parent.manager, this.parent.parent.parent.parent.parent.record)) {
         Logger.logInfo("groot-wear", "BindManager startRalvaliaSendBindResult(for fail) onFailure, but canceled " + e);
      } else {
         Logger.logInfo("groot-wear", "BindManager startRalvaliaSendBindResult(for fail) onFailure " + e);
         this.parent.parent.parent.parent.parent.device.disconnect(null);
         if(this.parent.parent.parent.parent.parent.callback != null) {
            // The BLE error e is only logged. Reporting this.error gives the caller the same error
            // whether or not the band took the message.
            this.parent.parent.parent.parent.parent.callback.sendFailureMessage(this.error);
         }

      }
   }
}
