/*
 * Draws three fixed gauge segments of 100° each, starting at 20°, 140° and 260°, with a 20° gap
 * between neighbors. Each segment has a faint background arc and a foreground arc whose length
 * follows its own progress value. The companion functions take a 0–1 fraction, store it as
 * hundredths and invalidate. onDraw converts each value to degrees with computeSweep and strokes
 * it with a two-color sweep gradient. Every shader is rotated by an offset from startAngle, and
 * onMeasure supplies the shared center and square arc rectangle that both the shaders and the arcs
 * use.
 */
package com.ralvalia.groot.base.ui.widgets

import android.annotation.SuppressLint
import android.content.Context
import android.content.res.Resources
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Matrix
import android.graphics.Paint
import android.graphics.RectF
import android.graphics.Shader
import android.graphics.SweepGradient
import android.util.AttributeSet
import android.util.TypedValue
import android.view.View
import android.view.ViewGroup
import com.ralvalia.groot.base.ui.R

/**
 * @Description 圆环进度条
 */
class ArcThreeProgressView constructor(mContext: Context, mAttributeSet: AttributeSet) : View(mContext, mAttributeSet) {
    companion object {

        @JvmStatic
        fun applyFirstProgressValue(view: ArcThreeProgressView, progress: Float) {
            // The fraction is scaled to hundredths and truncated: 0.425 becomes 42. Exactly 0
            // becomes 1, so computeSweep still gives a 1° arc.
            view.firstProgress = if (progress == 0f) 1 else (progress * 100).toInt()
            view.invalidate()
        }

        @JvmStatic
        fun applySecondProgressValue(view: ArcThreeProgressView, progress: Float) {
            view.secondProgress = if (progress == 0f) 1 else (progress * 100).toInt()
            view.invalidate()
        }

        @JvmStatic
        fun applyThirdProgressValue(view: ArcThreeProgressView, progress: Float) {
            view.thirdProgress = if (progress == 0f) 1 else (progress * 100).toInt()
            view.invalidate()
        }

        @JvmStatic
        fun setViewTopMargin(view: View, value: Int) {
            // The cast throws if the view's layoutParams are not MarginLayoutParams. Only the top
            // margin changes, and assigning layoutParams back requests a new layout.
            val lp = view.layoutParams as ViewGroup.MarginLayoutParams
            lp.setMargins(lp.leftMargin, value, lp.rightMargin, lp.bottomMargin)
            view.layoutParams = lp
        }
    }

    /**
     * 有值的计量单位
     */
    private var trackValue = 0

    /**
     * 绘制中心点
     */
    private var center = 0f


    /**
     * 弧线画笔和区域
     */
    private val paintLazy = lazy {
        Paint()
    }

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
    private var thirdProgress = 1
    private var firstProgress = 1
    private var secondProgress = 1

    private var radius = 50

    private var dashCount = 6//虚线段数量
    private var thumbSize = dpToPx(32)//滑块直径
    private var strokeWidth = dpToPx(32)//描边宽度

    init {
        readAttributes(context, mAttributeSet)
        initPaint()
    }

    private fun readAttributes(mContext: Context, mAttributeSet: AttributeSet?) {
        // Reads the same styleable set as ArcProgressView, so both views accept the same XML
        // attributes.
        val typedArray = mContext.theme.obtainStyledAttributes(mAttributeSet, R.styleable.ArcProgressView, 0, 0)
        trackValue = typedArray.getInteger(R.styleable.ArcProgressView_trackValue, trackValue)
        thirdProgress = typedArray.getInteger(R.styleable.ArcProgressView_thirdProgress, thirdProgress)
        firstProgress = typedArray.getInteger(R.styleable.ArcProgressView_firstProgress, firstProgress)
        secondProgress = typedArray.getInteger(R.styleable.ArcProgressView_secondProgress, secondProgress)
        maxProgress = typedArray.getInteger(R.styleable.ArcProgressView_maxProgress, maxProgress)
        radius = typedArray.getInteger(R.styleable.ArcProgressView_progress, radius)
        dashCount = typedArray.getInteger(R.styleable.ArcProgressView_dashCount, dashCount)
        startAngle = typedArray.getInteger(R.styleable.ArcProgressView_startAngle, startAngle)
        sweepAngle = typedArray.getInteger(R.styleable.ArcProgressView_sweepAngle, sweepAngle)
        // getDimension returns pixels; the default thumbSize equals the default strokeWidth, which
        // keeps the 32 dp stroke inside the inset arcRect.
        thumbSize = typedArray.getDimension(R.styleable.ArcProgressView_thumbSize, dpToPx(32).toFloat()).toInt()
        strokeWidth = typedArray.getDimension(R.styleable.ArcProgressView_strokeWidth, dpToPx(32).toFloat()).toInt()
        //以下属性读取后未使用
        typedArray.getBoolean(R.styleable.ArcProgressView_showThumb, false)
        typedArray.getBoolean(R.styleable.ArcProgressView_showSecondaryArc, false)
        typedArray.getColor(R.styleable.ArcProgressView_progressColor, Color.TRANSPARENT)
        typedArray.getColor(R.styleable.ArcProgressView_secondaryColor, Color.TRANSPARENT)
        typedArray.getBoolean(R.styleable.ArcProgressView_dashed, false)
        typedArray.getBoolean(R.styleable.ArcProgressView_useGradient, false)
        typedArray.recycle()
    }


    /**
     * onDraw replaces the SQUARE cap with ROUND on every frame, so only anti-aliasing survives
     * from here.
     */
    private fun initPaint() {
        paint.isAntiAlias = true
        paint.strokeCap = Paint.Cap.SQUARE
        paint.color = Color.WHITE
    }

