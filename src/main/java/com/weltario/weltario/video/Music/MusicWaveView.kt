package com.weltario.weltario.video.Music

import android.content.Context
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import android.util.AttributeSet
import android.view.View

/**
 * The music track drawn as a row of bars. The part of the track that one recording takes
 * (displayTime) spans the visible width, so the whole track (totalTime) is musicLayoutWidth wide.
 */
class MusicWaveView(context: Context, attributeSet: AttributeSet) : View(context, attributeSet) {

    private var displayTime = 0L
    var totalTime = 0
        private set
    var musicLayoutWidth = 0
        private set

    private val BAR_WIDTH = 6f
    private val BAR_SPACE = 4f
    private val paint = Paint().apply { color = Color.WHITE }

    fun setDisplayTime(time: Long) {
        displayTime = time
    }

    fun setTotalTime(time: Int) {
        totalTime = time
    }

    /**
     * Recomputes the track width from the two times and asks for a new layout.
     */
    fun layout() {
        val visibleWidth = (parent as? View)?.width?.takeIf { it > 0 } ?: resources.displayMetrics.widthPixels
        musicLayoutWidth = if (displayTime <= 0) visibleWidth else (visibleWidth.toLong() * totalTime / displayTime).toInt()
        requestLayout()
        invalidate()
    }

    override fun onMeasure(widthMeasureSpec: Int, heightMeasureSpec: Int) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec)
        if (musicLayoutWidth > 0) setMeasuredDimension(musicLayoutWidth, measuredHeight)
    }

    override fun onDraw(canvas: Canvas) {
        super.onDraw(canvas)
        val middle = height / 2f
        // only the bars inside the visible part are drawn, the track can be very wide
        val clip = canvas.clipBounds
        var i = (clip.left / (BAR_WIDTH + BAR_SPACE)).toInt()
        var x = i * (BAR_WIDTH + BAR_SPACE)
        while (x < clip.right) {
            // bar heights repeat in a fixed pattern between a quarter and the full height
            val half = middle * (0.25f + 0.75f * ((i * 7) % 10) / 9f)
            canvas.drawRect(x, middle - half, x + BAR_WIDTH, middle + half, paint)
            x += BAR_WIDTH + BAR_SPACE
            i++
        }
    }
}
