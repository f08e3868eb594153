/*
 * Builds the fixed palette of dial colours and converts a packed colour int to an RGB hex string.
 * createColorList resolves each colour resource against the Context it is given and pairs that
 * colour with a background drawable. colorToHex does not depend on the palette and reads only the
 * red, green and blue channels.
 */
package com.ralvalia.groot.device.utils

import android.content.Context
import android.graphics.Color

import androidx.core.content.ContextCompat

import com.ralvalia.groot.device.model.entity.DeviceDialColorBean
import com.ralvalia.groot.device.ui.R

class ColorList {

    /**
     * Returns a new list of twenty entries in a fixed order on every call. Changing one returned
     * list does not affect later calls.
     */
    fun createColorList(context: Context): MutableList<DeviceDialColorBean> {
        val dials = mutableListOf<DeviceDialColorBean>()

        // Each of the first ten entries has its own numbered background drawable.
        dials.add(DeviceDialColorBean(R.drawable.dial_color_bg_1, ContextCompat.getColor(context, R.color.dial_color_1)))
        dials.add(DeviceDialColorBean(R.drawable.dial_color_bg_2, ContextCompat.getColor(context, R.color.dial_color_2)))
        dials.add(DeviceDialColorBean(R.drawable.dial_color_bg_3, ContextCompat.getColor(context, R.color.dial_color_3)))
        dials.add(DeviceDialColorBean(R.drawable.dial_color_bg_4, ContextCompat.getColor(context, R.color.dial_color_4)))
        dials.add(DeviceDialColorBean(R.drawable.dial_color_bg_5, ContextCompat.getColor(context, R.color.dial_color_5)))
        dials.add(DeviceDialColorBean(R.drawable.dial_color_bg_6, ContextCompat.getColor(context, R.color.dial_color_6)))
        dials.add(DeviceDialColorBean(R.drawable.dial_color_bg_7, ContextCompat.getColor(context, R.color.dial_color_7)))
        dials.add(DeviceDialColorBean(R.drawable.dial_color_bg_8, ContextCompat.getColor(context, R.color.dial_color_8)))
        dials.add(DeviceDialColorBean(R.drawable.dial_color_bg_9, ContextCompat.getColor(context, R.color.dial_color_9)))
        dials.add(DeviceDialColorBean(R.drawable.dial_color_bg_10, ContextCompat.getColor(context, R.color.dial_color_10)))

        // Entries eleven to twenty all share the default background drawable and differ only in
        // colour, so the drawable alone cannot tell them apart.
        dials.add(DeviceDialColorBean(R.drawable.dial_color_bg_default, ContextCompat.getColor(context, R.color.dial_color_11)))
        dials.add(DeviceDialColorBean(R.drawable.dial_color_bg_default, ContextCompat.getColor(context, R.color.dial_color_12)))
        dials.add(DeviceDialColorBean(R.drawable.dial_color_bg_default, ContextCompat.getColor(context, R.color.dial_color_13)))
        dials.add(DeviceDialColorBean(R.drawable.dial_color_bg_default, ContextCompat.getColor(context, R.color.dial_color_14)))
        dials.add(DeviceDialColorBean(R.drawable.dial_color_bg_default, ContextCompat.getColor(context, R.color.dial_color_15)))
        dials.add(DeviceDialColorBean(R.drawable.dial_color_bg_default, ContextCompat.getColor(context, R.color.dial_color_16)))
        dials.add(DeviceDialColorBean(R.drawable.dial_color_bg_default, ContextCompat.getColor(context, R.color.dial_color_17)))
        dials.add(DeviceDialColorBean(R.drawable.dial_color_bg_default, ContextCompat.getColor(context, R.color.dial_color_18)))
        dials.add(DeviceDialColorBean(R.drawable.dial_color_bg_default, ContextCompat.getColor(context, R.color.dial_color_19)))
        dials.add(DeviceDialColorBean(R.drawable.dial_color_bg_default, ContextCompat.getColor(context, R.color.dial_color_20)))
        return dials
    }

    /**
     * Alpha is discarded, and the hex digits are lowercase. For example, 0x80FF0A05 gives red 255,
     * green 10 and blue 5, and the result is "#ff0a05".
     */
    fun colorToHex(color: Int): String {
        val hex = StringBuffer()
        var rStr = Integer.toHexString(Color.red(color))
        var gStr = Integer.toHexString(Color.green(color))
        var bStr = Integer.toHexString(Color.blue(color))
        // 如果转出来的字符串只有一位，我们需要手动补 0，保证每种颜色的值都是 2 位 16 进制数值表示
        if (rStr.length == 1) rStr = "0$rStr"
        if (gStr.length == 1) gStr = "0$gStr"
        if (bStr.length == 1) bStr = "0$bStr"
        hex.append("#")
        hex.append(rStr)
        hex.append(gStr)
        hex.append(bStr)
        return hex.toString()
    }
}