    /**
     * Clamps key to 100 before scaling: with maxProgress 100 and sweep 100, a key of 42 gives 42°
     * and a key of 150 gives 100°. With maxProgress 200, a key of 100 gives 50°.
     */
    fun computeSweep(key: Int, sweep: Int): Float {
        return (if (key > 100) 100 else key) * sweep * 1f / maxProgress
    }

    private fun dpToPx(dp: Int): Int {
        return TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp.toFloat(), Resources.getSystem().displayMetrics).toInt()
    }

    @SuppressLint("DrawAllocation")
    override fun onDraw(canvas: Canvas) {
        super.onDraw(canvas)

        canvas.drawColor(Color.TRANSPARENT)

        // All six arcs share this stroke setup; only the shader changes between draws.
        paint.style = Paint.Style.STROKE
        paint.strokeWidth = strokeWidth.toFloat()
        paint.strokeCap = Paint.Cap.ROUND

        //背景
        paint.shader = createFadedOrangeShader()
        // Backgrounds are drawn first so the foreground arcs painted below overlap them. The round
        // caps extend each arc past its 100° span by half the stroke width.
        canvas.drawArc(arcRect, 20f, 100f, false, paint)
        paint.shader = createFadedTealShader()
        canvas.drawArc(arcRect, 140f, 100f, false, paint)
        paint.shader = createFadedGreenShader()
        canvas.drawArc(arcRect, 260f, 100f, false, paint)

        //前景
        paint.shader = createOrangeShader()
        // Each foreground begins at its segment's start angle, so progress grows clockwise inside
        // the matching background.
        canvas.drawArc(arcRect, 20f, computeSweep(firstProgress, 100), false, paint)
        paint.shader = createTealShader()
        canvas.drawArc(arcRect, 140f, computeSweep(secondProgress, 100), false, paint)
        paint.shader = createGreenShader()
        canvas.drawArc(arcRect, 260f, computeSweep(thirdProgress, 100), false, paint)
    }

    /**
     * A two-color SweepGradient runs from the first color at 0° to the second at 360°. Rotating it
     * by startAngle (130° by default) places the color seam there.
     */
    fun createOrangeShader(): Shader {
        val shader = SweepGradient(center, center, intArrayOf(Color.parseColor("#FFCA3F"), Color.parseColor("#FFA947")), null)
        val matrix = Matrix()
        matrix.setRotate(startAngle.toFloat(), center, center)
        shader.setLocalMatrix(matrix)
        return shader
    }

    /**
     * Uses the same center and rotation as createOrangeShader, so the background and foreground
     * gradients line up.
     */
    fun createFadedOrangeShader(): Shader {
        val shader = SweepGradient(center, center, intArrayOf(Color.parseColor("#26FFCA3F"), Color.parseColor("#26FFA947")), null)
        val matrix = Matrix()
        matrix.setRotate(startAngle.toFloat(), center, center)
        shader.setLocalMatrix(matrix)
        return shader
    }

    fun createTealShader(): Shader {
        val shader = SweepGradient(center, center, intArrayOf(Color.parseColor("#3DF1E2"), Color.parseColor("#36D3F3")), null)
        val matrix = Matrix()
        // Rotated 20° less than startAngle (110° by default), which moves this gradient's seam
        // relative to the orange one.
        matrix.setRotate(startAngle - 20f, center, center)
        shader.setLocalMatrix(matrix)
        return shader
    }

    /**
     * Matches createTealShader's rotation, so the teal background and foreground line up.
     */
    fun createFadedTealShader(): Shader {
        val shader = SweepGradient(center, center, intArrayOf(Color.parseColor("#263DF1E2"), Color.parseColor("#2636D3F3")), null)
        val matrix = Matrix()
        matrix.setRotate(startAngle - 20f, center, center)
        shader.setLocalMatrix(matrix)
        return shader
    }

    fun createGreenShader(): Shader {
        val shader = SweepGradient(center, center, intArrayOf(Color.parseColor("#18D5BC"), Color.parseColor("#00E07F")), null)
        val matrix = Matrix()
        // Rotated 10° less than startAngle (120° by default).
        matrix.setRotate(startAngle - 10f, center, center)
        shader.setLocalMatrix(matrix)
        return shader
    }

    /**
     * Matches createGreenShader's rotation, so the green background and foreground line up.
     */
    fun createFadedGreenShader(): Shader {
        val shader = SweepGradient(center, center, intArrayOf(Color.parseColor("#2618D5BC"), Color.parseColor("#2600E07F")), null)
        val matrix = Matrix()
        matrix.setRotate(startAngle - 10f, center, center)
        shader.setLocalMatrix(matrix)
        return shader
    }

    override fun onMeasure(widthMeasureSpec: Int, heightMeasureSpec: Int) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec)
        val halfWidth = View.resolveSize(dpToPx(304), widthMeasureSpec) / 2
        // Width and height each default to 304 dp independently, but only measuredWidth is used
        // below, so the drawing is sized by the width.
        setMeasuredDimension(View.resolveSize(dpToPx(304), widthMeasureSpec), View.resolveSize(dpToPx(304), heightMeasureSpec))
        center = measuredWidth / 2f
        // Square rectangle inset by half the thumb size. At 304 dp wide with the 32 dp default,
        // the stroke centerline radius is (304 − 32) / 2 = 136 dp.
        arcRect.set(thumbSize / 2f, thumbSize / 2f, measuredWidth - thumbSize / 2f, measuredWidth - thumbSize / 2f)
    }
}
