/*
 * Stand-in for the card-service (TSM) SDK's FMSH card client (vendored ticket pieces): runs tasks
 * against the FMSH NFC service, which this phone doesn't have, so its tasks answer "service
 * unavailable" and logging in fails.
 */
package com.miui.tsmclient.model.fmsh;

import android.content.Context;
import android.os.RemoteException;

import cn.com.fmsh.nfcos.client.service.xm.CardAppManager;

import com.miui.tsmclient.model.BaseResponse;
import com.miui.tsmclient.net.TSMAuthManager;

import java.io.IOException;

public class FmshCardClient {
    protected String mBussinessType;
    protected TSMAuthManager mTSMAuthManager = new TSMAuthManager();

    protected BaseResponse executeTask(FmshAppTask task) {
        return task.doInBackground();
    }

    protected boolean login(CardAppManager service, Context context, int businessType) throws RemoteException {
        return false;
    }

    /** The secure element's id, read through the FMSH service; there is none to read it. */
    public byte[] getSeid(Context context) throws IOException {
        throw new IOException("no FMSH service");
    }

    public void shutDown() {
    }
}
