/*
 * Decides whether a calling app, identified by uid, may use a given sid, using an in-memory map of
 * white-list entries keyed by package name. The map is filled from stored JSON when the singleton
 * is built, and it is replaced whenever the fetcher manager reports a list. A caller is allowed if
 * it has this app's uid, shares this app's signature, or has a valid certificate whose hashes and
 * sid both match its entry. On non-stable builds, flag files under a system folder can also grant
 * signature or sid access. When no package passes and the 24-hour window allows, an online fetch
 * is run and a pending result with a latch is returned.
 */
package com.xiaomi.passport.appwhitelist;

import android.content.Context;
import android.text.TextUtils;

import com.xiaomi.accountsdk.utils.AccountLog;
import com.xiaomi.accountsdk.utils.VersionUtils;
import com.xiaomi.passport.appwhitelist.pojo.AppSignatureHash;
import com.xiaomi.passport.appwhitelist.pojo.AppWhiteList;
import com.xiaomi.passport.appwhitelist.pojo.AppWhiteListEntry;

import java.io.File;
import java.io.IOException;
import java.util.HashMap;
import java.util.concurrent.CountDownLatch;

public class AppWhiteListManager {
    public static class Holder {
        /**
         * Created on first access of Holder.INSTANCE, which getInstance reaches only after setting
         * the global context, so the constructor's local load can read shared preferences.
         */
        private static final AppWhiteListManager INSTANCE = new AppWhiteListManager();

        private Holder() {}
    }

    /**
     * The shared constants carry a latch with count zero, so await on them returns at once; only
     * the pending result from checkCallerPermission carries a latch that may block.
     */
    public static class CheckPermissionResult {

        public enum ResultType {
            ALLOW, // success

            DENIED_INVALID_SIGNATURE, // failed
            DENIED_QUERY_TOO_FREQUENTLY, // failed
            DENIED_NO_PERMISSION, // failed
            PENDING_ONLINE_WHITE_LIST_FETCHING, // pending online white list fetching
            FETCH_ERROR_IO_EXCEPTION, // failed, IO exception
            FETCH_ERROR_OTHER_EXCEPTION, // failed, other exception
        }

        public static final CheckPermissionResult RESULT_OF_ALLOW = new CheckPermissionResult(ResultType.ALLOW);
        public static final CheckPermissionResult RESULT_OF_INVALID_SIGNATURE = new CheckPermissionResult(ResultType.DENIED_INVALID_SIGNATURE);
        public static final CheckPermissionResult RESULT_OF_QUERY_TOO_FREQUENTLY = new CheckPermissionResult(ResultType.DENIED_QUERY_TOO_FREQUENTLY);
        public static final CheckPermissionResult RESULT_OF_NO_PERMISSION = new CheckPermissionResult(ResultType.DENIED_NO_PERMISSION);
        public static final CheckPermissionResult RESULT_OF_PENDING_ONLINE_FETCHING = new CheckPermissionResult(ResultType.PENDING_ONLINE_WHITE_LIST_FETCHING);
        public static final CheckPermissionResult RESULT_OF_IO_EXCEPTION = new CheckPermissionResult(ResultType.FETCH_ERROR_IO_EXCEPTION);
        public static final CheckPermissionResult RESULT_OF_OTHER_EXCEPTION = new CheckPermissionResult(ResultType.FETCH_ERROR_OTHER_EXCEPTION);

        public final ResultType type;

        /**
         * Released when the online fetch this result waits on has finished.
         */
        private final CountDownLatch latch;

        public void await() throws InterruptedException {
            this.latch.await();
        }

        private CheckPermissionResult(ResultType resultType) {
            this(resultType, new CountDownLatch(0));
        }

        private CheckPermissionResult(ResultType resultType, CountDownLatch latch) {
            this.type = resultType;
            this.latch = latch;
        }

    }

    public static enum SidCategory {
        NORMAL
        , GUEST_ACCOUNT
    }

    /**
     * Grants extra access when marker files exist under a fixed system folder, but never when
     * VersionUtils reports a stable build.
     */
    public static class SuperPermissionInjectionChecker {

        private static final String FOLDER = "/data/system/xiaomiaccount/appWhiteList/inject/";
        private static final String FOLDER_SID = FOLDER + "sid/";
        private static final String FOLDER_SIGNATURE = FOLDER + "signature/";
        private static final String SUPER_SID = "any";

        /**
         * True only for an existing regular file; a directory with the same name does not count.
         */
        private boolean checkFile(String path) {
            if (VersionUtils.isMiuiStableVersion()) {
                return false;
            }
            File file = new File(path);
            return file.exists() && file.isFile();
        }

        /**
         * Example: callerKey "com.a" and sid "b" check FOLDER_SID plus "com.a.b", then the
         * wildcard file FOLDER_SID plus "com.a.any".
         */
        public boolean checkSid(String callerKey, String sid) {
            return checkFile(String.format("%s%s.%s", FOLDER_SID, callerKey, sid)) ||
                    checkFile(String.format("%s%s.%s", FOLDER_SID, callerKey, SUPER_SID));
        }

