/*
 * Stand-in for the card-service (TSM) SDK's call result: a result code (0 is success), a message
 * and the data the call returns.
 */
package com.miui.tsmclient.model;

public class BaseResponse {
    public int mResultCode;
    public String mMsg;
    public Object[] mDatas;

    public BaseResponse(int resultCode, Object... datas) {
        this(resultCode, "", datas);
    }

    public BaseResponse(int resultCode, String msg, Object... datas) {
        mResultCode = resultCode;
        mMsg = msg;
        mDatas = datas;
    }

    public boolean isSuccess() {
        return mResultCode == 0;
    }
}
