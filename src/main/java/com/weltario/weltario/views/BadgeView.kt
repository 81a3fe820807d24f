/*
 * Draws a round badge with three layers. An outer disc uses the circle color. An inner disc 1dp
 * smaller uses the inner color, so a thin ring of the outer color shows around it. The text is
 * centred on top, sized from the view width and the text length. Colors are fixed from XML
 * attributes at construction, and setText is the only way to change the content, triggering a
 * redraw through invalidate.
 */
package com.weltario.weltario.views

import android.content.Context
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import android.graphics.Typeface
import android.util.AttributeSet
import android.view.View
import com.weltario.weltario.R
import com.weltario.weltario.utility.Util

class BadgeView(ctx: Context, attrs: AttributeSet) : View(ctx, attrs) {
    private val backgrounPaint = Paint()
    private val textPaint = Paint()
    private val innerPaint = Paint()
    private var text = ""
    private var textPadding = 0

    init {
        val typedAttributes = ctx.obtainStyledAttributes(attrs, R.styleable.BadgeView)
        // index 1: circle color, index 2: text color, index 0: inner color
        backgrounPaint.color = typedAttributes.getColor(1, Color.argb(0,0,0,0))
        backgrounPaint.isAntiAlias = true

        textPaint.color = typedAttributes.getColor(2, Color.BLACK)
        textPaint.isAntiAlias = true
        textPaint.typeface = Typeface.DEFAULT_BOLD

        innerPaint.color = typedAttributes.getColor(0, Color.argb(0,0,0,0))
        innerPaint.isAntiAlias = true

        typedAttributes.recycle()
    }

    override fun onDraw(canvas: Canvas?) {
        if (canvas != null) {
            val centreX : Int = canvas.width / 2
            val centreY : Int = canvas.height / 2
            // The smaller half-dimension keeps the disc inside the view. For example, a 40x30
            // canvas gives centre (20,15) and radius 15.
            val radius = Math.min(centreX, centreY)
            canvas.drawCircle(centreX.toFloat(), centreY.toFloat(), radius.toFloat(), backgrounPaint)
            canvas.drawCircle(centreX.toFloat(), centreY.toFloat(), radius - Util.convertDPtoPX(1, context).toFloat(), innerPaint)
            // Shorter strings get larger text. A 60px-wide canvas showing "AB" gives 60 / 2 =
            // 30px, minus textPadding.
            val textSize = (canvas.width.toFloat() / text.length) - textPadding
            textPaint.textSize = textSize
            textPaint.textAlign = Paint.Align.CENTER
            // ascent is negative, so subtracting half of descent + ascent moves the baseline down
            // and centres the glyphs vertically. With ascent -20 and descent 5, the baseline sits
            // 7.5px below centreY.
            canvas.drawText(text, centreX.toFloat(), centreY - (textPaint.descent() + textPaint.ascent()) / 2, textPaint)
        }
    }

    fun setText(t: String) {
        this.text = t
        invalidate()
    }
}