        /**
         * The file name is the package name alone, directly under the signature folder.
         */
        public boolean checkSignature(String callerKey) {
            return checkFile(String.format("%s%s", FOLDER_SIGNATURE, callerKey));
        }
    }

    /**
     * Maps package name to entry; every read and write holds entryMapLock.
     */
    private final HashMap<String, AppWhiteListEntry> entryMap = new HashMap<String, AppWhiteListEntry>();
    private final Object entryMapLock = new Object();
    private final AppSignatureUtil signatureUtil;
    private final QueryFrequencyManager frequencyManager;
    private final AppWhiteListFetcherManager fetcherManager;

    private static final String TAG = "AppWhiteListManager";
    private static final String SID_GUEST_ACCOUNT_PREFIX = "ga:";

    /**
     * Sets the global context on every call, replacing any earlier one, before the singleton can
     * be created.
     */
    public static AppWhiteListManager getInstance(Context context) {
        GlobalSetting.setGlobalContext(context);
        return Holder.INSTANCE;
    }

    public static AppWhiteListManager newInstanceForTest(
            AppWhiteListFetcherManager fetcherManager,
            QueryFrequencyManager frequencyManager,
            AppSignatureUtil signatureUtil) {
        return new AppWhiteListManager(fetcherManager, frequencyManager, signatureUtil);
    }

    /**
     * Default wiring for the singleton; the delegating constructor also loads the stored entries.
     */
    private AppWhiteListManager() {
        this(new AppWhiteListFetcherManager(), new QueryFrequencyManager(), new AppSignatureUtil());
    }

    private AppWhiteListManager(AppWhiteListFetcherManager afetcherManager,
                                QueryFrequencyManager afrequencyManager,
                                AppSignatureUtil asignatureUtil) {
        if (afetcherManager == null) {
            throw new  IllegalArgumentException("afetcherManager == null");
        }
        if (afrequencyManager == null) {
            throw new  IllegalArgumentException("afrequencyManager == null");
        }
        if (asignatureUtil == null) {
            throw new  IllegalArgumentException("asignatureUtil == null");
        }
        fetcherManager = afetcherManager;
        frequencyManager = afrequencyManager;
        signatureUtil = asignatureUtil;
        // onFetchedCallback is already set here, because field initializers run before the
        // constructor body even though this one is declared below it.
        fetcherManager.fetchLocal(onFetchedCallback);
    }

    /**
     * Both local and online fetch results arrive here, so a null list, such as the one passed
     * after a failed online fetch, leaves the entry map empty.
     */
    private final AppWhiteListFetcherManager.OnFetchedCallback onFetchedCallback = new AppWhiteListFetcherManager.OnFetchedCallback() {
        @Override
        public void onFetched(AppWhiteList appWhiteList) {
            AppWhiteListManager.this.updateEntries(appWhiteList);
        }
    };

    /**
     * Only swaps the fetcher used by later online fetches and does not start a fetch.
     */
    public void setup(AppWhiteListOnlineFetcher onlineFetcher) {
        if (onlineFetcher == null) {
            throw new IllegalArgumentException("onlineFetcher == null");
        }
        fetcherManager.setOnlineFetcher(onlineFetcher);
    }

    public void updateEntries(AppWhiteList newWhiteList) {
        synchronized (entryMapLock) {
            // The map is cleared before refilling, so a null list or a null entries array leaves
            // it empty; with duplicate package names the last entry wins.
            entryMap.clear();
            if (newWhiteList != null && newWhiteList.entries != null) {
                for (AppWhiteListEntry entry : newWhiteList.entries) {
                    entryMap.put(entry.packageName, entry);
                }
            }
        }
    }

    /**
     * A calculated hash matches if it equals any hash listed for the package; otherwise the
     * signature flag file decides. An empty package name or a null hash gives false without
     * checking the flag file.
     */
    public boolean checkAppSignature(String packageName, AppSignatureHash appSignatureHashCalculated) {
        if (TextUtils.isEmpty(packageName) || appSignatureHashCalculated == null) {
            return false;
        }
        AppWhiteListEntry entry = getEntry(packageName);
        if (entry != null && entry.signatureHashes != null) {
            for (AppSignatureHash appSignatureHash : entry.signatureHashes) {
                if (appSignatureHashCalculated.equals(appSignatureHash)) {
                    return true;
                }
            }
        }
        return getSuperPermissionInjectionChecker().checkSignature(packageName);
    }


