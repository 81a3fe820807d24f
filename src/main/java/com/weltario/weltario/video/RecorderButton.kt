/*
 * A custom view that draws recording progress as a filled pie wedge. The wedge grows clockwise
 * from the top, and its fill is a diagonal gradient through three colours. Setting currentDuration
 * clamps the value and triggers a redraw, so callers only need to update that property.
 */
package com.weltario.weltario.video

import android.content.Context
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.LinearGradient
import android.graphics.Paint
import android.graphics.RectF
import android.graphics.Shader
import android.util.AttributeSet
import android.util.Log
import android.view.View

class RecorderButton(context: Context, attributeSet: AttributeSet) : View(context, attributeSet) {

    private val LOG_TAG = "RecorderButton"
    /**
     * Reused on every draw to avoid allocating a rectangle per frame.
     */
    private val arcBounds =
        RectF()
    private val drawPaint =
        Paint().apply {
            style = Paint.Style.FILL
        }
    private val colorArray = intArrayOf(
        Color.rgb(0X67, 0x21, 0xB1),
        Color.rgb(0X40, 0x1C, 0xBB),
        Color.rgb(0x21, 0x82, 0xA9)
    )

    var maxDuration = 0L
    var currentDuration: Long = 0L
        set(value) {
            // Values above maxDuration are clamped, so the wedge never sweeps past a full circle;
            // for example, 20000 with a max of 15000 is stored as 15000.
            field = if (value > maxDuration) {
                maxDuration
            } else {
                value
            }
            invalidate()
        }


    override fun onSizeChanged(w: Int, h: Int, oldw: Int, oldh: Int) {
        // The gradient runs from the top-left to the bottom-right corner and depends on the view
        // size, so it is rebuilt here; passing null positions spreads the three colours evenly.
        drawPaint.shader = LinearGradient(
            0f,
            0f,
            w.toFloat(),
            h.toFloat(),
            colorArray,
            null,
            Shader.TileMode.CLAMP
        )
    }

    override fun onDraw(canvas: Canvas?) {
        if (canvas != null) {
            arcBounds.set(
                0f,
                0f, canvas.width.toFloat(), canvas.height.toFloat()
            )
            // In canvas angles 0° points right, so 270° starts the wedge at twelve o'clock.
            val startAn = 270f
            // Progress is mapped to degrees, so a current of 7500 with a max of 15000 gives 180°,
            // which is half the circle.
            val sweepAngle = currentDuration.toFloat() / maxDuration * 360f
            Log.d(LOG_TAG, "maxd:$maxDuration curd:$currentDuration startAn:$startAn endAn:$sweepAngle")
            // Passing true for useCenter draws a filled wedge reaching to the centre rather than a
            // thin arc.
            canvas.drawArc(
                arcBounds,
                startAn,
                sweepAngle,
                true,
                drawPaint
            )
        }
    }
}
