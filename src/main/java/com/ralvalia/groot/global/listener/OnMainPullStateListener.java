/*
 * Single-method callback that reports a state switching on or off through one boolean argument.
 */
package com.ralvalia.groot.global.listener;

public interface OnMainPullStateListener {
    void onStateChanged(boolean isActive);
}
