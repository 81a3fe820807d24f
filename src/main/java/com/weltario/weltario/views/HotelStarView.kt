/*
 * Draws a row of zero to six identical star bitmaps, sized by XML attributes. The constructor
 * decodes and scales the bitmap once. onMeasure sizes the view to fit the current count, onDraw
 * repeats the bitmap from left to right, and setStar changes the count and requests a new layout.
 */
package com.weltario.weltario.views

import android.content.Context
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.graphics.Canvas
import android.graphics.Rect
import android.util.AttributeSet
import android.view.View

import com.weltario.weltario.R

class HotelStarView : View {
    private val resid = R.drawable.new_hotel_star

    private val MAX_STAR = 6

    private var star = 6

    private val rect = Rect()

    private var iconWidth : Float
    private var iconHeight : Float

    private var spacing : Float

    private var bitMap : Bitmap

    constructor(context: Context, attributeSet: AttributeSet) : super(context, attributeSet) {
        val typed = context.obtainStyledAttributes(attributeSet, R.styleable.HotelStarView)

        // styleable indices: 0 = height, 1 = spacing, 2 = width
        iconWidth = typed.getDimension(2, 30f)
        iconHeight = typed.getDimension(0, 30f)
        spacing = typed.getDimension(1, 5f)
        typed.recycle()

        val originBitmap = BitmapFactory.decodeResource(resources, resid)
        bitMap = originBitmap
        // Scaling once here means onDraw never resizes the bitmap; toInt truncates, so a width of
        // 30.7px becomes 30.
        bitMap = Bitmap.createScaledBitmap(bitMap, iconWidth.toInt(), iconHeight.toInt(), false)
    }

    override fun onMeasure(widthMeasureSpec: Int, heightMeasureSpec: Int) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec)

        // The width is the star count times the icon width, plus the gaps between stars: 3 stars
        // at 30px with 5px spacing give 90 + 10 = 100. With 0 stars the result of -5 is clamped to
        // 0.
        setMeasuredDimension((star * iconWidth + (star - 1) * spacing).toInt().coerceAtLeast(0), iconHeight.toInt())
    }

    override fun onDraw(canvas: Canvas?) {
        if(canvas != null) {
            for (i in 0 until star) {
                // With the defaults, star i starts at i * 35, so the third star is drawn at x =
                // 70.
                canvas.drawBitmap(bitMap, i * (iconWidth + spacing), 0f, null)
            }
        }
    }

    fun setStar(star: Int) {
        // Counts outside 0..MAX_STAR are ignored and the previous value is kept.
        if(star in 0..MAX_STAR) {
            this.star = star
            requestLayout()
        }
    }

}
