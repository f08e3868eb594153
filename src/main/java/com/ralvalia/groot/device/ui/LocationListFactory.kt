/*
 * Factory lambda building a fresh list of the six positions [1, 2, 3, 4, 5, 6] on each call.
 */
package com.ralvalia.groot.device.ui

import java.util.ArrayList

internal object LocationListFactory: () -> List<Int> {
    override fun invoke(): List<Int> {
        val positions = ArrayList<Int>()
        for (i in 1..6) {
            positions.add(i)
        }
        return positions
    }
}
