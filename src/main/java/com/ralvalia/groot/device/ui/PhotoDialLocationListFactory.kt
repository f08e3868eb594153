/*
 * Each call builds a fresh list of the integers 1 through 6, in ascending order.
 */
package com.ralvalia.groot.device.ui

object PhotoDialLocationListFactory : () -> List<Int> {
    override fun invoke(): List<Int> = mutableListOf<Int>().apply {
        for (i in 1..6) {
            add(i)
        }
    }
}
