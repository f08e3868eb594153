/*
 * Bridges a plain View.OnClickListener to the setOnSingleClickListener extension, forwarding the
 * clicked view unchanged.
 */
package com.lannonor.android.tools.databinding

import android.view.View
import com.ralvalia.groot.base.ui.databinding.setOnSingleClickListener

fun setOnSingleClick(view: View, onClickListener: View.OnClickListener) {
    view.setOnSingleClickListener {
        onClickListener.onClick(it)
    }
}
