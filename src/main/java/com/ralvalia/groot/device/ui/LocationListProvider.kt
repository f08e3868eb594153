/*
 * Builds a new list holding the integers 1 through 6 each time it is invoked.
 */
package com.ralvalia.groot.device.ui

private object LocationListProvider : () -> List<Int> {
    override fun invoke(): List<Int> {
        return ArrayList<Int>().apply {
            for (i in 1..6) {
                add(i)
            }
        }
    }

}
