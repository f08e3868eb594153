/*
 * Null-safe non-emptiness check that Java callers reach through the StringExt class.
 */
@file:JvmName("StringExt")

package com.ralvalia.groot.base.ui.utils

fun String?.isNotNullOrEmpty(): Boolean {
    return !this.isNullOrEmpty()
}
