/*
 * Decides whether a device feature, named by one of the string keys below, is available for a
 * product id and firmware version. Each call goes through one nested switch, first on the key and
 * then on the pid. For pid 1, most keys compare the version with a per-key threshold using
 * FwVerUtil.compare and count a result of zero or more as supported. Pids 2 to 4 are usually
 * supported outright, and two keys also list pids 12 or 13. Unknown keys and unlisted pids give
 * false.
 */
package com.ralvalia.groot.global.compat;

import android.text.TextUtils;

import com.ralvalia.groot.lib.common.util.FwVerUtil;
import com.ralvalia.groot.lib.log.Logger;

public class Compat {

    /**
     * Feature keys matched by isSupported. They are private, so callers must pass these exact
     * strings; any other text reaches the default branch and returns false.
     */
    private static final String KEY_MI_UNLOCK = "mi_unlock";
    private static final String KEY_BIND_ACK = "bind_ack";
    private static final String KEY_BLANK_CARD = "blank_card";
    private static final String KEY_BLANK_CARD_ISSUED = "blank_card_issued";
    private static final String KEY_DEVICE_RUN_STATE = "device_run_state";
    private static final String KEY_TRANSIT_RECHARGE_START = "transit_recharge_start";
    private static final String KEY_SWITCH_LANGUAGE = "switch_language";
    private static final String KEY_MAC_REVERSE = "mac_reverse";
    private static final String KEY_MI_JIA = "mijia";
    private static final String KEY_HEY_BAND_DID_NOT_HAVE = "hey_band_did_not_have";
    private static final String KEY_DEVICE_REPAIR = "device_repair";
    private static final String KEY_SYNC_TIME_TIMEZONE = "sync_time_timezone";
    private static final String KEY_SYNC_TIME = "sync_time";
    private static final String KEY_SEND_APP_STATUS = "send_app_status";
    private static final String KEY_COMMON_APP = "common_app";
    private static final String KEY_BAILEYS_APP_HIDE = "baileys_app_hide";

