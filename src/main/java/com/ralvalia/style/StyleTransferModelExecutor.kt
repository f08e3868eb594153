package com.ralvalia.style

import android.content.Context
import android.graphics.Bitmap
import android.graphics.Color
import android.os.SystemClock
import kotlin.math.sqrt

/**
 * Gives the content image the look of the style image. No style network ships with the app, so
 * this is the plain colour-statistics transfer: each RGB channel of the content is shifted and
 * scaled to the style image's mean and spread. The result keeps the content's size.
 */
class StyleTransferModelExecutor(private val context: Context) {

    fun execute(contentImage: Bitmap, styleImage: Bitmap): ModelExecutionResult {
        val start = SystemClock.uptimeMillis()
        val width = contentImage.width
        val height = contentImage.height
        val content = IntArray(width * height)
        contentImage.getPixels(content, 0, width, 0, 0, width, height)
        val style = IntArray(styleImage.width * styleImage.height)
        styleImage.getPixels(style, 0, styleImage.width, 0, 0, styleImage.width, styleImage.height)
        val contentStats = channelStats(content)
        val styleStats = channelStats(style)
        val prepared = SystemClock.uptimeMillis()

        val out = IntArray(content.size)
        for (i in content.indices) {
            val pixel = content[i]
            val rgb = IntArray(3)
            for (c in 0..2) {
                val value = channel(pixel, c)
                val spread = if (contentStats[c + 3] > 0.0) styleStats[c + 3] / contentStats[c + 3] else 1.0
                rgb[c] = ((value - contentStats[c]) * spread + styleStats[c]).toInt().coerceIn(0, 255)
            }
            out[i] = Color.argb(Color.alpha(pixel), rgb[0], rgb[1], rgb[2])
        }
        val styled = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888)
        styled.setPixels(out, 0, width, 0, 0, width, height)
        val end = SystemClock.uptimeMillis()
        return ModelExecutionResult(
            styled,
            preProcessTime = prepared - start,
            styleTransferTime = end - prepared,
            totalExecutionTime = end - start
        )
    }

    /** Mean of red, green and blue, then their standard deviations. */
    private fun channelStats(pixels: IntArray): DoubleArray {
        val stats = DoubleArray(6)
        if (pixels.isEmpty()) return stats
        for (pixel in pixels) {
            for (c in 0..2) stats[c] += channel(pixel, c).toDouble()
        }
        for (c in 0..2) stats[c] /= pixels.size
        for (pixel in pixels) {
            for (c in 0..2) {
                val d = channel(pixel, c) - stats[c]
                stats[c + 3] += d * d
            }
        }
        for (c in 0..2) stats[c + 3] = sqrt(stats[c + 3] / pixels.size)
        return stats
    }

    private fun channel(pixel: Int, c: Int): Int = when (c) {
        0 -> Color.red(pixel)
        1 -> Color.green(pixel)
        else -> Color.blue(pixel)
    }
}
