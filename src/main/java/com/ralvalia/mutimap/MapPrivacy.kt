/*
 * Reports the user's privacy choice to the AMap SDK, setting both the notice-shown flags and
 * agreement from the single agree flag.
 */
package com.ralvalia.mutimap

import android.content.Context

import com.amap.api.maps.MapsInitializer

class MapPrivacy {
    companion object {
        @JvmStatic
        fun updatePrivacy(ctx: Context, agree: Boolean) {
            MapsInitializer.updatePrivacyShow(ctx, agree, agree)
            MapsInitializer.updatePrivacyAgree(ctx, agree)
        }
    }
}
