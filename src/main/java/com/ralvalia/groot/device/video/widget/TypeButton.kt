/*
 * Draws a round icon button entirely in code. setup picks the icon type and a fixed pixel size,
 * onMeasure turns that size into a square measurement, and onDraw paints a filled circle with a
 * stroked tick or back chevron scaled to the view. setup has to run before layout for the fixed
 * size to apply; until then the view measures like a plain View.
 */
package com.ralvalia.groot.device.video.widget

import android.content.Context
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import android.graphics.Path
import android.util.AttributeSet
import android.view.View

/**
 * Round button of the video player: type 1 draws a back arrow (leave without the clip), type 2 a
 * tick (keep the clip). Its size is the button width handed to setup.
 */
class TypeButton @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null
) : View(context, attrs) {

    /**
     * Any value other than 2 is drawn and described as the back arrow.
     */
    private var type = 1
    /**
     * Side length in pixels; 0 means setup has not given one yet.
     */
    private var buttonSize = 0
    /**
     * Paint and path are fields so onDraw allocates nothing on each frame.
     */
    private val paint = Paint(Paint.ANTI_ALIAS_FLAG)
    private val path = Path()

    fun setup(context: Context, type: Int, buttonSize: Int) {
        this.type = type
        this.buttonSize = buttonSize
        // requestLayout is needed because the size changes the measurement, and invalidate because
        // the icon changes.
        isClickable = true
        // The description lets screen readers announce the icon, which has no text of its own.
        contentDescription = if (type == 2) "OK" else "Back"
        requestLayout()
        invalidate()
    }

    override fun onMeasure(widthMeasureSpec: Int, heightMeasureSpec: Int) {
        // Forces a square of buttonSize whatever the parent offers, e.g. 150 gives 150 by 150.
        if (buttonSize > 0) {
            setMeasuredDimension(buttonSize, buttonSize)
        } else {
            super.onMeasure(widthMeasureSpec, heightMeasureSpec)
        }
    }

    override fun onDraw(canvas: Canvas) {
        super.onDraw(canvas)
        // Uses the shorter side so the circle fits when the view is not square; a 150 by 200 view
        // draws in its top-left 150 square.
        val size = minOf(width, height).toFloat()
        val centre = size / 2
        paint.style = Paint.Style.FILL
        paint.color = if (type == 2) Color.WHITE else Color.parseColor("#DDDDDD")
        // The radius equals the centre offset, so the circle touches the edges of that square.
        canvas.drawCircle(centre, centre, centre, paint)

        paint.style = Paint.Style.STROKE
        // The line width scales with the button: 150 px gives a 7.5 px stroke.
        paint.strokeWidth = size / 20
        // The reused path still holds the last frame's lines until it is reset.
        path.reset()
        if (type == 2) {
            paint.color = Color.parseColor("#00A040")
            // Tick points are fractions of the size: at 150 px it runs from (45, 75) down to
            // (67.5, 97.5) and up to (108, 54).
            path.moveTo(size * 0.3f, size * 0.5f)
            path.lineTo(size * 0.45f, size * 0.65f)
            path.lineTo(size * 0.72f, size * 0.36f)
        } else {
            paint.color = Color.parseColor("#333333")
            // A chevron pointing left, from (0.55, 0.3) in to (0.35, 0.5) and back out to (0.55,
            // 0.7) of the size.
            path.moveTo(size * 0.55f, size * 0.3f)
            path.lineTo(size * 0.35f, size * 0.5f)
            path.lineTo(size * 0.55f, size * 0.7f)
        }
        canvas.drawPath(path, paint)
    }
}
