/*
 * Draws one dollar-sign image for each price level, in a row from the left edge. Each image is
 * scaled to the view's full height and keeps its aspect ratio.
 */
package com.weltario.weltario.views

import android.content.Context
import android.graphics.BitmapFactory
import android.graphics.Canvas
import android.graphics.Rect
import android.util.AttributeSet
import android.view.View

import com.weltario.weltario.R

class PriceRangeView(context: Context, attributeSet: AttributeSet): View(context, attributeSet) {

    var priceLevel = 0
    set(value) {
        // Out-of-range levels are clamped. For example, -3 becomes 0 and 8 becomes MAX_PRICE_LEVEL
        // (5).
        field = if(value <0)
            0
        else if(value > MAX_PRICE_LEVEL)
            MAX_PRICE_LEVEL
        else
            value
        invalidate()
    }

    private val MAX_PRICE_LEVEL = 5

    private val rect = Rect()

    init{
        // Without this flag the framework could skip drawing this view.
        setWillNotDraw(false)
    }

    override fun draw(canvas: Canvas?) {
        super.draw(canvas)
        canvas?.apply {
            val height = this@PriceRangeView.height
            val width = this@PriceRangeView.width

            val bm = BitmapFactory.decodeResource(resources, R.drawable.dollar_sign)
            // Each slot is as wide as the bitmap would be when scaled to the view height. For
            // example, a 40x60 bitmap in a 90-pixel-tall view gives 60-pixel slots.
            val bitmapPreferedWidth = (bm.width.toFloat()/bm.height * height).toInt()
            for(i in 0 until priceLevel) {
                rect.set(bitmapPreferedWidth*(i), 0 , bitmapPreferedWidth*(i+1), height)
                drawBitmap(bm, null, rect, null)
            }
        }
    }

}
