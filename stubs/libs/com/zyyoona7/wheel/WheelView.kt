// Replaces com.zyyoona7.wheel.WheelView (not served).
// Working replacement: a vertical wheel showing five rows of its data, the middle row selected.
// Dragging scrolls it; on release it snaps to the nearest row and tells the listener.
package com.zyyoona7.wheel

import android.content.Context
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import android.util.AttributeSet
import android.view.MotionEvent
import android.view.View
import kotlin.math.abs
import kotlin.math.roundToInt

open class WheelView<T> @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null) : View(context, attrs) {

    fun interface OnItemSelectedListener<T> {
        fun onItemSelected(wheelView: WheelView<T>, data: T, position: Int)
    }

    private var data: List<T> = emptyList()
    private var position = 0
    val selectedItemPosition get() = position
    private var listener: OnItemSelectedListener<T>? = null
    private var offset = 0f // drag offset in px, positive when dragged down
    private var lastY = 0f
    private val paint = Paint(Paint.ANTI_ALIAS_FLAG).apply {
        textSize = 16 * resources.displayMetrics.scaledDensity
        textAlign = Paint.Align.CENTER
    }
    private val rowHeight get() = paint.textSize * 2.2f

    /** Keeps the selected position, moved into range when the new data is shorter. */
    fun setData(data: List<T>) {
        this.data = data
        position = position.coerceIn(0, maxOf(data.size - 1, 0))
        requestLayout()
        invalidate()
    }

    fun setSelectedItemPosition(position: Int) {
        this.position = position.coerceIn(0, maxOf(data.size - 1, 0))
        offset = 0f
        invalidate()
    }

    fun setOnItemSelectedListener(listener: OnItemSelectedListener<T>?) {
        this.listener = listener
    }

    override fun onMeasure(widthMeasureSpec: Int, heightMeasureSpec: Int) {
        val textWidth = data.maxOfOrNull { paint.measureText(it.toString()) } ?: 0f
        setMeasuredDimension(resolveSize((textWidth + 2 * paint.textSize).toInt(), widthMeasureSpec),
            resolveSize((rowHeight * VISIBLE_ROWS).toInt(), heightMeasureSpec))
    }

    override fun onDraw(canvas: Canvas) {
        val centerY = height / 2f
        val shift = (offset / rowHeight).toInt()
        for (i in position - shift - 3..position - shift + 3) {
            if (i !in data.indices) continue
            val y = centerY + (i - position) * rowHeight + offset
            paint.color = if (abs(y - centerY) < rowHeight / 2) Color.BLACK else Color.GRAY
            canvas.drawText(data[i].toString(), width / 2f, y - (paint.descent() + paint.ascent()) / 2, paint)
        }
        paint.color = Color.LTGRAY
        canvas.drawLine(0f, centerY - rowHeight / 2, width.toFloat(), centerY - rowHeight / 2, paint)
        canvas.drawLine(0f, centerY + rowHeight / 2, width.toFloat(), centerY + rowHeight / 2, paint)
    }

    override fun onTouchEvent(event: MotionEvent): Boolean {
        when (event.actionMasked) {
            MotionEvent.ACTION_DOWN -> {
                lastY = event.y
                parent?.requestDisallowInterceptTouchEvent(true)
            }
            MotionEvent.ACTION_MOVE -> {
                offset += event.y - lastY
                lastY = event.y
                invalidate()
            }
            // On release the wheel snaps straight to the nearest row, with no fling, unlike the
            // library, which keeps it scrolling at the speed of the drag.
            MotionEvent.ACTION_UP, MotionEvent.ACTION_CANCEL -> {
                val target = (position - (offset / rowHeight).roundToInt()).coerceIn(0, maxOf(data.size - 1, 0))
                offset = 0f
                invalidate()
                if (data.isNotEmpty()) {
                    position = target
                    listener?.onItemSelected(this, data[target], target)
                }
            }
        }
        return true
    }

    private companion object {
        /**
         * The wheel always shows five rows here; the library lets setVisibleItems change that
         * count.
         */
        const val VISIBLE_ROWS = 5
    }
}
