/*
 * Draws a ring-shaped progress gauge: a background arc from startAngle through sweepAngle, an
 * optional secondary arc covering the current progress, and an optional ring-shaped thumb at the
 * progress position. readAttributes fills the fields from XML, and onMeasure sizes the view and
 * sets the center and arc rectangle. onDraw then paints in a fixed order with one shared Paint.
 * The background arc is either a rotated sweep gradient or a solid, optionally dashed, stroke.
 * getSweepForValue turns progress into degrees, and getPointOnArc turns degrees into canvas
 * coordinates for the thumb.
 */
package com.ralvalia.groot.base.ui.widgets

import android.annotation.SuppressLint
import android.content.Context
import android.content.res.Resources
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.DashPathEffect
import android.graphics.Matrix
import android.graphics.Paint
import android.graphics.RectF
import android.graphics.Shader
import android.graphics.SweepGradient
import android.util.AttributeSet
import android.util.Log
import android.util.TypedValue
import android.view.View
import androidx.core.content.ContextCompat
import com.ralvalia.groot.base.ui.R
import java.math.BigDecimal

/**
 * @Description 圆环进度条
 */
class ArcProgressView constructor(mContext: Context, mAttributeSet: AttributeSet) : View(mContext, mAttributeSet) {
    /**
     * Progress is stored without clamping, and only invalidate is called, because the measured
     * size never depends on progress.
     */
    companion object {
        @JvmStatic
        fun setProgressIfChanged(view: ArcProgressView, progress: Int) {
            // Only writes, and then invalidates, when the value differs.
            if (view.progress != progress) {
                view.progress = progress
                view.invalidate()
            }
        }
    }

    /**
     * 有值的计量单位
     */
    private var trackValue = 0

    /**
     * 绘制中心点
     */
    private var centerX = 0f
    /**
     * onMeasure sets both coordinates to half the measured width, so the center lies on the
     * width's midline even when the height differs.
     */
    private var centerY = 0f

    /**
     * 弧线画笔和区域
     */
    private val paintLazy = lazy {
        Paint()
    }

    /**
     * One Paint is reused for every arc and for the thumb, so each draw step must set the style,
     * color, shader or effect it relies on.
     */
    private val paint: Paint
        get() = paintLazy.value

    private val arcRectLazy = lazy {
        RectF()
    }
    private val arcRect: RectF
        get() = arcRectLazy.value

    /**
     * 开始角度，以x轴正轴为零点角度
     */
    private var startAngle = 130

    /**
     * 扫过的角度
     */
    private var sweepAngle = 280

    //最大进度
    private var maxProgress = 100

    //当前进度
    private var progress = 50

    /**
     * Set in onMeasure to half the width; the thumb is placed at radius minus half the thumb size,
     * which is the centerline of arcRect.
     */
    private var radius = 0

    private var dashCount = 6//虚线段数量
    /**
     * onMeasure insets arcRect by half this value on every side, so a thumb centered on the arc
     * stays inside the view.
     */
    private var thumbSize = dpToPx(16)//滑块直径
    private var strokeWidth = dpToPx(12)//描边宽度
    /**
     * Kept in pixels; onDraw converts it to dp only when it computes the dash length.
     */
    private var dashGap = dpToPx(16)

    private var showThumb = false//显示滑块
    private var showSecondaryArc = false//显示第二段进度条
    private var progressColor = 0//第一段进度条颜色
    private var secondaryColor = 0//第二段进度条颜色
    private var dashed = false//进度条是否是虚线形式

    private var useGradient = false //弧形背景是否使用扫描渐变

    /**
     * The property initializers above have already run at this point, so readAttributes overrides
     * their defaults before initPaint configures the paint.
     */
    init {
        readAttributes(context, mAttributeSet)
        initPaint()
    }

    private fun readAttributes(mContext: Context, mAttributeSet: AttributeSet?) {
        val typedArray = mContext.theme.obtainStyledAttributes(mAttributeSet, R.styleable.ArcProgressView, 0, 0)
        trackValue = typedArray.getInteger(R.styleable.ArcProgressView_trackValue, trackValue)
        maxProgress = typedArray.getInteger(R.styleable.ArcProgressView_maxProgress, maxProgress)
        progress = typedArray.getInteger(R.styleable.ArcProgressView_progress, progress)
        dashCount = typedArray.getInteger(R.styleable.ArcProgressView_dashCount, dashCount)
        startAngle = typedArray.getInteger(R.styleable.ArcProgressView_startAngle, startAngle)
        sweepAngle = typedArray.getInteger(R.styleable.ArcProgressView_sweepAngle, sweepAngle)
        // getDimension returns pixels as a float, and toInt truncates them.
        thumbSize = typedArray.getDimension(R.styleable.ArcProgressView_thumbSize, dpToPx(16).toFloat()).toInt()
        strokeWidth = typedArray.getDimension(R.styleable.ArcProgressView_strokeWidth, dpToPx(12).toFloat()).toInt()
        dashGap = typedArray.getDimension(R.styleable.ArcProgressView_dashGap, dpToPx(16).toFloat()).toInt()
        showThumb = typedArray.getBoolean(R.styleable.ArcProgressView_showThumb, false)
        showSecondaryArc = typedArray.getBoolean(R.styleable.ArcProgressView_showSecondaryArc, false)
        progressColor = typedArray.getColor(R.styleable.ArcProgressView_progressColor, Color.TRANSPARENT)
        secondaryColor = typedArray.getColor(R.styleable.ArcProgressView_secondaryColor, Color.TRANSPARENT)
        //描边颜色，读取后未使用
        typedArray.getColor(R.styleable.ArcProgressView_strokeColor, Color.TRANSPARENT)
        dashed = typedArray.getBoolean(R.styleable.ArcProgressView_dashed, false)
        useGradient = typedArray.getBoolean(R.styleable.ArcProgressView_useGradient, false)
        typedArray.recycle()
    }


