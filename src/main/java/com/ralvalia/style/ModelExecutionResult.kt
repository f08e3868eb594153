/*
 * Holds a styled Bitmap with its per-stage timings, a log and an error message, all defaulting to
 * zero or empty.
 */
package com.ralvalia.style

import android.graphics.Bitmap

data class ModelExecutionResult(
    val styledImage: Bitmap,
    val preProcessTime: Long = 0,
    val stylePredictTime: Long = 0,
    val styleTransferTime: Long = 0,
    val postProcessTime: Long = 0,
    val totalExecutionTime: Long = 0,
    val executionLog: String = "",
    val errorMessage: String = ""
)
