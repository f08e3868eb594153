/*
 * Decides whether a URL should leave the WebView and which activity may take it. isOpenableUrl
 * accepts any non-empty URL whose scheme is neither http nor https. checkIsOpenableIntent then
 * asks the package manager for matching activities and returns the first one whose package is on
 * the fixed list or matches the pattern, or null when none qualifies.
 */
package com.norlatix.ucashier.sdk.app;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.text.TextUtils;

import java.util.List;
import java.util.regex.Pattern;

class UrlResolver {
    /**
     * Accepts the prefix followed by one or more dot-separated lowercase segments, so a name that
     * is only the prefix does not match.
     */
    private static final String WHITE_PACKAGE_LIST_REG = "^com.xiaomi(\\.{1}[a-z]{1,}){1,}$";
    private static final String HTTP_SCHEME = "http";
    private static final String HTTPS_SCHEME = "https";
    /**
     * Exact package names, checked before the pattern.
     */
    private static final String[] WHITE_PACKAGE_LIST = new String[] {
            "com.norlatix.wallet",
            "com.miui.dalmedor",

            // Third party pay app
            "com.tencent.mm",
            "com.eg.android.AlipayGphone",
    };

    /**
     * Check if can open the intent or not.
     */
    public static ResolveInfo checkIsOpenableIntent(Context context, Intent intent) {
        // A null context or intent returns null without querying.
        if (context != null && intent != null) {
            PackageManager pm = context.getPackageManager();

            List<ResolveInfo> infos = pm.queryIntentActivities(intent, 0);
            if (infos == null) {
                return null;
            }

            // Follows the package manager's result order, so the first allowed activity wins even
            // if a later one also qualifies.
            for (int i = 0; i < infos.size(); ++i) {
                ResolveInfo info = infos.get(i);
                if (isWhiteListPackage(info.activityInfo.packageName)) {
                    return info;
                }
            }
        }

        return null;
    }

    /**
     * Check the given url is an openable url or not.
     */
    public static boolean isOpenableUrl(String url) {
        if (TextUtils.isEmpty(url)) {
            return false;
        }

        Uri uri = Uri.parse(url);
        // A URL without a scheme, such as a bare path, has a null scheme and so counts as
        // openable.
        return !HTTP_SCHEME.equals(uri.getScheme())
                && !HTTPS_SCHEME.equals(uri.getScheme());
    }

    private static boolean isWhiteListPackage(String packageName) {
        for (String name : WHITE_PACKAGE_LIST) {
            if (TextUtils.equals(name, packageName)) {
                return true;
            }
        }

        if (Pattern.matches(WHITE_PACKAGE_LIST_REG, packageName)) {
            return true;
        }

        return false;
    }
}
