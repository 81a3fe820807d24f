/*
 * Draws a horizontal line across the middle of a TextView after its text has been drawn. Each
 * setter changes the line's colour, its visibility or its thickness and then requests a redraw.
 * The shared paint has its colour refreshed on every draw.
 */
package com.weltario.weltario.views

import android.content.Context
import android.graphics.Canvas
import android.graphics.Paint
import android.util.AttributeSet
import android.widget.TextView

import androidx.annotation.ColorRes

import com.weltario.weltario.R
import com.weltario.weltario.utility.Util

class StrikeTextView(context: Context,  attrabuteSet: AttributeSet) : TextView(context, attrabuteSet) {

    private var strikeColor: Int = context.resources.getColor(R.color.textBlack)
    private var hasStrike: Boolean = true
    val strikethroughPaint : Paint = Paint()

    override fun onDraw(canvas: Canvas?) {
        super.onDraw(canvas)
        drawStrikeThroughPaint(canvas!!)
    }

    private fun drawStrikeThroughPaint(canvas: Canvas) {
        strikethroughPaint.color = strikeColor
        if(hasStrike) {
            // The line spans the full measured width at half the measured height, so it crosses
            // the whole view rather than just the text.
            canvas.drawLine(0f, measuredHeight / 2f, measuredWidth.toFloat(), measuredHeight / 2f, strikethroughPaint)
        }
    }

    fun setStrikeColorRes(@ColorRes colorRes: Int){
        strikeColor = context.resources.getColor(colorRes)
        invalidate()
    }

    fun setHasStrike(hasStrike: Boolean){
        this.hasStrike = hasStrike
        invalidate()
    }

    fun setStikeThickness(dp:Int){
        strikethroughPaint.strokeWidth = Util.convertDPtoPX(dp, context).toFloat()
        invalidate()
    }
}
