package com.ralvalia.groot.lib.common.error;

import android.os.Bundle;

/**
 * @desc 服务器错误
 */
public class ServerError extends Error {

    public ServerError(String detail) {
        super(SERVER_CODE, DEFAULT_CODE, detail);
    }

    public ServerError(int code, String detail) {
        super(SERVER_CODE, code, detail);
    }


    private Bundle bundle;

    public Bundle getBundle() {
        return bundle;
    }

    public void setBundle(Bundle bundle) {
        this.bundle = bundle;
    }
}
