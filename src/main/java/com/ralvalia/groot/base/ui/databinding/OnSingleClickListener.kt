/*
 * Drops clicks that arrive within delayMillis of the previous click and passes the others to
 * onSingleClick.
 */
package com.ralvalia.groot.base.ui.databinding

import android.view.View

abstract class OnSingleClickListener(private val delayMillis: Int) : View.OnClickListener {

    private var lastClickTime: Long = -1

    final override fun onClick(v: View) {
        val currentTime: Long
        // A negative time means no click has been seen yet, so the first click always fires.
        if (lastClickTime < 0) {
            onSingleClick(v)
            currentTime = System.currentTimeMillis()
        } else {
            currentTime = System.currentTimeMillis()
            if (currentTime - lastClickTime > delayMillis) {
                onSingleClick(v)
            }
        }
        // This runs even for dropped clicks: with a 400 ms delay, taps at 0, 300 and 600 ms fire
        // only the first.
        lastClickTime = currentTime
    }

    abstract fun onSingleClick(v: View)
}
