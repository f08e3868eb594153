/*
 * Reports the outcome of token verification as success or failure only, with no details.
 */
package com.ralvalia.groot.global.service.listener;

/**
 * @function Token验证监听
 */
public interface OnAuthListener {
    void onAuthSuccess();

    void onAuthFailure();
}
