/*
 * Stand-in for the card-service (TSM) SDK's task against the FMSH NFC service (vendored ticket
 * pieces): it runs doInBackground with the service the phone offers, if any.
 */
package com.miui.tsmclient.model.fmsh;

import android.content.Context;

import cn.com.fmsh.nfcos.client.service.xm.CardAppManager;

import com.miui.tsmclient.model.BaseResponse;

public abstract class FmshAppTask {
    protected final Context mContext;

    public FmshAppTask(Context context) {
        mContext = context;
    }

    /** The FMSH service bound on this phone; this phone has none, so null. */
    public CardAppManager getService() {
        return null;
    }

    public abstract BaseResponse doInBackground();
}
