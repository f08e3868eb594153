/*
 * Declares a callback that reports whether an operation succeeded.
 */
package com.ralvalia.groot.lib.common.listener;

/**
 * 用于回调操作结果
 */
public interface OnResultListener extends IListener {
    void onResult(boolean isSuccess);
}
