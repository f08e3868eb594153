/*
 * Stand-in for the card-service (TSM) SDK's local card store (vendored ticket pieces): this SDK
 * keeps no local cards, so there is nothing to delete.
 */
package com.miui.tsmclient.database;

import android.content.Context;

public class CardDataUtil {
    public static void deleteCards(Context context, String cardType) {
    }
}
