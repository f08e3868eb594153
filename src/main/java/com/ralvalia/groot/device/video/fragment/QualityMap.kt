/*
 * Maps integer quality codes to display labels and back, falling back to a fixed label for codes
 * not in the table.
 */
package com.ralvalia.groot.device.video.fragment

import android.util.Log

class QualityMap {
    val qualityNames: Map<Int, String> = mapOf(
        8 to "QUALITY_UHD(2160p)",
        6 to "QUALITY_FHD(1080p)",
        5 to "QUALITY_HD(720p)",
        4 to "QUALITY_SD(480p)"
    )

    /**
     * Inverts qualityNames; the labels are all distinct, so no entry is lost.
     */
    val qualityIds: Map<String, Int> = qualityNames.entries.associate { (k, v) -> v to k }

    fun getQualityName(quality: Int): String {
        return try {
            val qualityName = qualityNames[quality]
            // A missing key makes !! throw, which the catch turns into a log line and "Not
            // Supported".
            qualityName!!
        } catch (e: Exception) {
            Log.e(CameraFragment.TAG, "QualitySelector $quality is NOT supported")
            "Not Supported"
        }
    }
}
