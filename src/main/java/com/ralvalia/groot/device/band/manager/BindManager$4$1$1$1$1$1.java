/*
 * Last step of the successful bind chain that starts in BindManager$4. It handles the band's reply
 * to the bind-result message sent with code 0 after the server bind succeeded. If the record has
 * been canceled, the reply is only logged. Otherwise, success builds a RalvaliaBindSuccessResult
 * carrying the model from the fetched bind info, and failure disconnects the device and forwards
 * the error.
 */
package com.ralvalia.groot.device.band.manager;

import com.ralvalia.groot.device.band.model.entity.RalvaliaBindSuccessResult;
import com.ralvalia.groot.lib.common.asynccallback.AsyncCallback;
import com.ralvalia.groot.lib.common.error.Error;
import com.ralvalia.groot.lib.log.Logger;

public class BindManager$4$1$1$1$1$1 extends AsyncCallback<Void, Error> {
   public final BindManager$4$1$1$1$1 parent;

   public BindManager$4$1$1$1$1$1(BindManager$4$1$1$1$1 outer) {
      this.parent = outer;
   }

   @Override
   public void onSuccess(Void unused) {
      // Five parent references lead back to BindManager$4, which holds the manager, record, device
      // and callback shared by every step of the bind flow.
      if(BindManager.isBindCanceled(this.parent.parent.parent.parent.parent.manager, this.parent.parent.parent.parent.parent.record)) {
         Logger.logInfo("groot-wear", "BindManager startRalvaliaSendBindResult(for success) onSuccess, but canceled");
      } else {
         RalvaliaBindSuccessResult result = new RalvaliaBindSuccessResult();
         // The model comes from the RalvaliaDeviceBindInfo kept by BindManager$4$1$1$1$1, not from
         // the device object.
         result.ralvaliaModel = this.parent.info.model;
         if(this.parent.parent.parent.parent.parent.callback != null) {
            this.parent.parent.parent.parent.parent.callback.sendSuccessMessage(result);
         }

      }
   }

   @Override
   public void onFailure(Error e) {
      if(BindManager.isBindCanceled(this.parent.parent.parent.parent.parent.manager, this.parent.parent.parent.parent.parent.record)) {
         Logger.logInfo("groot-wear", "BindManager startRalvaliaSendBindResult(for success) onFailure, but canceled " + e);
      } else {
         Logger.logInfo("groot-wear", "BindManager startRalvaliaSendBindResult(for success) onFailure " + e);
         // The server bind already succeeded, but the band did not accept the result message, so a
         // disconnect is requested before the caller gets the error.
         this.parent.parent.parent.parent.parent.device.disconnect(null);
         if(this.parent.parent.parent.parent.parent.callback != null) {
            this.parent.parent.parent.parent.parent.callback.sendFailureMessage(e);
         }

      }
   }
}
