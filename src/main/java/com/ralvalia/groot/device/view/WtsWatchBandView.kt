/*
 * Shows an image with rounded corners and, in two placements, paints a column of three small
 * bitmaps near its right edge. Callers choose the placement with setPosition or setPositionDraw,
 * and choose which of six bitmap slots fill the upper and lower rows; the middle row is always
 * slot 5. onDraw reads these fields, builds the slot list on first use, and places each row
 * relative to the row before it through the shared destRect. setPaintColor tints every bitmap
 * drawn after it is called.
 */
package com.ralvalia.groot.device.view

import android.content.Context
import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import android.graphics.PorterDuff
import android.graphics.PorterDuffColorFilter
import android.graphics.Rect
import android.net.Uri
import android.util.AttributeSet

import androidx.appcompat.widget.AppCompatImageView
import androidx.core.content.ContextCompat
import androidx.core.graphics.drawable.toBitmap

import com.ralvalia.groot.base.ui.image.ImageLoader
import com.ralvalia.groot.device.model.entity.WatchModel
import com.ralvalia.groot.device.ui.R

class WtsWatchBandView(mContext: Context, mAttributeSet: AttributeSet) :
    AppCompatImageView(mContext, mAttributeSet) {
    private var textSize = 14.6f
    private val mPaint by lazy { Paint(Paint.ANTI_ALIAS_FLAG) }//画笔
    private val rect by lazy { Rect() }
    private val destRect by lazy { Rect() }
    /**
     * The default of 1 matches neither WATCH_TOP_LEFT nor WATCH_BOTTOM_RIGHT, so only the image
     * shows until the position is set to 3 or 6.
     */
    private var position = 1
    /**
     * Both slot fields index timeContentValue and must be within 0..5, or onDraw throws
     * IndexOutOfBoundsException. The bottom default of 4 points at the slot with no bitmap, so
     * that row starts out empty.
     */
    var showContentForTop = 0
    var showContentForBottom = 4

    init {
        initPaint()
    }

    /**
     * Each non-null source starts its own rounded load with radius 12, so passing both a uri and a
     * url issues two requests into this same view.
     */
    fun loadImage(uri: Uri? = null, url: String? = null) {
        uri?.let {
            ImageLoader.loadRoundedUri(context, this, uri, 12)

        }
        url?.let {
            ImageLoader.loadRoundedUrl(context, this, url, 12)
        }
    }

    /**
     * The ±0.5 offset rounds away from zero once callers truncate with toInt(). At density 2,
     * 11.52dp gives 23.54, and 23.54 later truncates to 23.
     */
    fun dpToPx(context: Context, dp: Float): Float {
        return dp * context.resources.displayMetrics.density + if (dp >= 0) 0.5f else -0.5f
    }

    /**
     * The six slots are decoded once, on the first draw, and kept for the life of the view, so
     * resource changes made later are not picked up.
     */
    private val timeContentValue: MutableList<WatchModel> by lazy {
        val result = mutableListOf<WatchModel>()
        for (i in 0..5) {
            var drawable: Bitmap? = null

            when (i) {
                1 -> {
                    drawable =
                        ContextCompat.getDrawable(context, R.drawable.ic_watch_content_1)?.toBitmap()
                }
                2 -> {
                    drawable =
                        ContextCompat.getDrawable(context, R.drawable.ic_watch_content_2)?.toBitmap()
                }
                3 -> {
                    drawable =
                        ContextCompat.getDrawable(context, R.drawable.ic_watch_content_3)?.toBitmap()
                }
                // Slot 4 keeps a null bitmap, so choosing it hides whichever row uses it.
                4 -> {

                }
                5 -> {
                    drawable =
                        ContextCompat.getDrawable(context, R.drawable.ic_watch_content_5)?.toBitmap()
                }
                else -> {
                    drawable =
                        ContextCompat.getDrawable(context, R.drawable.ic_watch_content_0)?.toBitmap()
                }
            }
            result.add(WatchModel(i, drawable))
        }
        result
    }

    /**
     * The paint starts white with no color filter, so bitmaps are drawn in their own colors until
     * setPaintColor is called.
     */
    fun initPaint() {
        mPaint.color = Color.parseColor("#FFFFFF")
        mPaint.textSize = spToPx(context, textSize)
    }

    /**
     * At a scaledDensity of 2, the default 14.6sp becomes 29.7px.
     */
    fun spToPx(context: Context, sp: Float): Float {
        return sp * context.resources.displayMetrics.scaledDensity + 0.5f
    }

    /**
     * Unlike setPositionDraw, this setter does not call invalidate, so the new placement appears
     * only on the next redraw.
     */
    fun setPosition(position: Int) {
        this.position = position
    }

    override fun onDraw(canvas: Canvas) {
        super.onDraw(canvas)

        when (position) {
            /**
             * 时间在左边，内容整体往右边移动
             * 其他也是一样
             */
            WATCH_TOP_LEFT -> {
                val value = timeContentValue[showContentForTop]
                val drawable = value.icon

                //距离右边的位置
                val left = dpToPx(context, 11.52f)
                val top = dpToPx(context, 10f)
                // Every row shares this left edge, which is set from slot 0's width and not from
                // the width of the bitmap being drawn. With a width of 300, a slot 0 width of 40
                // and a density of 2, the edge is (300 - 40 - 23.54).toInt() = 236.
                val stx =
                    (width - (timeContentValue.get(0).icon?.width ?: 0) - left).toInt()

                drawable?.let {
                    //需向下移动的距离 = drawable 偏移出去的距离 + 顶部的距离
                    val sty = (-rect.top.toFloat() + top).toInt()
                    destRect.left = stx
                    destRect.top = sty
                    destRect.right = stx + it.width
                    destRect.bottom = sty + it.height

                    canvas.drawBitmap(it, null, destRect, mPaint)
                }

                val dd = timeContentValue[5]
                val halfOneDrawable = dd.icon
                halfOneDrawable?.let {
                    // This row sits 4dp below the first one. It reads the first row's height from
                    // destRect, so if the top slot has no bitmap, the height is whatever destRect
                    // held from the previous draw.
                    val tday = (top + destRect.height() + dpToPx(context, 4f)).toInt()
                    val sdx = (width - (timeContentValue.get(0).icon?.width ?: 0) - left).toInt()
                    destRect.left = sdx
                    destRect.top = tday
                    destRect.right = sdx + it.width
                    destRect.bottom = tday + it.height
                    canvas.drawBitmap(halfOneDrawable, null, destRect, mPaint)
                }
                val halfTwoDrawable = timeContentValue.get(showContentForBottom).icon
                halfTwoDrawable?.let {
                    // The third row's y is 4dp below the bottom left in destRect by the second
                    // icon.
                    val tday =
                        (destRect.bottom + dpToPx(
                            context,
                            4f
                        )).toInt()
                    val sdx =
                        (width - (timeContentValue.get(0).icon?.width ?: 0) - left).toInt()
                    destRect.left = sdx
                    destRect.top = tday
                    destRect.right = sdx + it.width
                    destRect.bottom = tday + it.height
                    canvas.drawBitmap(halfTwoDrawable, null, destRect, mPaint)
                }
            }
            WATCH_BOTTOM_RIGHT -> {
                val drawable = timeContentValue[showContentForBottom].icon
                val right = dpToPx(context, 11.52f)

                //相对于底部的按距离
                val top = dpToPx(context, 15f)
                // This branch builds the column upward from the bottom, using the same left-edge
                // rule as the top-left branch.
                val stx = (width - (timeContentValue.get(0).icon?.width ?: 0) - right).toInt()
                // This is the top of the lowest bitmap, 17dp above the view's bottom. A bitmap
                // taller than 17dp extends past the bottom edge.
                val sty =
                    (height - top - dpToPx(
                        context,
                        2f
                    )).toInt()
                drawable?.let {
                    destRect.left = stx
                    destRect.top = sty
                    destRect.right = stx + it.width
                    destRect.bottom = sty + it.height

                    //画出矩形之内的内容
                    canvas.drawBitmap(it, null, destRect, mPaint)
                }
                val halfOneDrawableSideTime =
                    timeContentValue.get(5).icon

                halfOneDrawableSideTime?.let {
                    // The middle row ends 2dp above the top of the lowest row.
                    val tday = (sty - it.height - dpToPx(
                        context,
                        2f
                    )).toInt()
                    val sdx =
                        (width - (timeContentValue.get(0).icon?.width ?: 0) - right).toInt()
                    destRect.left = sdx
                    destRect.top = tday
                    destRect.right = sdx + it.width
                    destRect.bottom = tday + it.height
                    canvas.drawBitmap(halfOneDrawableSideTime, null, destRect, mPaint)
                }

                val dd = timeContentValue[showContentForTop]
                val halfOneDrawable = dd.icon
                halfOneDrawable?.let {
                    // This row is placed 2dp above destRect.top, which holds the middle row only
                    // if slot 5 had a bitmap to draw.
                    val tday = (destRect.top - it.height - dpToPx(
                        context,
                        2f
                    )).toInt()
                    val sdx =
                        (width - (timeContentValue.get(0).icon?.width ?: 0) - right).toInt()
                    destRect.left = sdx
                    destRect.top = tday
                    destRect.right = sdx + it.width
                    destRect.bottom = tday + it.height
                    canvas.drawBitmap(halfOneDrawable, null, destRect, mPaint)
                }
            }
        }
    }

    fun setPaintColor(color: Int) {
        mPaint.color = color
        // SRC_IN keeps each bitmap's alpha but replaces its colors with this one, so the icons are
        // drawn as solid shapes in this color.
        mPaint.colorFilter = PorterDuffColorFilter(color, PorterDuff.Mode.SRC_IN)
        invalidate()
    }

    /**
     * 更新表盘位置
     */
    fun setPositionDraw(position: Int) {
        this.position = position
        invalidate()
    }

    fun setShowContentForBottomPos(position: Int) {
        this.showContentForBottom = position
        invalidate()
    }

    fun setShowContentForTopPos(position: Int) {
        this.showContentForTop = position
        invalidate()
    }

    companion object {
        /**
         * Any other position value draws no bitmaps over the image.
         */
        private const val WATCH_TOP_LEFT = 3
        private const val WATCH_BOTTOM_RIGHT = 6
    }
}
