/*
 * Waits on the watch by polling: initData starts checkRunState, and each read that still shows
 * loading, or fails, posts poll to run it again two seconds later on the main thread. The shared
 * done flag is set by openShell and onDestroy and checked at every entry point. It stops late
 * replies, queued polls and state events from opening the shell twice or starting another read.
 */
package com.ralvalia.groot.device.ui;

import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

import com.ralvalia.groot.device.base.BaseDeviceActivity;
import com.ralvalia.groot.global.device.Device;
import com.ralvalia.groot.global.model.entity.DeviceRunState;
import com.ralvalia.groot.lib.common.asynccallback.AsyncCallback;
import com.ralvalia.groot.lib.common.error.Error;
import com.ralvalia.groot.lib.log.Logger;

/**
 * Shown after the guide while a newly bound watch loads its resources (run state
 * STATE_LOADING): the run state is read again every two seconds, and once the watch has left
 * that state, or the connection is lost, the shell opens on its first tab.
 */
public class DeviceWatchSettingLoadingActivity extends BaseDeviceActivity {

    public static final long POLL_MILLIS = 2000L;

    public final Handler handler = new Handler(Looper.getMainLooper());
    /**
     * Set once the activity leaves; any work that arrives later checks it and stops.
     */
    public boolean done;

    public final Runnable poll = new Runnable() {
        @Override
        public void run() {
            checkRunState();
        }
    };

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setLayoutWithStatusBar(R.layout.device_activity_watch_setting_loading, false, true);
    }

    @Override
    public void initView() {
    }

    @Override
    public void initData() {
        checkRunState();
    }

    @Override
    public void onBackPressed() {
        // The watch is still setting up; leaving goes through the shell once it is done.
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        done = true;
        // Drops a queued poll so that no read starts after the activity is gone.
        handler.removeCallbacks(poll);
    }

    @Override
    public void onDeviceStateChange(Device.State state) {
        if (state == Device.State.DISCONNECTED || state == Device.State.UNBIND) {
            openShell();
        }
    }

    public final void checkRunState() {
        if (done) {
            return;
        }
        // A lost connection ends the wait at once instead of queueing reads that can't succeed.
        if (!isDeviceConnected()) {
            openShell();
            return;
        }
        getBleService().getDeviceRunState(new AsyncCallback<DeviceRunState, Error>() {
            @Override
            public void onSuccess(DeviceRunState state) {
                if (done) {
                    return;
                }
                Logger.logInfo(logTag, "getDeviceRunState:" + (state == null ? null : state.getMainState()));
                // A null state counts as a finished load and opens the shell.
                if (state != null && state.getMainState() == DeviceRunState.STATE_LOADING) {
                    handler.postDelayed(poll, POLL_MILLIS);
                } else {
                    openShell();
                }
            }

            @Override
            public void onFailure(Error error) {
                Logger.logError(logTag, "getDeviceRunState onFailure:" + error);
                if (done) {
                    return;
                }
                // A failed read is retried after the same delay, with no limit on the number of
                // attempts.
                handler.postDelayed(poll, POLL_MILLIS);
            }
        });
    }

    public final void openShell() {
        if (done) {
            return;
        }
        // Set before leaving, so a second disconnect event or a late reply stops at the guard
        // above.
        done = true;
        handler.removeCallbacks(poll);
        Bundle bundle = new Bundle();
        // 0 selects the shell's first tab.
        bundle.putInt("key_fragment", 0);
        gotoActivity("/app/shell", bundle);
        finish();
    }
}
