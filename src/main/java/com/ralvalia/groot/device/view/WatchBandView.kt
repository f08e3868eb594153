/*
 * An image view that shows a rounded strap picture and draws on top of it a time string, with a
 * smaller day-and-weekday line beside it, in one of six slots along the top or bottom edge. Text
 * sizes are given in sp and turned into pixels when the paints are set up at construction and
 * again in setTextSizes. setPaintColor and setPositionDraw trigger a redraw at once, while
 * setPosition only stores the slot for the next one. onDraw first lets the image draw itself, then
 * measures the time text and places both lines from those measurements and fixed dp margins.
 */
package com.ralvalia.groot.device.view

import android.content.Context
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import android.graphics.Rect
import android.net.Uri
import android.util.AttributeSet
import androidx.appcompat.widget.AppCompatImageView
import com.ralvalia.groot.base.ui.image.ImageLoader
import com.ralvalia.groot.device.ui.R

/**
 * 表带上绘制时间
 */
class WatchBandView(mContext: Context, mAttributeSet: AttributeSet) : AppCompatImageView(mContext, mAttributeSet) {
    /**
     * mPaint draws the time line and mPaintForWeek draws the day-and-weekday line.
     */
    private val mPaint: Paint by lazy { Paint(Paint.ANTI_ALIAS_FLAG) }
    private val mPaintForWeek: Paint by lazy { Paint(Paint.ANTI_ALIAS_FLAG) }
    private val rect: Rect by lazy { Rect() }
    private val rectForWeek: Rect by lazy { Rect() }
    private var timeText = "07:30"
    /**
     * Lazy, so the string resource is read only on first use during drawing.
     */
    private val textWeek: String by lazy { "28 ${context.getString(R.string.weekDay)}" }
    /**
     * A value outside 1 to 6 matches no branch in onDraw, and then only the image is drawn.
     */
    private var position = 1 //当前位置，1左上，2中上，3右上，4左下，5中下，6右下
    private var textSize = 14.6f
    private var textSizeForWeek = 8.27f


    init {
        initPaints()
    }

    fun dpToPx(context: Context, dp: Float): Float {
        val density: Float = context.getResources().getDisplayMetrics().density
        // Adds half a pixel in the sign of dp but keeps the fraction: 10 dp at density 2 gives
        // 20.5 px.
        return dp * density + if (dp >= 0) 0.5f else -0.5f
    }

    fun spToPx(context: Context, sp: Float): Float {
        // scaledDensity includes the user's font scale: 14.6 sp at scaledDensity 3 gives 44.3 px.
        val fontScale = context.resources.displayMetrics.scaledDensity
        return sp * fontScale + 0.5f
    }


    fun initPaints() {
        mPaint.color = Color.parseColor("#FFFFFF")
        mPaint.textSize = spToPx(context, textSize) // 设置文字大小
        mPaintForWeek.color = Color.parseColor("#FFFFFF")
        mPaintForWeek.textSize = spToPx(context, textSizeForWeek) // 比第一行字体小一些
    }

    /**
     * If both are given, the uri load starts first and the url load follows it; both use corner
     * radius 12.
     */
    fun loadImage(uri: Uri? = null, url: String? = null) {
        uri?.let {
            ImageLoader.loadRoundedUri(context, this, it, 12)
        }
        url?.let {
            ImageLoader.loadRoundedUrl(context, this, it, 12)
        }
    }

    /**
     * A null value leaves that size unchanged; no redraw is requested, so the new size appears on
     * the next draw.
     */
    fun setTextSizes(ddTextSize: Float? , glotTextSize: Float?) {
        ddTextSize?.let {
            textSize = it
            mPaint.textSize = spToPx(context, it)
        }
        glotTextSize?.let {
            textSizeForWeek = it
            mPaintForWeek.textSize = spToPx(context, it)
        }

    }


