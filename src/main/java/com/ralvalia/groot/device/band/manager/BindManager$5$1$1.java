/*
 * Delayed task, posted by BindManager$5$1, that repeats the token-characteristic notification
 * request on the device held by BindManager$5; its result goes to BindManager$5$1$1$1.
 */
package com.ralvalia.groot.device.band.manager;

import com.ralvalia.groot.lib.ble.BleSetting;
import com.ralvalia.groot.lib.log.Logger;

public class BindManager$5$1$1 implements Runnable {
   public final BindManager$5$1 parent;

   public BindManager$5$1$1(BindManager$5$1 outer) {
      this.parent = outer;
   }

   @Override
   public void run() {
      Logger.logInfo("groot-wear", "BindManager notify CHARACTER_MI_TOKEN retry");
      this.parent.parent.val$device.notify(BleSetting.SERVICE_MI, BleSetting.CHARACTER_MI_TOKEN, new BindManager$5$1$1$1(this));
   }
}
