/*
 * Handles the band's answer to the token acknowledgement. On success the token is stored on the
 * device in Base64 form and the chain moves on to fetching the device's bind info. On failure the
 * device is disconnected and the error goes to the caller. In both cases a canceled record stops
 * the chain with only a log line.
 */
package com.ralvalia.groot.device.band.manager;

import com.ralvalia.groot.lib.common.asynccallback.AsyncCallback;
import com.ralvalia.groot.lib.common.crypto.Base64Coder;
import com.ralvalia.groot.lib.common.error.Error;
import com.ralvalia.groot.lib.log.Logger;

public class BindManager$4$1$1 extends AsyncCallback<Void, Error> {
   /**
    * Raw token bytes from BindManager$4$1, kept so that a later step can put the same token,
    * Base64-encoded, into the server request.
    */
   public final byte[] token;
   public final BindManager$4$1 parent;

   public BindManager$4$1$1(BindManager$4$1 outer, byte[] token) {
      this.parent = outer;
      this.token = token;
   }

   @Override
   public void onSuccess(Void result) {
      if(BindManager.isBindCanceled(this.parent.parent.manager, this.parent.parent.record)) {
         Logger.logInfo("groot-wear", "BindManager startRalvaliaTokenAck onSuccess, but canceled");
      } else {
         // The token is saved on the device only after the band has acknowledged it.
         this.parent.parent.device.setToken(Base64Coder.encode(this.token));
         BindManager.fetchRalvaliaBindInfo(this.parent.parent.manager, this.parent.parent.device, new BindManager$4$1$1$1(this));
      }
   }

   @Override
   public void onFailure(Error e) {
      if(BindManager.isBindCanceled(this.parent.parent.manager, this.parent.parent.record)) {
         Logger.logInfo("groot-wear", "BindManager startRalvaliaTokenAck onFailure, but canceled " + e);
      } else {
         Logger.logInfo("groot-wear", "BindManager startRalvaliaTokenAck onFailure " + e);
         this.parent.parent.device.disconnect(null);
         if(this.parent.parent.callback != null) {
            this.parent.parent.callback.sendFailureMessage(e);
         }

      }
   }
}