    override fun onDraw(canvas: Canvas?) {
        super.onDraw(canvas) // 调用父类的onDraw方法绘制图片

        // getTextBounds gives bounds relative to the baseline with a negative top, so -rect.top
        // moves the baseline down until the glyph tops sit defaultBottom below the top edge, and
        // -rect.left cancels the left bearing.
        when (position) {
            1 -> {// 左上
                mPaint.getTextBounds(timeText, 0, timeText.length, rect)
                val textWidth = rect.width() // 获取文本宽度
                val defaultLeft = dpToPx(context, 11.52f)
                val defaultBottom = dpToPx(context, 7.68f)

                canvas?.drawText(timeText, -rect.left.toFloat()+defaultLeft, -rect.top.toFloat()+defaultBottom, mPaint)
                mPaintForWeek.getTextBounds(textWeek, 0, textWeek.length, rectForWeek)

                // The top slots put the second baseline at half the time text's bounds width
                // (integer division) plus the top margin plus 10 dp: width 80, defaultBottom 15.86
                // and 20.5 for 10 dp give 40 + 15.86 + 20.5 = 76.36.
                canvas?.drawText(
                    textWeek,
                    -rect.left.toFloat()+defaultLeft,
                    textWidth / 2 + defaultBottom + dpToPx(context,10f),
                    mPaintForWeek
                )

            }

            2 ->{// 中上
                mPaint.getTextBounds(timeText, 0, timeText.length, rect)
                val textWidth = rect.width()
                val defaultBottom = dpToPx(context, 7.68f)
                val textWidthTime = mPaint.measureText(timeText)
                // measureText gives the advance width: in a 300 px view, 80 px of text starts at x
                // = 110.
                val centerX: Float = (width - textWidthTime) / 2
                canvas?.drawText(timeText, centerX, -rect.top.toFloat()+defaultBottom, mPaint)

                val textWidthWeek = mPaintForWeek.measureText(textWeek) // 测量文本宽度
                val centerXForWeek = (width - textWidthWeek) / 2
                mPaintForWeek.getTextBounds(textWeek, 0, textWeek.length, rectForWeek)
                canvas?.drawText(
                    textWeek,
                    centerXForWeek,
                    textWidth / 2 + defaultBottom + dpToPx(context,10f),
                    mPaintForWeek
                )
            }

            3 -> { //右上
                mPaint.getTextBounds(timeText, 0, timeText.length, rect)
                val textWidth = rect.width()
                val defaultLeft = dpToPx(context, 11.52f)
                val defaultBottom = dpToPx(context, 7.68f)
                val textWidthTime = mPaint.measureText(timeText)
                // Right-aligns the text, using the same 11.52 dp margin from the right edge that
                // the left slots use from the left edge.
                canvas?.drawText(timeText, (width - textWidthTime - defaultLeft), -rect.top.toFloat()+defaultBottom, mPaint)

                val textWidthWeek = mPaintForWeek.measureText(textWeek)
                mPaintForWeek.getTextBounds(textWeek, 0, textWeek.length, rectForWeek)
                canvas?.drawText(
                    textWeek,
                    width - textWidthWeek - defaultLeft,
                    textWidth / 2 + defaultBottom + dpToPx(context,10f),
                    mPaintForWeek
                )
            }

            4 ->{ // 左下
                mPaint.getTextBounds(timeText, 0, timeText.length, rect)
                val textHeight = rect.height() // 获取文本高度
                val defaultLeft = dpToPx(context, 11.52f)
                val defaultBottom = dpToPx(context, 7.68f)

                // The bottom slots put the time baseline defaultBottom above the bottom edge; the
                // second line sits the time text's bounds height plus 10 dp above that.
                canvas?.drawText(timeText, -rect.left.toFloat() + defaultLeft, height - defaultBottom, mPaint)

                mPaintForWeek.getTextBounds(textWeek, 0, textWeek.length, rectForWeek)
                canvas?.drawText(
                    textWeek,
                    -rect.left.toFloat() + defaultLeft,
                    height - defaultBottom - textHeight  - dpToPx(context,10f),
                    mPaintForWeek
                )
            }

            5 -> { //中下
                mPaint.getTextBounds(timeText, 0, timeText.length, rect)
                val textHeight = rect.height()
                val defaultBottom = dpToPx(context, 7.68f)
                val textWidthTime = mPaint.measureText(timeText)
                val centerX: Float = (width - textWidthTime) / 2
                canvas?.drawText(timeText, centerX, height - defaultBottom, mPaint)

                val textWidthWeek = mPaintForWeek.measureText(textWeek) // 测量文本宽度
                val centerXForWeek = (width - textWidthWeek) / 2
                mPaintForWeek.getTextBounds(textWeek, 0, textWeek.length, rectForWeek)
                canvas?.drawText(
                    textWeek,
                    centerXForWeek,
                    height - defaultBottom - textHeight - dpToPx(context,10f),
                    mPaintForWeek
                )
            }

            6 ->{ //右下
                mPaint.getTextBounds(timeText, 0, timeText.length, rect)
                val textHeight = rect.height()
                val defaultLeft = dpToPx(context, 11.52f)
                val defaultBottom = dpToPx(context, 7.68f)
                val textWidthTime = mPaint.measureText(timeText)
                canvas?.drawText(timeText, (width - textWidthTime -defaultLeft), height - defaultBottom, mPaint)

                val textWidthWeek = mPaintForWeek.measureText(textWeek)
                mPaintForWeek.getTextBounds(textWeek, 0, textWeek.length, rectForWeek)
                canvas?.drawText(
                    textWeek,
                    width - textWidthWeek - defaultLeft,
                    height - defaultBottom - textHeight - dpToPx(context,10f),
                    mPaintForWeek
                )
            }
        }
    }

    /**
     * Both lines always share one color after this call.
     */
    fun setPaintColor(newColor: Int) {
        mPaint.color = newColor
        mPaintForWeek.color = newColor
        invalidate() // 请求重绘以更新视图
    }

    /**
     * Unlike setPositionDraw, this requests no redraw, so the slot changes only when the view is
     * next invalidated.
     */
    fun setPosition(newPosition: Int) {
        position = newPosition
    }

    fun setPositionDraw(newPosition: Int) {
        position = newPosition
        invalidate() // 请求重绘以更新视图
    }
}
