package com.weltario.weltario.video

import android.content.Context
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import android.util.AttributeSet
import android.view.View
import com.weltario.weltario.R

//存储，当前重复片段的 网格聚焦 view
class AnotherRecorderTimelineView : View {
    constructor(context: Context) : super(context)
    constructor(context: Context, attributeSet: AttributeSet) : super(context, attributeSet)

    private val durationList = mutableListOf<Long>()
    private var currentDutaion = 0L

    private val backgroundPaint = Paint().apply {
        color = Color.BLACK
    }
    private val topPaint = Paint().apply {
        color = context.resources.getColor(R.color.color_blue)
    }

    private val ballPaint = Paint().apply {
        color = Color.WHITE
    }

    /**
     * Durations use the same unit as this limit, and widthRatio maps the limit onto the full bar.
     */
    val MAX_DURATION = 15 * 1000

    private fun calTotalduration(): Long {
        return durationList.sum() + currentDutaion
    }

    //较外部大小
    private val BALL_OUTSIDE_SIZE = 2

    //小球半径， 同时也是 view 高度 低半。
    var ballRadius = 10f
    var widthRatio = 2f

    /**
     * Example: a view 220 px wide and 20 px high gives ballRadius 10 and widthRatio (220 - 20) /
     * 15000 ≈ 0.0133. A total of 15000 then ends at x = 210, so the last ball stays 10 px inside
     * the right edge.
     */
    override fun onSizeChanged(w: Int, h: Int, oldw: Int, oldh: Int) {
        super.onSizeChanged(w, h, oldw, oldh)
        //动态更新 ballRRadius, widthRatio
        ballRadius = h / 2f
        //保证 小球不要超出边界
        widthRatio = (w - 2 * ballRadius) / MAX_DURATION
    }

    override fun onDraw(canvas: Canvas?) {
        super.onDraw(canvas)
        canvas?.let {
            // The view stays blank until a segment is in progress or finished.
            if (durationList.isEmpty() && currentDutaion == 0L) {
                return
            }

            canvas.drawRoundRect(
                0f, (BALL_OUTSIDE_SIZE + 0f), width.toFloat(),
                (height - BALL_OUTSIDE_SIZE).toFloat(), ballRadius, ballRadius, backgroundPaint
            )
            //画顶层的背景
            canvas.drawRoundRect(
                0f,
                (BALL_OUTSIDE_SIZE + 0f),
                calTotalduration() * widthRatio + ballRadius,
                (height - BALL_OUTSIDE_SIZE).toFloat(),
                ballRadius,
                ballRadius,
                topPaint
            )
            //现在 来画 时间粒子
            var time: Long = 0
            // Each ball sits at the running end of a finished segment. The in-progress duration
            // only lengthens the top bar.
            for (l in durationList) {
                time += l
                canvas.drawCircle(
                    time * widthRatio + ballRadius,
                    ballRadius,
                    ballRadius,
                    ballPaint
                )
            }
        }
    }

    //外部接口
    fun progressDuration(duration: Long) {
        // This is the length of the current segment alone. Earlier segments are added in
        // calTotalduration.
        currentDutaion = duration
        invalidate()
    }

    fun finishDuration() {
        durationList.add(currentDutaion)
        currentDutaion = 0
        invalidate()
    }

    /**
     * There must be at least one finished segment, because removeAt(-1) throws on an empty list.
     */
    fun deleteLast() {
        durationList.removeAt(durationList.lastIndex)
        invalidate()
    }
}