    public boolean checkSid(String packageName, String sid, SidCategory sidCategory) {
        if (sidCategory == null) {
            throw new IllegalArgumentException("sidCategory == null");
        }
        if (TextUtils.isEmpty(packageName) || TextUtils.isEmpty(sid)) {
            return false;
        }
        // Sids with this prefix pass for any package, before category handling and without needing
        // an entry.
        if (sid.startsWith("weblogin:")) {
            return true;
        }
        // Guest-account sids are compared in prefixed form. Example: sid "abc" becomes "ga:abc",
        // while "ga:abc" stays unchanged. The flag-file check also sees the prefixed sid.
        if (sidCategory == SidCategory.GUEST_ACCOUNT && !sid.startsWith(SID_GUEST_ACCOUNT_PREFIX)) {
            sid = SID_GUEST_ACCOUNT_PREFIX + sid;
        }
        AppWhiteListEntry entry = getEntry(packageName);
        if (entry != null && entry.sids != null) {
            // The "any" wildcard counts only as the first listed sid; anywhere else in the array
            // it matches only a sid literally equal to "any".
            if (entry.sids.length > 0 && TextUtils.equals("any", entry.sids[0])) {
                return true;
            }
            for (String s : entry.sids) {
                if (TextUtils.equals(s, sid)) {
                    return true;
                }
            }
        }
        // Fallback for packages with no entry, no sid list, or no matching sid.
        return getSuperPermissionInjectionChecker().checkSid(packageName, sid);
    }

    public AppWhiteListEntry getEntry(String packageName){
        synchronized (entryMapLock) {
            return entryMap.get(packageName);
        }
    }

    public CheckPermissionResult checkCallerPermission(Context context, int uid, String sid, boolean checkQueryFrequency) {
        return checkCallerPermission(context, uid, sid, SidCategory.NORMAL, checkQueryFrequency);
    }

    public CheckPermissionResult checkCallerPermission(Context context, int uid, String sid, SidCategory sidCategory, boolean checkQueryFrequency) {
        if (sidCategory == null) {
            throw new IllegalArgumentException("sidCategory == null");
        }
        // Calls from this app's own uid are allowed without any lookup.
        if (uid == context.getApplicationInfo().uid) {
            return CheckPermissionResult.RESULT_OF_ALLOW;
        }
        // Several packages can share one uid; null means no package is known for it.
        String[] array = context.getPackageManager().getPackagesForUid(uid);
        if (array == null) {
            return CheckPermissionResult.RESULT_OF_NO_PERMISSION;
        }
        // Packages are tried in order, and the first same-signature or fully matching package
        // allows. A frequency limit or an invalid certificate on any package ends the loop with a
        // denial before later packages are tried.
        for (String packageName : array) {
            if (signatureUtil.sameSignatureWithMe(packageName)) {
                return CheckPermissionResult.RESULT_OF_ALLOW;
            }
            // Runs before the certificate check, so every attempt that reaches here counts toward
            // the package's daily quota even if it fails afterwards.
            if (checkQueryFrequency && !frequencyManager.checkFrequency(packageName)) {
                return CheckPermissionResult.RESULT_OF_QUERY_TOO_FREQUENTLY;
            }

            AppSignatureHash appSignatureHashCalculated = signatureUtil.getValidSignatureHash(packageName);

            if (appSignatureHashCalculated == null) {
                return CheckPermissionResult.RESULT_OF_INVALID_SIGNATURE;
            }

            // checkSid runs only if the signature matched; a failing pair moves on to the next
            // package.
            if (checkAppSignature(packageName, appSignatureHashCalculated) && checkSid(packageName, sid, sidCategory)) {
                return CheckPermissionResult.RESULT_OF_ALLOW;
            }
        }


        // No package matched, and within 24 hours of the last saved fetch the local list is final.
        if (!fetcherManager.couldFetchOnlineNow()) {
            return CheckPermissionResult.RESULT_OF_NO_PERMISSION;
        }

        // Counted down by the Runnable passed to fetchOnline, which runs when this fetch, or one
        // already running on another thread, finishes.
        final CountDownLatch latch = new CountDownLatch(1);
        // Has a count of zero, so awaiting an error result never blocks.
        final CountDownLatch failedLatch = new CountDownLatch(0);


        try {
            // fetchOnline makes the network call on this thread unless another fetch is running.
            // In that case it returns at once and the latch is released later.
            fetcherManager.fetchOnline(onFetchedCallback, new Runnable(){
                @Override
                public void run() {
                    latch.countDown();
                }
            });
            // the latch is released once the online fetch has finished
            return new CheckPermissionResult(CheckPermissionResult.ResultType.PENDING_ONLINE_WHITE_LIST_FETCHING, latch);
        } catch (AppWhiteListOnlineFetcher.FetchException e) {
            AccountLog.w(TAG, e.getMessage());
            // Classifies the failure by its wrapped cause: an IOException gives the IO result, and
            // anything else gives the other-exception result.
            CheckPermissionResult.ResultType resultType = (e.getCause() instanceof IOException) ?
                    CheckPermissionResult.ResultType.FETCH_ERROR_IO_EXCEPTION
                    : CheckPermissionResult.ResultType.FETCH_ERROR_OTHER_EXCEPTION;
            return new CheckPermissionResult(resultType, failedLatch);
        }
    }

    /**
     * Returns a fresh checker on each call; the checker keeps no state.
     */
    public SuperPermissionInjectionChecker getSuperPermissionInjectionChecker() {
        return new SuperPermissionInjectionChecker();
    }
}
