/*
 * Handles the server's answer to the bind request, then tells the band the outcome through
 * sendRalvaliaBindResult. Success sends code 0 with the device uid, and failure sends code -1 with
 * no uid. Each path first checks whether the bind record was canceled and, if so, only logs. The
 * band's reply is handled by BindManager$4$1$1$1$1$1 for code 0 or BindManager$4$1$1$1$1$2 for
 * code -1.
 */
package com.ralvalia.groot.device.band.manager;

import com.ralvalia.groot.device.band.model.entity.RalvaliaDeviceBindInfo;
import com.ralvalia.groot.lib.common.asynccallback.AsyncCallback;
import com.ralvalia.groot.lib.common.error.ServerError;
import com.ralvalia.groot.lib.log.Logger;

public class BindManager$4$1$1$1$1 extends AsyncCallback<Void, ServerError> {
   /**
    * Bind info fetched from the band, kept so that the success handler can read its model.
    */
   public final RalvaliaDeviceBindInfo info;
   public final BindManager$4$1$1$1 parent;

   public BindManager$4$1$1$1$1(BindManager$4$1$1$1 outer, RalvaliaDeviceBindInfo info) {
      this.parent = outer;
      this.info = info;
   }

   @Override
   public void onFailure(ServerError e) {
      if(BindManager.isBindCanceled(this.parent.parent.parent.parent.manager, this.parent.parent.parent.parent.record)) {
         Logger.logInfo("groot-wear", "BindManager startRalvaliaServerBind onFailure, but canceled " + e);
      } else {
         Logger.logInfo("groot-wear", "BindManager startRalvaliaServerBind onFailure " + e);
         // The ServerError is passed along so that BindManager$4$1$1$1$1$2 can report it after the
         // band has been told.
         BindManager.sendRalvaliaBindResult(this.parent.parent.parent.parent.manager, this.parent.parent.parent.parent.device, -1, null, new BindManager$4$1$1$1$1$2(this, e));
      }
   }

   @Override
   public void onSuccess(Void result) {
      if(BindManager.isBindCanceled(this.parent.parent.parent.parent.manager, this.parent.parent.parent.parent.record)) {
         Logger.logInfo("groot-wear", "BindManager startRalvaliaServerBind onSuccess, but canceled");
      } else {
         BindManager.sendRalvaliaBindResult(this.parent.parent.parent.parent.manager, this.parent.parent.parent.parent.device, 0, this.parent.parent.parent.parent.device.getUid(), new BindManager$4$1$1$1$1$1(this));
      }
   }
}
