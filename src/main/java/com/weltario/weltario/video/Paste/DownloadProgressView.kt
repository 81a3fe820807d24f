/*
 * Draws download progress as a half-transparent black pie wedge over the whole view. The wedge
 * starts at the top and sweeps clockwise. Setting progress clamps the value and redraws the view,
 * and onSizeChanged keeps the wedge bounds the same size as the view.
 */
package com.weltario.weltario.video.Paste

import android.content.Context
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import android.graphics.RectF
import android.util.AttributeSet
import android.view.View

class DownloadProgressView(context: Context, attributeSet: AttributeSet) : View(context, attributeSet) {

    var progress: Int = 0
        set(value) {
            // Values outside 0..100 are pinned to the nearest end, so 150 becomes 100 and -5
            // becomes 0.
            val newValue = if (value > 100) {
                100
            } else if (value < 0) {
                0
            } else {
                value
            }

            field = newValue
            invalidate()
        }

    private val paint = Paint().apply { color = Color.argb(127, 0,0,0)}

    private val rect = RectF()

    override fun onSizeChanged(w: Int, h: Int, oldw: Int, oldh: Int) {
        super.onSizeChanged(w, h, oldw, oldh)

        rect.set(0f, 0f, w.toFloat(), h.toFloat())
    }

    override fun onDraw(canvas: Canvas?) {
        if (canvas == null) super.onDraw(canvas)
        // An angle of 270 is twelve o'clock, and a positive sweep runs clockwise, so progress 25
        // sweeps 360 * 0.25 = 90 degrees to three o'clock.
        canvas?.drawArc(rect,270f,360 *  (progress/100f),true, paint)
    }
}
