// Replaces com.appyvet.materialrangebar.RangeBar (not served).
// Working replacement: a bar of ticks from tickStart to tickEnd (step tickInterval) with a left and a
// right pin that snap to ticks when dragged. XML: app:mrb_tickStart, app:mrb_tickEnd, app:mrb_tickInterval
// (floats; defaults 0, 5, 1). The listener gets the pins' indices and values ("3" for whole numbers).
package com.appyvet.materialrangebar

import android.content.Context
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import android.util.AttributeSet
import android.view.MotionEvent
import android.view.View
import kotlin.math.abs
import kotlin.math.roundToInt

class RangeBar @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null) : View(context, attrs) {

    fun interface OnRangeBarChangeListener {
        fun onRangeChangeListener(rangeBar: RangeBar, leftPinIndex: Int, rightPinIndex: Int,
                                  leftPinValue: String, rightPinValue: String)
    }

    /**
     * Reads only attributes written on the tag, matched by name, so values from a style or theme
     * are not seen; the library reads them through obtainStyledAttributes.
     */
    private fun attr(attrs: AttributeSet?, name: String, default: Float): Float = attrs?.let { a ->
        (0 until a.attributeCount).firstOrNull { a.getAttributeName(it) == name }?.let { a.getAttributeFloatValue(it, default) }
    } ?: default

    private val tickStart = attr(attrs, "mrb_tickStart", 0f)
    private val tickEnd = attr(attrs, "mrb_tickEnd", 5f)
    private val tickInterval = attr(attrs, "mrb_tickInterval", 1f)
    private val tickCount = ((tickEnd - tickStart) / tickInterval).roundToInt() + 1
    private var leftIndex = 0
    private var rightIndex = tickCount - 1
    private var listener: OnRangeBarChangeListener? = null
    private var dragging = 0 // -1 left pin, 1 right pin, 0 none
    private val density = resources.displayMetrics.density
    private val paint = Paint(Paint.ANTI_ALIAS_FLAG).apply { strokeWidth = 2 * density }

    fun setOnRangeBarChangeListener(listener: OnRangeBarChangeListener?) {
        this.listener = listener
    }

    /** Places both pins on the ticks nearest to the values (left ≤ right) and tells the listener. */
    fun setRangePinsByValue(leftPinValue: Number, rightPinValue: Number) {
        val l = indexOf(leftPinValue.toFloat())
        val r = indexOf(rightPinValue.toFloat())
        // Values outside the ticks are clamped to the end ticks and a reversed pair is swapped;
        // the library throws IllegalArgumentException for out-of-range values.
        leftIndex = minOf(l, r)
        rightIndex = maxOf(l, r)
        invalidate()
        notifyListener()
    }

    private fun indexOf(value: Float) = ((value - tickStart) / tickInterval).roundToInt().coerceIn(0, tickCount - 1)

    private fun valueText(index: Int): String {
        val v = tickStart + index * tickInterval
        return if (v == v.roundToInt().toFloat()) v.roundToInt().toString() else v.toString()
    }

    private fun notifyListener() {
        listener?.onRangeChangeListener(this, leftIndex, rightIndex, valueText(leftIndex), valueText(rightIndex))
    }

    private val radius get() = 8 * density
    private val barLeft get() = paddingLeft + radius
    private val barWidth get() = width - paddingLeft - paddingRight - 2 * radius
    private fun xOf(index: Int) = barLeft + if (tickCount > 1) barWidth * index / (tickCount - 1) else 0f
    private fun indexAt(x: Float) = if (tickCount > 1) ((x - barLeft) / barWidth * (tickCount - 1)).roundToInt().coerceIn(0, tickCount - 1) else 0

    override fun onMeasure(widthMeasureSpec: Int, heightMeasureSpec: Int) {
        setMeasuredDimension(resolveSize(suggestedMinimumWidth, widthMeasureSpec),
            resolveSize((4 * radius).toInt() + paddingTop + paddingBottom, heightMeasureSpec))
    }

    /**
     * Draws only the bar, the span between the pins and two plain circles in fixed colors, with no
     * tick marks or pin labels as the library draws.
     */
    override fun onDraw(canvas: Canvas) {
        val cy = height / 2f
        paint.color = Color.LTGRAY
        canvas.drawLine(barLeft, cy, barLeft + barWidth, cy, paint)
        paint.color = Color.DKGRAY
        canvas.drawLine(xOf(leftIndex), cy, xOf(rightIndex), cy, paint)
        canvas.drawCircle(xOf(leftIndex), cy, radius, paint)
        canvas.drawCircle(xOf(rightIndex), cy, radius, paint)
    }

    override fun onTouchEvent(event: MotionEvent): Boolean {
        if (!isEnabled) return false
        when (event.actionMasked) {
            MotionEvent.ACTION_DOWN -> {
                dragging = if (abs(event.x - xOf(leftIndex)) <= abs(event.x - xOf(rightIndex)) && event.x <= xOf(rightIndex)) -1 else 1
                parent?.requestDisallowInterceptTouchEvent(true)
            }
            MotionEvent.ACTION_MOVE, MotionEvent.ACTION_UP -> {
                val i = indexAt(event.x)
                val moved = if (dragging < 0 && i <= rightIndex && i != leftIndex) { leftIndex = i; true }
                else if (dragging > 0 && i >= leftIndex && i != rightIndex) { rightIndex = i; true } else false
                if (moved) { invalidate(); notifyListener() }
                if (event.actionMasked == MotionEvent.ACTION_UP) dragging = 0
            }
            MotionEvent.ACTION_CANCEL -> dragging = 0
        }
        return true
    }
}
