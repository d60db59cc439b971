/*
 * Draws a looping two-dot loading animation. One filled dot slides across the view while a
 * mirrored dot is XOR-drawn over it in an offscreen layer, which cuts the colour away where they
 * overlap. Attaching the view calls start, and start runs prepare to size the geometry and create
 * the paint. onDraw then reschedules itself about every 17 ms until stop clears ready on detach.
 * In each 800 ms cycle the position is eased, one dot grows while the other shrinks toward
 * mid-travel, and the two colours swap when the next cycle begins.
 */
package com.bytedance.ttgame.tob.doulink.impl.ui.dialog

import android.content.Context
import android.graphics.Canvas
import android.graphics.Paint
import android.graphics.PorterDuff
import android.graphics.PorterDuffXfermode
import android.util.AttributeSet
import android.view.View
import com.bytedance.ttgame.tob.doulink.R
import com.bytedance.ttgame.tob.doulink.ResourceHelper

class DoulinkLoadingView : View {

    /**
     * Created lazily in prepare. onDraw only reaches its paint!! calls after prepare has set
     * ready, so the paint is non-null there.
     */
    private var paint: Paint? = null

    private var colorLeft = 0
    private var colorRight = 0

    /**
     * -1 means no geometry yet, so prepare loads the default dimension. After that it is only
     * replaced by a smaller positive size.
     */
    private var sideLength = -1
    private var dotRadius = 0f
    private var startX = 0f
    private var travelDistance = 0f
    private var centerY = 0f
    private var progress = 0f
    private var animating = false
    private var ready = false
    private var running = false
    /**
     * -1 tells the next animated frame to take its own time as the start, and lastFrameTime is
     * reset along with it.
     */
    private var startTime = -1L
    private var lastFrameTime = -1L
    /**
     * Added to the cycle count before the parity test, so an odd value would begin with the
     * colours swapped.
     */
    private var phaseOffset = 0
    private val xorMode = PorterDuffXfermode(PorterDuff.Mode.XOR)

    constructor(context: Context) : this(context, null)
    constructor(context: Context, attrs: AttributeSet?) : this(context, attrs, 0)
    constructor(context: Context, attrs: AttributeSet?, defStyle: Int) : super(context, attrs, defStyle) {
        initColors(context)
    }

    fun initColors(context: Context) {
        colorLeft = ResourceHelper.getColor(context, R.color.doulink_sdk_color_loading_color_left)
        colorRight = ResourceHelper.getColor(context, R.color.doulink_sdk_color_loading_color_right)
    }

    fun createPaint(): Paint {
        return Paint().apply {
            isAntiAlias = true
            isDither = true
            style = Paint.Style.FILL
        }
    }

    /**
     * Example: side 100 gives centerY 50, dotRadius 16, startX 15 + 16 = 31 and travelDistance 100
     * - 62 = 38, so the dot centre moves from 31 to 69. Sizes of zero or less are ignored.
     */
    private fun setProgressBarInfo(sideLength: Int) {
        if (sideLength <= 0) {
            return
        }
        this.sideLength = sideLength
        centerY = sideLength / 2f
        dotRadius = GAP_RATIO * centerY
        startX = SIDE_MARGIN_RATIO * sideLength + dotRadius
        travelDistance = sideLength - startX * 2
    }

    /**
     * prepare resets startTime, so each start begins a fresh cycle from the left position in the
     * left colour.
     */
    fun start() {
        prepare()
        running = true
        animating = true
        postInvalidate()
    }

    /**
     * Clearing ready makes onDraw return before it posts the next frame, which ends the redraw
     * loop.
     */
    fun stop() {
        ready = false
        running = false
        animating = false
        progress = 0f
    }

    override fun onAttachedToWindow() {
        super.onAttachedToWindow()
        start()
    }

    override fun onDetachedFromWindow() {
        super.onDetachedFromWindow()
        stop()
    }

