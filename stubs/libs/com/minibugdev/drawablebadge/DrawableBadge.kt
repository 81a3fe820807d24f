// Replaces com.minibugdev.drawablebadge.DrawableBadge (not served).
// Working replacement: draws a round numbered badge (red, white border and text) on the top right
// corner of a copy of the given bitmap.
package com.minibugdev.drawablebadge

import android.content.Context
import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import android.graphics.drawable.BitmapDrawable
import android.graphics.drawable.Drawable
import androidx.annotation.DimenRes

class DrawableBadge private constructor(
    private val context: Context,
    private val bitmap: Bitmap,
    private val badgeSize: Float,
    private val borderSize: Float
) {
    class Builder(private val context: Context) {
        private var bitmap: Bitmap? = null
        private var badgeSize = 0f
        private var borderSize = 0f

        fun bitmap(bitmap: Bitmap) = apply { this.bitmap = bitmap }
        fun badgeSize(@DimenRes id: Int) = apply { badgeSize = context.resources.getDimension(id) }
        fun badgeBorderSize(@DimenRes id: Int) = apply { borderSize = context.resources.getDimension(id) }
        fun build() = DrawableBadge(context, bitmap ?: throw IllegalStateException("bitmap is required"), badgeSize, borderSize)
    }

    /** The bitmap with a badge showing [counter] ("99+" above 99); no badge when it is 0 or less. */
    fun get(counter: Int): Drawable {
        val out = bitmap.copy(Bitmap.Config.ARGB_8888, true)
        if (counter > 0) {
            val canvas = Canvas(out)
            val r = badgeSize / 2
            val cx = out.width - r
            val paint = Paint(Paint.ANTI_ALIAS_FLAG)
            paint.color = Color.WHITE
            canvas.drawCircle(cx, r, r, paint)
            paint.color = Color.RED
            canvas.drawCircle(cx, r, r - borderSize, paint)
            paint.color = Color.WHITE
            paint.textAlign = Paint.Align.CENTER
            paint.textSize = r
            canvas.drawText(if (counter > 99) "99+" else counter.toString(), cx, r - (paint.descent() + paint.ascent()) / 2, paint)
        }
        return BitmapDrawable(context.resources, out)
    }
}
