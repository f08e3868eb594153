/*
 * Returns the list 1 through 6 inclusive: [1, 2, 3, 4, 5, 6].
 */
package com.ralvalia.groot.device.ui

internal inline fun LocationListInitializer(): List<Int> {
    return 1.rangeTo(6).toList()
}
