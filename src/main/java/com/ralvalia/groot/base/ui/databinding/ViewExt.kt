/*
 * Sets a debounced click listener that forwards accepted clicks to block; the delay defaults to
 * 400 ms.
 */
package com.ralvalia.groot.base.ui.databinding

import android.view.View

fun View.setOnSingleClickListener(delayMillis: Int = 400, block: (View) -> Unit) {
    setOnClickListener(object : OnSingleClickListener(delayMillis) {
        override fun onSingleClick(v: View) {
            block(v)
        }
    })
}