    override fun onDraw(canvas: Canvas) {
        super.onDraw(canvas)
        if (!ready) {
            return
        }
        if (!running && animating || !ready) {
            return
        }

        var isRight = false
        if (animating) {
            val currentTime = System.nanoTime() / 1000000
            if (startTime < 0) {
                startTime = currentTime
                lastFrameTime = startTime
            }
            val frameDelta = currentTime - lastFrameTime
            // Long gaps between frames are not counted, so the animation does not jump ahead
            if (frameDelta > MAX_FRAME_DELTA_MS) {
                // Example: a 100 ms gap moves startTime forward by 66 ms, so only 34 ms of
                // progress is added.
                startTime += frameDelta - MAX_FRAME_DELTA_MS
            }
            lastFrameTime = currentTime
            val elapsedTime = currentTime - startTime
            // progress counts elapsed cycles. At 1000 ms it is 1.25, cycle is 1 (odd, so isRight
            // is true), and the fraction 0.25 is kept.
            progress = elapsedTime / CYCLE_DURATION_MS
            val cycle = progress.toInt()
            isRight = ((phaseOffset + cycle) and 1) == 1
            progress -= cycle
        }

        // Two easing passes turn 0.25 into 0.125 and then 0.03125, while 0, 0.5 and 1 map to
        // themselves.
        val easedValue = applyEasing(progress)

        // The layer confines the XOR to these two circles, so the second dot clears the first
        // dot's pixels and not what is behind the view.
        val saveCount = canvas.saveLayer(0f, 0f, sideLength.toFloat(), sideLength.toFloat(), paint, Canvas.ALL_SAVE_FLAG)

        val leftX = startX + travelDistance * easedValue
        // A triangle wave: 0 at both ends of travel and 1 at mid-travel.
        val scaleValue = if (easedValue < 0.5f) {
            easedValue * 2
        } else {
            2 - easedValue * 2
        }
        // Grows from dotRadius at the ends to 1.25 × dotRadius at mid-travel.
        val dotScale = DOT_SCALE_FACTOR * scaleValue * dotRadius + dotRadius

        paint?.color = if (isRight) colorRight else colorLeft
        canvas.drawCircle(leftX, centerY, dotScale, paint!!)

        // Mirrored about the centre, so both dots meet in the middle when the eased value is 0.5.
        val rightX = sideLength - leftX
        // Shrinks from dotRadius at the ends to 0.625 × dotRadius at mid-travel.
        val cutoutScale = dotRadius - CUTOUT_SCALE_FACTOR * scaleValue * dotRadius

        paint?.color = if (isRight) colorLeft else colorRight
        paint?.xfermode = xorMode
        canvas.drawCircle(rightX, centerY, cutoutScale, paint!!)
        // Reset so the first circle of the next frame draws normally.
        paint?.xfermode = null

        canvas.restoreToCount(saveCount)
        // Keeps the frame loop running while ready stays true.
        postInvalidateDelayed(FRAME_INTERVAL_MS)
    }

    override fun onMeasure(widthMeasureSpec: Int, heightMeasureSpec: Int) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec)

        val specSideLength = minOf(MeasureSpec.getSize(widthMeasureSpec), MeasureSpec.getSize(heightMeasureSpec))
        // Only ever shrinks the geometry. Before prepare, sideLength is -1, so nothing changes
        // here.
        if (specSideLength >= 1 && sideLength > specSideLength) {
            setProgressBarInfo(specSideLength)
        }
    }

    fun prepare() {
        startTime = -1L
        if (sideLength <= 0) {
            setProgressBarInfo(ResourceHelper.getDimensionPixelSize(context, R.dimen.doulink_sdk_dimen_default_loading_side))
        }

        // Measured sizes are 0 before layout, so the default side stays until a smaller measured
        // size is known.
        val measuredSideLength = minOf(measuredHeight, measuredWidth)
        if (measuredSideLength >= 1 && sideLength > measuredSideLength) {
            setProgressBarInfo(measuredSideLength)
        }
        if (paint == null) {
            paint = createPaint()
        }
        ready = true
    }

    fun applyEasing(progress: Float): Float {
        var result = progress
        repeat(EASE_PASSES) {
            result = easeInOutQuad(result)
        }
        return result
    }

    fun easeInOutQuad(x: Float): Float {
        return if (x < 0.5f) {
            2.0f * x * x
        } else {
            2.0f * x * (2.0f - x) - 1.0f
        }
    }

    companion object {
        const val SIDE_MARGIN_RATIO = 0.15f
        const val GAP_RATIO = 0.32f
        const val DOT_SCALE_FACTOR = 0.25f
        const val CUTOUT_SCALE_FACTOR = 0.375f
        const val CYCLE_DURATION_MS = 800.0f
        const val FRAME_INTERVAL_MS = 17L
        const val MAX_FRAME_DELTA_MS = 34L
        const val EASE_PASSES = 2
    }

}
