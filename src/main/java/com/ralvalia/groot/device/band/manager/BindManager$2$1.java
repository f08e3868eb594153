/*
 * Finishes a bind cancellation after the cancel acknowledgement has been sent to the band. Success
 * and failure do the same cleanup: unless the bind record is already marked canceled, the device
 * is disconnected and the manager's bind state is set to false. The outcome is then forwarded to
 * the caller.
 */
package com.ralvalia.groot.device.band.manager;

import com.ralvalia.groot.lib.common.asynccallback.AsyncCallback;
import com.ralvalia.groot.lib.common.error.Error;
import com.ralvalia.groot.lib.log.Logger;

public class BindManager$2$1 extends AsyncCallback<Void, Error> {
   public final BindManager$2 parent;

   public BindManager$2$1(BindManager$2 outer) {
      this.parent = outer;
   }

   @Override
   public void onSuccess(Void result) {
      Logger.logInfo("groot-wear", "BindManager.cancelBind BleApi.startBindAckCancel onSuccess");
      // When isBindCanceled is true for this record, the disconnect and state reset are skipped
      // and only the caller is notified.
      if(!BindManager.isBindCanceled(this.parent.manager, this.parent.record)) {
         this.parent.device.disconnect(null);
         BindManager.updateBindState(this.parent.manager, false, null);
      }

      if(this.parent.callback != null) {
         this.parent.callback.sendSuccessMessage(null);
      }

   }

   @Override
   public void onFailure(Error e) {
      Logger.logInfo("groot-wear", "BindManager.cancelBind BleApi.startBindAckCancel onFailure:" + e);
      // The cleanup runs even though the cancel command failed, so a failed acknowledgement still
      // requests a disconnect and clears the bind state.
      if(!BindManager.isBindCanceled(this.parent.manager, this.parent.record)) {
         this.parent.device.disconnect(null);
         BindManager.updateBindState(this.parent.manager, false, null);
      }

      if(this.parent.callback != null) {
         this.parent.callback.sendFailureMessage(e);
      }

   }
}
