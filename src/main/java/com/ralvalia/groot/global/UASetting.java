/*
 * Builds and caches a user-agent string of the form
 * Android-version-model-versionName-channel-brand-rom from device details, escaping any character
 * outside printable ASCII. getUserAgent fills the cache once under a lock. encodeUserAgent does
 * the escaping and relies on isAsciiPrintable and isPrintableChar to decide what to escape.
 */
package com.ralvalia.groot.global;

import android.content.Context;
import android.text.TextUtils;

import com.ralvalia.groot.lib.common.util.SystemUtil;

import java.net.URLEncoder;

public class UASetting {
    public static Object lock = new Object();
    public static String userAgent;

    public static boolean isPrintableChar(char c) {
        // Printable ASCII runs from 0x20 (space) to 0x7e ('~'). Tabs, newlines and all non-ASCII
        // chars give false.
        return c > 0x1f && c < 0x7f;
    }

    public static boolean isAsciiPrintable(String string) {
        // A null or empty string counts as printable, so it would pass through unescaped.
        if (TextUtils.isEmpty(string)) {
            return true;
        }
        int sz = string.length();
        for (int i = 0; i < sz; i++) {
            if (isPrintableChar(string.charAt(i)) == false) {
                return false;
            }
        }
        return true;
    }

    public static String getUserAgent(Context context, boolean isDebug, String channel, int environment) {
        synchronized (lock) {
            // Only the first call builds the value. Later calls return the cached string and
            // ignore their context and channel. isDebug and environment are never used here.
            if (UASetting.userAgent == null) {
                String androidVersion = SystemUtil.getAndroidVersion();
                String deviceModel = SystemUtil.getDeviceModel();
                String versionName = SystemUtil.getVersionName(context);
                String deviceBrand = SystemUtil.getDeviceBrand();
                String romVersion = SystemUtil.getRomVersion();
                StringBuilder userAgentValue = new StringBuilder("Android");
                // Hyphens separate the fields, so hyphens inside values become spaces: a version
                // "8.0-beta" becomes "8.0 beta". String.valueOf turns a null channel into "null".
                androidVersion = androidVersion.replace("-", " ");
                deviceModel = deviceModel.replace("-", " ");
                versionName = versionName.replace("-", " ");
                deviceBrand = deviceBrand.replace("-", " ");
                romVersion = romVersion.replace("-", " ");
                channel = String.valueOf(channel).replace("-", " ");
                userAgentValue.append("-").append(androidVersion)
                        .append("-").append(deviceModel)
                        .append("-").append(versionName)
                        .append("-").append(channel)
                        .append("-").append(deviceBrand)
                        .append("-").append(romVersion);
                UASetting.userAgent = encodeUserAgent(userAgentValue.toString());
            }
        }
        return UASetting.userAgent;
    }

    public static String encodeUserAgent(String agent) {
        if (TextUtils.isEmpty(agent)) {
            return "";
        }
        if (isAsciiPrintable(agent)) {
            return agent;
        }
        // Each non-printable char is URL-encoded as UTF-8, so 'é' becomes "%C3%A9". Printable
        // chars, spaces included, are copied unchanged.
        try {
            final StringBuilder newAgent = new StringBuilder(agent.length());
            int length = agent.length();
            for (int i = 0; i < length; i++) {
                char c = agent.charAt(i);
                if (!UASetting.isPrintableChar(c)) {
                    String encodeStr = URLEncoder.encode("" + c, "UTF-8");
                    newAgent.append(encodeStr);
                } else {
                    newAgent.append(c);
                }
            }
            return newAgent.toString();
        } catch (Exception e) {
            e.printStackTrace();
            return agent;
        }
    }
}
