/*
 * Root of the bind callback chain, receiving the result of starting the register session and, on
 * success, generating a token from the key. Its fields hold the manager, bind record, device, key
 * and caller callback. Every nested callback under it reaches these through a chain of parent
 * references and calls isBindCanceled with this record before acting. A failure disconnects the
 * device and reports the error unless the record was canceled.
 */
package com.ralvalia.groot.device.band.manager;

import com.ralvalia.groot.device.band.device.WearDevice;
import com.ralvalia.groot.lib.common.asynccallback.AsyncCallback;
import com.ralvalia.groot.lib.common.error.Error;
import com.ralvalia.groot.lib.log.Logger;

public class BindManager$4 extends AsyncCallback<Void, Error> {
   public final WearDevice device;
   public final String key;
   /**
    * Identifies this bind attempt. isBindCanceled(manager, record) decides at each step whether
    * the attempt has been canceled.
    */
   public final BindManager.BindRecord record;
   public final AsyncCallback callback;
   public final BindManager manager;

   public BindManager$4(BindManager manager, BindManager.BindRecord record, WearDevice device, String key, AsyncCallback callback) {
      this.manager = manager;
      this.record = record;
      this.device = device;
      this.key = key;
      this.callback = callback;
   }

   @Override
   public void onSuccess(Void result) {
      if(BindManager.isBindCanceled(this.manager, this.record)) {
         Logger.logInfo("groot-wear", "BindManager startRalvaliaRegisterSession onSuccess, but canceled");
      } else {
         BindManager.generateRalvaliaToken(this.manager, this.device, this.key, new BindManager$4$1(this));
      }
   }

   @Override
   public void onFailure(Error e) {
      if(BindManager.isBindCanceled(this.manager, this.record)) {
         Logger.logInfo("groot-wear", "BindManager startRalvaliaRegisterSession onFailure, but canceled " + e.toString());
      } else {
         Logger.logInfo("groot-wear", "BindManager startRalvaliaRegisterSession onFailure " + e.toString());
         // A disconnect is requested before the failure goes to the caller, the same order the
         // later steps use.
         this.device.disconnect(null);
         if(this.callback != null) {
            this.callback.sendFailureMessage(e);
         }

      }
   }
}
