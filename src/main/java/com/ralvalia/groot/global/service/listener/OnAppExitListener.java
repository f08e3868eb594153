/*
 * Callback that ModuleManager.notifyAppExit runs once for each registered listener.
 */
package com.ralvalia.groot.global.service.listener;

public interface OnAppExitListener {

    void onAppExit();

}
