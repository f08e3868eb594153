/*
 * Starts a checkout for an order given as a JSON string. pay() checks its arguments, builds an
 * Intent for the SDK's WebActivity that carries a trade-creation URL, and starts it for a result
 * with request code 810. The URL comes from parsing the JSON into a sorted map and appending each
 * entry as a query parameter. Constants.STAGING picks the host and scheme.
 */
package com.norlatix.ucashier.sdk;

import android.app.Activity;
import android.app.Fragment;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;

import com.norlatix.ucashier.UCashier;
import com.norlatix.ucashier.sdk.app.Constants;
import com.norlatix.ucashier.sdk.app.WebActivity;

import java.util.Iterator;
import java.util.TreeMap;

import org.json.JSONException;
import org.json.JSONObject;

public class UCashierImpl extends UCashier {
    private static final String URL_NORLATIX_PAY_PATH = "wap/v2/trade/create";
    private static final String URL_NORLATIX_AUTHORITY = "api.ucashier.norlatix.com";
    private static final String URL_NORLATIX_AUTHORITY_STAGING = "staging.api.ucashier.norlatix.com";
    private static final String URL_SCHEME = "https";
    private static final String URL_SCHEME_STAGING = "http";

    private static final String PACKAGE_NORLATIX_WALLET = "com.norlatix.wallet";

    /**
     * Sends a VIEW intent to the wallet package; the raw order JSON goes unparsed as the "order"
     * query parameter.
     */
    private Intent buildAppIntent(String order) {
        Intent intent = new Intent(Intent.ACTION_VIEW);
        intent.setPackage(PACKAGE_NORLATIX_WALLET);
        Uri.Builder builder = Uri.parse("https://app.norlatix.com/?id=norlatix.ucashier").buildUpon();
        builder.appendQueryParameter("order", order);
        intent.setData(builder.build());
        return intent;
    }

    /**
     * Always takes the web route, whatever is installed.
     */
    private Intent buildIntent(Context context, String order) {
        return buildWebIntent(context, order);
    }

    /**
     * Returns null when the order has no parsable entries, so WebActivity then gets a null URL
     * extra.
     */
    private String buildOrderUrl(String order) {
        TreeMap<String, String> orderMap = buildOrderedMap(order);
        if (orderMap.isEmpty()) {
            return null;
        }

        Uri.Builder builder = new Uri.Builder();
        if (Constants.STAGING) {
            builder.authority(URL_NORLATIX_AUTHORITY_STAGING);
            builder.scheme(URL_SCHEME_STAGING);
        } else {
            builder.authority(URL_NORLATIX_AUTHORITY);
            builder.scheme(URL_SCHEME);
        }
        builder.appendEncodedPath(URL_NORLATIX_PAY_PATH);

        // TreeMap iterates keys in ascending order, so {"b":"2","a":"1"} yields ?a=1&b=2 whatever
        // the JSON order; appendQueryParameter percent-encodes each key and value.
        for (String key : orderMap.keySet()) {
            builder.appendQueryParameter(key, orderMap.get(key));
        }
        return builder.toString();
    }

    private TreeMap<String,String> buildOrderedMap(String order) {
        TreeMap<String,String> orderMap = new TreeMap<>();
        try {
            JSONObject orderJson = new JSONObject(order);
            Iterator<String> it = orderJson.keys();
            while (it.hasNext()) {
                String key = it.next();
                // getString coerces non-string values, so a number 5 becomes "5".
                String value = orderJson.getString(key);
                orderMap.put(key, value);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return orderMap;
    }

    private Intent buildWebIntent(Context context, String order) {
        Intent intent = new Intent(context, WebActivity.class);
        intent.putExtra(Constants.KEY_URL, buildOrderUrl(order));
        // Limits resolution to the host app's own package, where WebActivity lives.
        intent.setPackage(context.getPackageName());
        return intent;
    }

    private static boolean isNorlatixAvailable(Context context) {
        Intent intent = new Intent(Intent.ACTION_VIEW);
        intent.setPackage(PACKAGE_NORLATIX_WALLET);
        PackageManager pm = context.getPackageManager();
        ResolveInfo info = pm.resolveActivity(intent, 0);
        // resolveActivity returns null when no activity in the wallet package handles a plain VIEW
        // intent.
        return info != null;
    }

    @Override
    public void pay(Activity activity, String order, Bundle payOptions) {
        if (activity == null) {
            throw new IllegalArgumentException("activity should not be null");
        }

        // isEmpty rejects both null and "", but non-JSON text still passes and ends up as a null
        // URL.
        if (TextUtils.isEmpty(order)) {
            throw new IllegalArgumentException("order cannot be empty");
        }

        // 810 is the request code for the pay result
        activity.startActivityForResult(buildIntent(activity, order), 810);
    }

    @Override
    public void pay(android.app.Fragment fragment, String order, Bundle payOptions) {
        if (fragment == null) {
            throw new IllegalArgumentException("fragment should not be null");
        }

        if (TextUtils.isEmpty(order)) {
            throw new IllegalArgumentException("order cannot be empty");
        }

        // The fragment's host Activity serves as the Context, and the result with code 810 is
        // delivered to the fragment's onActivityResult.
        fragment.startActivityForResult(buildIntent(fragment.getActivity(), order), 810);
    }
}
