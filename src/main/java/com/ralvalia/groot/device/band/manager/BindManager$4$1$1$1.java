/*
 * Turns the bind info read from the band into a BindInfo request for the server. The band's did,
 * model, sn, nonce, sign and sign version are combined with the device's mac and pid and the
 * Base64 form of the token produced earlier in the chain. The request goes to the manager's bind
 * server handler, and the server's reply is handled by BindManager$4$1$1$1$1. If the read fails
 * and the record is not canceled, the device is disconnected and the error is forwarded.
 */
package com.ralvalia.groot.device.band.manager;

import com.ralvalia.groot.device.band.model.entity.RalvaliaDeviceBindInfo;
import com.ralvalia.groot.global.device.model.BindInfo;
import com.ralvalia.groot.lib.common.asynccallback.AsyncCallback;
import com.ralvalia.groot.lib.common.crypto.Base64Coder;
import com.ralvalia.groot.lib.common.error.Error;
import com.ralvalia.groot.lib.log.Logger;

public class BindManager$4$1$1$1 extends AsyncCallback<RalvaliaDeviceBindInfo, Error> {
   public final BindManager$4$1$1 parent;

   public BindManager$4$1$1$1(BindManager$4$1$1 outer) {
      this.parent = outer;
   }

   @Override
   public void onSuccess(RalvaliaDeviceBindInfo deviceBindInfo) {
      if(BindManager.isBindCanceled(this.parent.parent.parent.manager, this.parent.parent.parent.record)) {
         Logger.logInfo("groot-wear", "BindManager startRalvaliaFetchBindInfo onSuccess, but canceled");
      } else {
         BindInfo bindInfo = new BindInfo();
         bindInfo.setDid(deviceBindInfo.did);
         bindInfo.setMac(this.parent.parent.parent.device.getMac());
         bindInfo.setPid(this.parent.parent.parent.device.getPid());
         bindInfo.setModel(deviceBindInfo.model);
         bindInfo.setSn(deviceBindInfo.sn);
         bindInfo.setNonce(deviceBindInfo.nonce);
         bindInfo.setSign(deviceBindInfo.sign);
         bindInfo.setSignVersion(deviceBindInfo.sign_ver);
         // this.parent.token holds the raw token bytes kept by BindManager$4$1$1. They are encoded
         // with Base64Coder, the same way as the value stored on the device with setToken.
         bindInfo.setToken(Base64Coder.encode(this.parent.token));
         // deviceBindInfo is handed to the next step so that its model can go into the final
         // success result.
         BindManager.getBindServerHandler(this.parent.parent.parent.manager).onBindServer(bindInfo, new BindManager$4$1$1$1$1(this, deviceBindInfo));
      }
   }

   @Override
   public void onFailure(Error e) {
      if(BindManager.isBindCanceled(this.parent.parent.parent.manager, this.parent.parent.parent.record)) {
         Logger.logInfo("groot-wear", "BindManager startRalvaliaFetchBindInfo onFailure, but canceled " + e);
      } else {
         Logger.logInfo("groot-wear", "BindManager startRalvaliaFetchBindInfo onFailure " + e);
         // A disconnect is requested before the caller is told of the failure, the same order used
         // by every failing step in this chain.
         this.parent.parent.parent.device.disconnect(null);
         if(this.parent.parent.parent.callback != null) {
            this.parent.parent.parent.callback.sendFailureMessage(e);
         }

      }
   }
}
