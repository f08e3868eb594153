/*
 * Reports whether the current default locale lays text out left to right, reading the locale again
 * on every call.
 */
package com.ralvalia.groot.base.ui.utils

import android.text.TextUtils
import android.view.View
import java.util.Locale

internal object ReporterIsLtr : () -> Boolean {
    override fun invoke(): Boolean {
        return TextUtils.getLayoutDirectionFromLocale(Locale.getDefault()) ==
            View.LAYOUT_DIRECTION_LTR
    }
}