    /**
     * Pid 1 needs a minimum firmware version for most features; the other listed pids are supported outright.
     */
    public static boolean isSupported(String key, int pid, String version) {
        // Starts false, so a key or pid without a matching case returns false with no extra code.
        boolean isSupport = false;
        // A pid of zero or below is rejected and logged before the key is looked at, so even a
        // known key returns false.
        if (pid <= 0) {
            Logger.logError("groot-base", "Compat.isSupport ralvaliaPid:" + pid);
            return false;
        }

        // A null or empty version is rejected here, even for pids supported regardless of version,
        // so FwVerUtil.compare never gets an empty string from this method.
        if (TextUtils.isEmpty(version)) {
            Logger.logError("groot-base", "Compat.isSupport fwVer:" + version);
            return false;
        }

        // A switch on a String throws NullPointerException for a null key, so key must not be
        // null. Example: ("switch_language", 3, any non-empty version) returns true, while pid 5
        // with the same key hits the inner default and returns false.
        switch (key) {
            case KEY_SWITCH_LANGUAGE:
                switch (pid) {
                    case 1:
                        // Pid 1 needs firmware at or above 1.13.74. A negative compare result for
                        // older firmware leaves isSupport false.
                        if (FwVerUtil.compare(version, "1.13.74") >= 0) {
                            isSupport = true;
                        }
                        break;
                    case 2:
                    case 3:
                    case 4:
                        isSupport = true;
                        break;
                    default:
                        break;
                }
                break;
            case KEY_MI_UNLOCK:
                // Pid 3 is not listed for this key, so it gets false here even though it passes
                // for most other keys.
                switch (pid) {
                    case 1:
                        isSupport = FwVerUtil.compare(version, "1.13.73") >= 0;
                        break;
                    case 2:
                    case 4:
                        isSupport = true;
                        break;
                    default:
                        break;
                }
                break;
            case KEY_BIND_ACK:
                switch (pid) {
                    case 1:
                        isSupport = FwVerUtil.compare(version, "0.4.12") >= 0;
                        break;
                    case 2:
                    case 3:
                    case 4:
                        isSupport = true;
                        break;
                    default:
                        break;
                }
                break;
            case KEY_BLANK_CARD:
                switch (pid) {
                    case 1:
                        isSupport = FwVerUtil.compare(version, "1.10.00") >= 0;
                        break;
                    case 2:
                    case 3:
                    case 4:
                        isSupport = true;
                        break;
                    default:
                        break;
                }
                break;
            case KEY_BLANK_CARD_ISSUED:
                switch (pid) {
                    case 1:
                        isSupport = FwVerUtil.compare(version, "1.10.01") >= 0;
                        break;
                    case 2:
                    case 3:
                    case 4:
                        isSupport = true;
                        break;
                    default:
                        break;
                }
                break;
            case KEY_DEVICE_RUN_STATE:
                switch (pid) {
                    case 1:
                        isSupport = FwVerUtil.compare(version, "0.3.95") >= 0;
                        break;
                    case 2:
                    case 3:
                    case 4:
                        isSupport = true;
                        break;
                    default:
                        break;
                }
                break;
            case KEY_TRANSIT_RECHARGE_START:
                // This inner switch has no default branch. An unlisted pid leaves isSupport at its
                // initial false, the same as an explicit default.
                switch (pid){
                    case 2:
                    case 3:
                    case 4:
                        isSupport = true;
                        break;
                    case 1:
                        isSupport = FwVerUtil.compare(version, "0.4.30") >= 0;
                        break;
                }
                break;
            case KEY_MAC_REVERSE:
                switch (pid){
                    case 2:
                    case 3:
                    case 4:
                        isSupport = true;
                        break;
                    case 1:
                        // Pid 1 has two ways in: firmware at or above 0.4.83, or a version that
                        // compares exactly equal to 0.0.2. Versions between the two are
                        // unsupported.
                        isSupport = FwVerUtil.compare(version, "0.4.83") >= 0
                            || FwVerUtil.compare(version, "0.0.2") == 0;
                        break;
                    default:
                        break;
                }
                break;
            case KEY_MI_JIA:
                switch (pid){
                    case 2:
                    case 3:
                    case 4:
                        isSupport = true;
                        break;
                    case 1:
                        isSupport = FwVerUtil.compare(version, "0.5.0") >= 0;
                        break;
                    default:
                        break;
                }
                break;

            case KEY_HEY_BAND_DID_NOT_HAVE:
                // Only pid 3 qualifies, regardless of version; pid 1 gets false even on new
                // firmware.
                switch (pid){
                    case 3:
                        isSupport = true;
                        break;
                }
                break;
            case KEY_DEVICE_REPAIR:
                switch (pid){
                    case 1:
                        isSupport = FwVerUtil.compare(version, "1.1.0") >= 0;
                        break;
                    case 2:
                    case 3:
                    case 4:
                    // Pids 12 and 13 are supported outright for this key, in addition to 2 to 4.
                    case 12:
                    case 13:
                        isSupport = true;
                        break;
                }
                break;
            case KEY_SYNC_TIME_TIMEZONE:
                switch (pid){
                    case 1:
                        isSupport = FwVerUtil.compare(version, "1.12.11") >= 0;
                        break;
                    case 2:
                    case 3:
                    case 4:
                        isSupport = true;
                        break;
                }
                break;

            case KEY_SYNC_TIME:
                switch (pid){
                    case 1:
                        isSupport = FwVerUtil.compare(version, "1.9.20") >= 0;
                        break;
                    case 2:
                    case 3:
                    case 4:
                        isSupport = true;
                        break;
                }
                break;

            case KEY_SEND_APP_STATUS:
                switch (pid){
                    case 1:
                        isSupport = FwVerUtil.compare(version, "0.6.0") >= 0;
                        break;
                    case 2:
                    case 3:
                    case 4:
                        isSupport = true;
                        break;
                }
                break;
            case KEY_COMMON_APP:
                switch (pid) {
                    case 2:
                    case 3:
                    case 4:
                        isSupport = true;
                        break;
                    case 1:
                        isSupport = FwVerUtil.compare(version, "1.13.39") >= 0;
                        break;

                }
                break;

            case KEY_BAILEYS_APP_HIDE:
                // Only pid 12 qualifies, and only with firmware at or above the four-part
                // threshold 1.0.20.0. Every other pid, including 1 to 4, gets false.
                switch (pid) {
                    case 12:
                        isSupport  = FwVerUtil.compare(version, "1.0.20.0") >= 0;
                        break;
                }
                break;

            // Reached for any key not matched above, including unknown strings.
            default:
                isSupport = false;
                break;
        }
        return isSupport;
    }
}
