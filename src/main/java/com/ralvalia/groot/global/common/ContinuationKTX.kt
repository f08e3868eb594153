/*
 * Resumes a continuation only while it is active, so a cancelled or completed one is left alone.
 */
package com.ralvalia.groot.global.common

import kotlin.coroutines.resume
import kotlinx.coroutines.CancellableContinuation

fun <T> CancellableContinuation<T>.resumeIfActive(value: T) {
    if (isActive) {
        resume(value)
    }
}
