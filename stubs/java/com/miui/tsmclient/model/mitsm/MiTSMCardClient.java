/*
 * Stand-in for the card-service (TSM) SDK's own TSM client (vendored ticket pieces): the preload
 * step of a ticket issue, which the TSM server would run; none answers here, so it reports the
 * service unavailable (code 3).
 */
package com.miui.tsmclient.model.mitsm;

import android.content.Context;
import android.os.Bundle;

import com.miui.tsmclient.entity.CardInfo;
import com.miui.tsmclient.model.BaseResponse;

public class MiTSMCardClient {
    public BaseResponse issue(Context context, CardInfo cardInfo, Bundle param) {
        return new BaseResponse(3);
    }
}