    /**
     * onDraw always replaces the SQUARE cap with ROUND before drawing, so only anti-aliasing and
     * the initial color persist from here.
     */
    private fun initPaint() {
        paint.isAntiAlias = true
        paint.strokeCap = Paint.Cap.SQUARE
        paint.color = Color.WHITE
    }

    /**
     * Converts a progress value to degrees. With sweepAngle 280 and maxProgress 100, a value of 50
     * gives 140. If maxProgress is 0, the float division yields infinity or NaN instead of
     * throwing.
     */
    fun getSweepForValue(value: Int): Float {
        return sweepAngle * value * 1f / maxProgress
    }

    /**
     * Adds 0.5 before truncating, so positive values round half up: 48 px at density 3 gives 16.5,
     * which becomes 16.
     */
    fun pxToDp(pxValue: Float): Int {
        val scale = context.resources.displayMetrics.density
        return (pxValue / scale + 0.5f).toInt()
    }

    /**
     * Uses system display metrics instead of the view's context, so it also works in property
     * initializers; the result is truncated toward zero.
     */
    fun dpToPx(dp: Int): Int {
        return TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp.toFloat(), Resources.getSystem().displayMetrics).toInt()
    }

    /**
     * Angles grow clockwise from the positive x axis because canvas y points down, which matches
     * drawArc. Each branch rebuilds the same cos/sin result from a reference angle in its
     * quadrant.
     */
    fun getPointOnArc(dis: Float, angle: Float): FloatArray {
        val point = FloatArray(2)
        val radians = Math.toRadians(angle.toDouble())

        // Negative angles also take this branch, and direct cos/sin handles them correctly.
        if (angle < 90) {
            point[0] = (centerX + dis * Math.cos(radians)).toFloat() //x坐标
            point[1] = (centerY + dis * Math.sin(radians)).toFloat() //y坐标
        } else if (angle == 90f) {
            point[0] = centerX
            point[1] = centerY + dis
        } else if (angle > 90 && angle < 180) {
            val referenceRadians = ((180 - angle) * Math.PI) / 180
            point[0] = (centerX - dis * Math.cos(referenceRadians)).toFloat()
            point[1] = (centerY + dis * Math.sin(referenceRadians)).toFloat()
        } else if (angle == 180f) {
            point[0] = centerX - dis
            point[1] = centerY
        } else if (angle > 180 && angle < 270) {
            val referenceRadians = ((angle - 180) * Math.PI) / 180
            point[0] = (centerX - dis * Math.cos(referenceRadians)).toFloat()
            point[1] = (centerY - dis * Math.sin(referenceRadians)).toFloat()
        } else if (angle == 270f) {
            point[0] = centerX
            point[1] = centerY - dis
        } else {
            // Handles 270 to 360 and any angle above 360. For 410, the reference angle is −50°,
            // which gives x = cx + d·cos50 and y = cy + d·sin50, the same point as 50°.
            val referenceRadians = ((360 - angle) * Math.PI) / 180
            point[0] = (centerX + dis * Math.cos(referenceRadians)).toFloat()
            point[1] = (centerY - dis * Math.sin(referenceRadians)).toFloat()
        }
        return point
    }

    @SuppressLint("DrawAllocation")
    override fun onDraw(canvas: Canvas) {
        super.onDraw(canvas)

        canvas.drawColor(Color.TRANSPARENT)
        // The gradient branch ignores progressColor and dashed and paints the whole background arc
        // with the shader.
        if (useGradient) {
            paint.strokeCap = Paint.Cap.ROUND
            paint.style = Paint.Style.STROKE
            paint.strokeWidth = strokeWidth.toFloat()
            paint.shader = createSweepShader()
            canvas.drawArc(arcRect, startAngle.toFloat(), sweepAngle.toFloat(), false, paint)
        } else {
            paint.style = Paint.Style.STROKE
            paint.strokeWidth = strokeWidth.toFloat()
            paint.strokeCap = Paint.Cap.ROUND
            paint.color = progressColor
            if (dashed) {
                // Integer dp radius of the stroke centerline: a 220 dp width with a 12 dp stroke
                // gives (220 − 12) / 2 = 104.
                val radius1dp = (pxToDp(width.toFloat()) - pxToDp(strokeWidth.toFloat())) / 2
                // The swept fraction of a full circle: 280 / 360 gives about 0.78.
                val swipAngle = sweepAngle / 360f
                // Arc length per dash in dp: 2π · 104 · 0.78 / 6 ≈ 84.7, rounded to 85.
                var singleDash = BigDecimal.valueOf((Math.PI * 2).toFloat().toDouble()).multiply(BigDecimal.valueOf(radius1dp.toDouble())).multiply(BigDecimal.valueOf(swipAngle.toDouble())).divide(BigDecimal.valueOf(dashCount.toLong()), 0, BigDecimal.ROUND_HALF_UP).toInt()
                // Subtracting the gap keeps each dash-plus-gap period near the per-dash length: a
                // 48 px gap at density 3 is 16 dp, leaving 69 dp.
                singleDash -= pxToDp(dashGap.toFloat())
                // The dash length is converted back to pixels, while the gap is already in pixels.
                // DashPathEffect cycles through the array, so the five identical pairs repeat
                // along the whole arc. The effect stays on the paint, so the secondary arc is
                // dashed too.
                paint.pathEffect = DashPathEffect(floatArrayOf(dpToPx(singleDash).toFloat(), dashGap.toFloat(),
                        dpToPx(singleDash).toFloat(), dashGap.toFloat(),
                        dpToPx(singleDash).toFloat(), dashGap.toFloat(),
                        dpToPx(singleDash).toFloat(), dashGap.toFloat(),
                        dpToPx(singleDash).toFloat(), dashGap.toFloat()), 0f)
            }
            canvas.drawArc(arcRect, startAngle.toFloat(), sweepAngle.toFloat(), false, paint)
        }
        // Clearing the shader is required, because otherwise the gradient would replace
        // secondaryColor on the next arc.
        paint.shader = null

        //第二段进度条
        if (showSecondaryArc) {
            // The secondary arc reuses the stroke width and round cap set above and starts at
            // startAngle, so it overlays the beginning of the background arc.
            paint.color = secondaryColor
            canvas.drawArc(arcRect, startAngle.toFloat(), getSweepForValue(progress), false, paint)
        }

        //thumb
        if (showThumb) {
            // The thumb is drawn as a 4 dp white outline circle, not a filled dot.
            paint.strokeWidth = dpToPx(4).toFloat()
            paint.color = Color.WHITE
            // With startAngle 130 and progress 50 of 100, the angle is 130 + 140 = 270, so the
            // thumb sits directly above the center.
            val point = getPointOnArc(radius - thumbSize / 2f, startAngle + getSweepForValue(progress))
            Log.e("123321", point[0].toString() + ",, " + point[1])
            paint.style = Paint.Style.STROKE
            canvas.drawCircle(point[0], point[1], thumbSize / 2f, paint)
        }
    }

    /**
     * With null positions, the four colors are spread evenly around a full 360° turn, which starts
     * on the positive x axis before rotation.
     */
    fun createSweepShader(): Shader {
        val shader = SweepGradient(centerX, centerY, intArrayOf(
                ContextCompat.getColor(context, R.color.arc_gradient_start),
                ContextCompat.getColor(context, R.color.arc_gradient_early),
                ContextCompat.getColor(context, R.color.arc_gradient_late),
                ContextCompat.getColor(context, R.color.arc_gradient_end)
        ), null)
        val matrix = Matrix()
        // Rotating by startAngle − 10 places the gradient's start (and its seam) 10° before the
        // arc begins: 120° for the default start of 130°.
        matrix.setRotate(startAngle - 10f, centerX, centerY)
        shader.setLocalMatrix(matrix)
        return shader
    }

    override fun onMeasure(widthMeasureSpec: Int, heightMeasureSpec: Int) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec)
        // Without an exact or at-most width from the parent, the width defaults to 220 dp; the
        // height is then resolved against that width, which favors a square.
        val width = View.resolveSize(dpToPx(220), widthMeasureSpec)
        radius = width / 2
        setMeasuredDimension(width, View.resolveSize(width, heightMeasureSpec))
        centerY = measuredWidth / 2f
        centerX = centerY
        // Both the right and bottom edges use measuredWidth, so the arc is always a circle sized
        // by the width, inset by half the thumb size.
        arcRect.set(thumbSize / 2f, thumbSize / 2f, measuredWidth - thumbSize / 2f, measuredWidth - thumbSize / 2f)
    }
}
