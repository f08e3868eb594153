/*
 * Receives the token generated from the session key and sends it to the band as an
 * acknowledgement. The same bytes are also handed to BindManager$4$1$1, which needs them for later
 * steps. If the record was canceled, results are only logged. If generation fails, the device is
 * disconnected and the error is reported.
 */
package com.ralvalia.groot.device.band.manager;

import com.ralvalia.groot.lib.common.asynccallback.AsyncCallback;
import com.ralvalia.groot.lib.common.error.Error;
import com.ralvalia.groot.lib.log.Logger;

public class BindManager$4$1 extends AsyncCallback<byte[], Error> {
   public final BindManager$4 parent;

   public BindManager$4$1(BindManager$4 outer) {
      this.parent = outer;
   }

   @Override
   public void onSuccess(byte[] token) {
      if(BindManager.isBindCanceled(this.parent.manager, this.parent.record)) {
         Logger.logInfo("groot-wear", "BindManager startRalvaliaGenerateToken onSuccess, but canceled");
      } else {
         BindManager.sendRalvaliaTokenAck(this.parent.manager, this.parent.device, token, new BindManager$4$1$1(this, token));
      }
   }

   @Override
   public void onFailure(Error e) {
      if(BindManager.isBindCanceled(this.parent.manager, this.parent.record)) {
         Logger.logInfo("groot-wear", "BindManager startRalvaliaGenerateToken onFailure, but canceled " + e);
      } else {
         Logger.logInfo("groot-wear", "BindManager startRalvaliaGenerateToken onFailure " + e);
         this.parent.device.disconnect(null);
         if(this.parent.callback != null) {
            this.parent.callback.sendFailureMessage(e);
         }

      }
   }
}
