/*
 * Runnable that sends the cancel-bind acknowledgement to the band through BleApi, using the
 * device's BLE manager. It keeps the manager, device, bind record and caller callback so that
 * BindManager$2$1 can clean up and report once the acknowledgement completes.
 */
package com.ralvalia.groot.device.band.manager;

import com.ralvalia.groot.device.band.ble.stack.app.BleApi;
import com.ralvalia.groot.device.band.device.WearDevice;
import com.ralvalia.groot.lib.common.asynccallback.AsyncCallback;
import com.ralvalia.groot.lib.log.Logger;

public class BindManager$2 implements Runnable {
   public final BindManager.BindRecord record;
   public final WearDevice device;
   public final AsyncCallback callback;
   public final BindManager manager;

   public BindManager$2(BindManager manager, WearDevice device, BindManager.BindRecord record, AsyncCallback callback) {
      this.manager = manager;
      this.device = device;
      this.record = record;
      this.callback = callback;
   }

   @Override
   public void run() {
      Logger.logInfo("groot-wear", "BindManager.cancelBind BleApi.startBindAckCancel");
      BleApi.startBindAckCancel(this.device.getBleManager(), new BindManager$2$1(this));
   }
}
