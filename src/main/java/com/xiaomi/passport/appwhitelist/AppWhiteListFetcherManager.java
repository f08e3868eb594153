/*
 * Loads the white list from shared preferences and refreshes it from the server at most about once
 * per 24 hours. In fetchOnline one thread does the network call while later callers only queue
 * Runnables under the lock. When that fetch ends, whether it succeeded, got a bad response or
 * threw, the list callback fires and all queued Runnables run. The stored update time gates new
 * fetches and is written only after a good response, before the list itself.
 */
package com.xiaomi.passport.appwhitelist;

import android.text.TextUtils;

import com.google.gson.Gson;
import com.xiaomi.passport.appwhitelist.pojo.AppWhiteList;
import com.xiaomi.passport.appwhitelist.pojo.AppWhiteListResponse;

import java.util.ArrayList;
import java.util.List;

public class AppWhiteListFetcherManager {

    private static final String TAG = "AppWhiteListFetcherMana";

    /**
     * Shared-preference store for the last fetched list as JSON and the time it was saved; before
     * the first save loadList gives null and loadUpdateTime gives 0.
     */
    public static class SPUtil extends SPUtilBase {

        public static final SPUtil instance = new SPUtil();

        private static final String SP_KEY_UPDATE_TIME = "updateTime";
        private static final String SP_KEY_APP_WHITE_LIST = "appWhiteList";
        private final Gson gson = new Gson();

        public AppWhiteList loadList() {
            String json = getString(SP_KEY_APP_WHITE_LIST);
            return gson.fromJson(json, AppWhiteList.class);
        }

        public long loadUpdateTime() {
            return getLong(SP_KEY_UPDATE_TIME, 0L);
        }

        public void saveList(AppWhiteList appWhiteList) {
            saveString(SP_KEY_APP_WHITE_LIST, gson.toJson(appWhiteList));
        }

        public void saveUpdateTime(long value) {
            saveLong(SP_KEY_UPDATE_TIME, value);
        }
    }

    public interface OnFetchedCallback {
        public void onFetched(AppWhiteList appWhiteList);
    }

    private AppWhiteListOnlineFetcher onlineFetcher = new AppWhiteListOnlineFetcher();
    /**
     * True while one thread is inside the network part of fetchOnline; read and written only under
     * lock.
     */
    private boolean onlineFlag;
    private final Object lock = new Object();
    private final List<Runnable> callbacks = new ArrayList<>();

    /**
     * Caller must hold lock; a null array and null elements are skipped.
     */
    private void addCallbacksNoLock(Runnable ...runnables) {
        if (runnables == null) {
            return;
        }
        for (Runnable runnable : runnables) {
            if (runnable != null) {
                callbacks.add(runnable);
            }
        }
    }

    /**
     * Runs the queued Runnables on the calling thread while the lock is held, then empties the
     * queue so each runs once.
     */
    private void notifyAndClearCallbacksNoLock() {
        for (Runnable runnable : callbacks) {
            runnable.run();
        }
        callbacks.clear();
    }

    /**
     * A response is usable only when it exists, has code 0, has result "ok" and carries a non-null
     * list.
     */
    public boolean badResponse(AppWhiteListResponse response) {
        return response == null ||
                response.code != 0 ||
                !TextUtils.equals("ok", response.result) ||
                response.appWhiteList == null;
    }

    public boolean couldFetchOnlineNow() {
        long DELTA = 1000 * 60 * 60 * 24;
        // The absolute difference makes a saved time in the future count as stale too. Example:
        // never fetched gives update time 0, so the gap is far above 86,400,000 ms and a fetch is
        // allowed.
        return Math.abs(SPUtil.instance.loadUpdateTime() - System.currentTimeMillis()) > DELTA;
    }


    public void fetchLocal(OnFetchedCallback onFetchedCallback) {
        AppWhiteList appWhiteList = SPUtil.instance.loadList();
        if (onFetchedCallback != null) {
            onFetchedCallback.onFetched(appWhiteList);
        }
    }

    public void fetchOnline(OnFetchedCallback onFetchedCallback, Runnable ...runnables) throws AppWhiteListOnlineFetcher.FetchException {
        AppWhiteList appWhiteList = null;

        synchronized (lock) {
            addCallbacksNoLock(runnables);
            // Another fetch is running, and its finally block will run the Runnables just queued.
            if (onlineFlag) {
                return;
            }
            if (!couldFetchOnlineNow()) {
                // Too soon for a new fetch, so waiters are released at once without calling
                // onFetchedCallback.
                notifyAndClearCallbacksNoLock();
                return;
            }
            onlineFlag = true;
        }

        try {
            // The network call runs outside the lock so other callers can queue Runnables
            // meanwhile.
            AppWhiteListResponse appWhiteListResponse = getOnlineFetcher().fetch();

            if (badResponse(appWhiteListResponse)) {
                // The finally block still runs and passes a null list to the callback; no update
                // time is saved, so the next call may fetch again.
                return;
            }

            SPUtil spUtil = SPUtil.instance;
            // save first, then set appWhiteList
            spUtil.saveUpdateTime(System.currentTimeMillis());
            spUtil.saveList(appWhiteListResponse.appWhiteList);

            appWhiteList = appWhiteListResponse.appWhiteList;
        } finally {
            synchronized (lock) {
                if (onFetchedCallback != null) {
                    // appWhiteList is null unless the response was good and saved; an exception
                    // from fetch also passes through here before propagating.
                    onFetchedCallback.onFetched(appWhiteList);
                }
                notifyAndClearCallbacksNoLock();
                onlineFlag = false;
            }
        }
    }

    public AppWhiteListOnlineFetcher getOnlineFetcher() {
        return onlineFetcher;
    }
    public void setOnlineFetcher(AppWhiteListOnlineFetcher onlineFetcher) {
        if (onlineFetcher == null) {
            throw new IllegalArgumentException("onlineFetcher == null");
        }
        synchronized (lock) {
            this.onlineFetcher = onlineFetcher;
        }
    }
}
