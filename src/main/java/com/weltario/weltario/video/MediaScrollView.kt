/*
 * Shows a horizontal strip of clip thumbnails with two draggable handles drawn over it, which pick
 * a start and end time within the clips. At most 15 seconds of footage maps onto the visible
 * strip, and longer content can be scrolled. setClips works out the durations, builds a thumbnail
 * fetcher and adapter, and places the handles through updateView. Touches near a handle start a
 * drag, and each move shifts that handle's margin if the minimum duration still holds. Times are
 * then recomputed from the scroll offset plus the margins and sent to the listener, which also
 * hears about user scrolls. setClips must run before relase, because the fetcher is lateinit.
 */
package com.weltario.weltario.video

import android.content.Context
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import android.graphics.Rect
import android.util.AttributeSet
import android.util.Log
import android.view.MotionEvent

import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.aliyun.svideo.sdk.external.struct.common.AliyunClip
import com.aliyun.svideo.sdk.external.struct.common.AliyunImageClip
import com.aliyun.svideo.sdk.external.struct.common.AliyunVideoClip
import com.aliyun.svideo.sdk.external.thumbnail.AliyunIThumbnailFetcher
import com.aliyun.svideo.sdk.external.thumbnail.AliyunThumbnailFetcherFactory
import com.weltario.weltario.R
import com.weltario.weltario.video.Adapter.ThumbnailAdapter

import org.jetbrains.anko.displayMetrics

class MediaScrollView(context: Context, attributeSet: AttributeSet) :
    RecyclerView(context, attributeSet) {
    private val LOG_TAG = "MediaScrollView"
    /**
     * Screen width, not view width: all time and pixel math uses it, while hit tests and
     * getNewRightMargin use the view's own width.
     */
    val widthPixels = context.displayMetrics.widthPixels
    /**
     * Smallest gap in pixels between a view edge and its handle's outer side; leftMargin and
     * rightMargin never go below it while dragging.
     */
    var minMargin = 100
    private var leftMargin = minMargin
    private var rightMargin = minMargin
    var clickWidth = 20
    private val CLICK_LINE_COUNT = 3
    private val CLICK_PADDING = 20
    /**
     * Read once at construction, so later changes to clickWidth do not move the grip lines. With
     * clickWidth 20 the margin is 4 and the spacing is (20 - 8) / 3 = 4, which puts lines at 4, 8
     * and 12 px inside each handle.
     */
    private val CLICK_LINE_MARGIN = clickWidth / 5
    private val CLICK_LINE_SPACING = (clickWidth - CLICK_LINE_MARGIN * 2) / CLICK_LINE_COUNT
    /**
     * The grip lines cover the middle 40% of the height, leaving 30% empty at the top and bottom.
     */
    private val CLICK_LINE_TOP_BOTTOM_PADDING_RATIO = 0.3

    /**
     * 两个边界的宽度
     */
    private var boardWith = 5
    private val leftGreyRect = Rect()
    private val rightGreyRect = Rect()
    private val leftClickRect = Rect()
    private val rightClickRect = Rect()
    private val topBoarderRect = Rect()
    private val bottomBoarderRect = Rect()
    /**
     * Half-transparent grey that dims the areas outside the selection.
     */
    var outsidePaint: Paint = Paint().apply {
        color = Color.argb(0x7f, 0x39, 0x39, 0x39)
    }
    var clickPaint: Paint = Paint().apply {
        color = context.resources.getColor(R.color.color_text_blue)
    }
    var linePaint: Paint = Paint().apply {
        color = (Color.WHITE)
    }
    private lateinit var adapter: ThumbnailAdapter
    private var clipsList: List<CropActivity.AliyunClipHolder> = listOf()
    /**
     * Number of thumbnails that fill one 15-second window.
     */
    private val count = 10
    private val MAX_DURATION = 15 * 1000L
    var onStartAndEndChangeListener: OnStartAndEndChangeListener? = null
    private var currentClipsDuration: Long = 0L //实际的时间
    private var representDuration: Long = 0L // 代表的时间,最多为MAX_DURATION
    private lateinit var fetcher: AliyunIThumbnailFetcher
    /**
     * Smallest allowed end minus start while dragging, checked by allow.
     */
    private var minDutaion: Long = 0L

    /**
     * Width between the inner sides of the two handles at minimum margins. For example, 1080 - 200
     * - 40 = 840 px, so each of the 10 thumbnails is 84 px wide.
     */
    val innerWidthPixel: Int
        get() {
            return widthPixels - minMargin * 2 - clickWidth * 2
        }

    /**
     * Milliseconds per pixel of handle travel; for 15000 ms on a 1080 px screen this is 15000 /
     * 880 ≈ 17 ms per pixel. The divisor includes the handle widths, unlike innerWidthPixel.
     */
    private fun calTimePerPixel(): Float {
        return representDuration.toFloat() / calDragablePixel()
    }

    private fun calDragablePixel(): Int {
        return widthPixels - minMargin * 2
    }

    /**
     * A single clip uses its full duration so it can be trimmed anywhere in its source; several
     * clips are summed by clipDuration. The displayed span is capped at MAX_DURATION.
     */
    private fun updateCurrentClipDuration(clips: List<CropActivity.AliyunClipHolder>) {
        currentClipsDuration = if (clips.size == 1) {
            clips.first().clipFullDuration
        } else {
            clips.map { it.clipDuration }.sum()
        }
        representDuration =
            if (currentClipsDuration >= MAX_DURATION) MAX_DURATION else currentClipsDuration
    }

    var lastStartTime = 0L
    var lastEndTime = 0L

    fun setClips(
        clips: List<CropActivity.AliyunClipHolder>,
        startTime: Long,
        endTime: Long,
        minDuration: Long
    ) {
        clipsList = clips
        updateCurrentClipDuration(clips)
        minDutaion = minDuration
        // A requested window longer than 15 s is replaced by 0..15000.
        if (endTime - startTime > MAX_DURATION) {
            lastStartTime = 0
            lastEndTime = MAX_DURATION
        } else {
            lastStartTime = startTime
            lastEndTime = endTime
        }
        // Any earlier fetcher is released before a new one is created for the new clips.
        if (this::fetcher.isInitialized) {
            fetcher.release()
        }
        fetcher = AliyunThumbnailFetcherFactory.createThumbnailFetcher()
        clipsList.map { it.aliyunClip }.forEach { clip ->
            if (clip is AliyunVideoClip) {
                fetcher.addVideoSource(clip.source, clip.startTime, clip.endTime, 0L)
            }
            if (clip is AliyunImageClip) {
                fetcher.addImageSource(clip.source, clip.duration, 0L)
            }
        }
        // Thumbnails per millisecond. A 45000 ms clip gets 30 thumbnails, making the strip three
        // windows long and scrollable.
        val rate = count.toFloat() / MAX_DURATION
        adapter = if (currentClipsDuration > MAX_DURATION) {
            val sampleCount = (rate * currentClipsDuration).toInt()
            ThumbnailAdapter(sampleCount, fetcher, innerWidthPixel / count, 80).apply {
                // Header and footer space lines the first thumbnail up with the inner side of the
                // left handle at its minimum margin.
                footerHeaderWitd = minMargin + clickWidth
            }
        } else {
            ThumbnailAdapter(count, fetcher, innerWidthPixel / count, 80).apply {
                footerHeaderWitd = minMargin + clickWidth
            }
        }
        // Read by the layout manager's canScrollHorizontally, so content of 15 s or less cannot
        // scroll.
        canScroll = currentClipsDuration > MAX_DURATION
        setAdapter(adapter)
        // When the end lies beyond 15 s, the strip is scrolled so the end falls at the window's
        // right side. For 20000..30000 the scroll is 15000 and leftMargin becomes (20000 - 15000)
        // / 17 + 100 ≈ 394.
        updateView(
            lastStartTime,
            lastEndTime,
            if (lastEndTime > MAX_DURATION) lastEndTime - MAX_DURATION else 0L
        )
        onStartAndEndChangeListener?.onSetClip(clips, lastStartTime, lastEndTime)
    }

    fun setClip(clip : CropActivity.AliyunClipHolder ,minDuration : Long){
        setClips(listOf(clip),clip.startTime,clip.endTime,minDuration)
    }

    /**
     * The scroll offset is converted at thumbnail scale (innerWidthPixel), and the handle offset
     * at calTimePerPixel scale. With no scroll and leftMargin at minMargin the result is 0.
     */
    private fun calStartTime(leftMargin: Int): Long {
        val scale = representDuration.toFloat() / innerWidthPixel
        val scrolledTime = (computeHorizontalScrollOffset() * scale).toLong()
        val marginTime = (leftMargin - minMargin) * calTimePerPixel()
        val startTime = scrolledTime + marginTime.toLong()
        Log.d(LOG_TAG, "cal start time $startTime")
        return startTime
    }

    /**
     * With rightMargin at minMargin the end is the scrolled time plus the whole representDuration.
     */
    private fun calEndTime(rightMargin: Int): Long {
        val scale = representDuration.toFloat() / innerWidthPixel
        val scrolledTime = (computeHorizontalScrollOffset() * scale).toLong()
        val marginTime =
            representDuration - (rightMargin - minMargin) * calTimePerPixel()
        val endTime = scrolledTime + marginTime.toLong()
        Log.d(LOG_TAG, "cal end time $endTime")
        return endTime
    }

    /**
     * Stores the times so that notifyEnd reports the last values seen during the drag or scroll.
     */
    private fun notifyChanging() {
        lastStartTime = calStartTime(leftMargin)
        lastEndTime = calEndTime(rightMargin)
        onStartAndEndChangeListener?.onChanging(clipsList, lastStartTime, lastEndTime, isLeftDragging)
    }

    /**
     * fromUser stays true from DRAGGING until IDLE, so fling scrolling in between is also reported
     * through onChanging.
     */
    private val onScrollListener = object : OnScrollListener() {
        var fromUser = false
        override fun onScrollStateChanged(recyclerView: RecyclerView, newState: Int) {
            if (newState == SCROLL_STATE_DRAGGING) {
                fromUser = true
                notifyStart()
            } else if (newState == SCROLL_STATE_IDLE) {
                fromUser = false
                notifyEnd()
            }
        }

        override fun onScrolled(recyclerView: RecyclerView, dx: Int, dy: Int) {
            if (fromUser) {
                notifyChanging()
            }
        }
    }

    private fun updateView(startTime: Long, endTime: Long, scrollTime: Long) {
        // The listener is detached while the scroll is requested so that the repositioning is not
        // handled as a user drag.
        removeOnScrollListener(onScrollListener)
        (layoutManager as LinearLayoutManager).scrollToPositionWithOffset(
            0,
            -(scrollTime * innerWidthPixel / representDuration.toFloat()).toInt()
        )
        // The margin part of calStartTime and calEndTime, solved backwards for the pixel margins.
        leftMargin = ((startTime - scrollTime) / calTimePerPixel()).toInt() + minMargin
        rightMargin =
            ((representDuration - (endTime - scrollTime)) / calTimePerPixel()).toInt() + minMargin
        invalidate()
        addOnScrollListener(onScrollListener)
    }


    init {
        // canScroll is asked on every scroll attempt, so setClips can switch scrolling on and off
        // without a new layout manager.
        layoutManager = object : LinearLayoutManager(context) {
            override fun canScrollHorizontally(): Boolean {
                return canScroll
            }
        }.apply {
            orientation = HORIZONTAL
        }
        setWillNotDraw(false)
    }


    private var canScroll = false

    /**
     * Children are drawn first, so the grey areas and handles overlay the thumbnails.
     */
    override fun dispatchDraw(canvas: Canvas?) {
        super.dispatchDraw(canvas)
        drawSelector(canvas)
    }

    /**
     * The left shapes are measured from the left edge and the right shapes from the canvas width
     * minus rightMargin. The border bars join the inner sides of the two handles.
     */
    private fun updateRect(width: Int, height: Int) {
        leftGreyRect.apply {
            top = 0
            left = 0
            right = leftMargin
            bottom = height
        }
        rightGreyRect.apply {
            top = 0
            left = width - rightMargin
            bottom = height
            right = width
        }
        leftClickRect.apply {
            top = 0
            left = leftMargin
            right = leftMargin + clickWidth
            bottom = height
        }
        rightClickRect.apply {
            top = 0
            left = width - rightMargin - clickWidth
            right = width - rightMargin
            bottom = height
        }
        topBoarderRect.apply {
            top = 0
            left = leftMargin + clickWidth
            right = width - rightMargin - clickWidth
            bottom = boardWith
        }
        bottomBoarderRect.apply {
            top = height - boardWith
            bottom = height
            left = leftMargin + clickWidth
            right = width - rightMargin - clickWidth
        }
    }

    private var isLeftDragging = false
    private var isRightDragging = false

    private fun drawSelector(c: Canvas?) {
        c?.let {
            updateRect(c.width, c.height)
            it.drawRect(leftGreyRect, outsidePaint)
            it.drawRect(rightGreyRect, outsidePaint)
            it.drawRect(leftClickRect, clickPaint)
            it.drawRect(rightClickRect, clickPaint)
            val rightStartX = rightClickRect.left + CLICK_LINE_MARGIN
            val leftStartX = leftClickRect.left + CLICK_LINE_MARGIN
            val padding = c.height * CLICK_LINE_TOP_BOTTOM_PADDING_RATIO
            val startY = padding.toFloat()
            val endY = c.height - padding.toFloat()
            // Draws CLICK_LINE_COUNT grip lines on the right handle, then the same on the left.
            for (i in 0..CLICK_LINE_COUNT - 1) {
                val offset = (i * CLICK_LINE_SPACING).toFloat()
                val currentX = rightStartX + offset
                c.drawLine(currentX, startY, currentX + 1, endY, linePaint)
            }
            for (i in 0..CLICK_LINE_COUNT - 1) {
                val offset = (i * CLICK_LINE_SPACING).toFloat()
                val currentX = leftStartX + offset
                c.drawLine(currentX, startY, currentX + 1, endY, linePaint)
            }
            it.drawRect(topBoarderRect, clickPaint)
            it.drawRect(bottomBoarderRect, clickPaint)
        }
    }

    override fun onTouchEvent(e: MotionEvent?): Boolean {
        if (e == null) return false
        var handle = false
        when (e.action) {
            // The gesture is claimed only when the down lands near a handle; otherwise the event
            // falls through to RecyclerView for scrolling.
            MotionEvent.ACTION_DOWN -> {
                handle = checkClickHit(e.x.toInt(), e.y.toInt())
                if (handle) {
                    notifyStart()
                }
            }
            MotionEvent.ACTION_UP, MotionEvent.ACTION_CANCEL -> {
                // A drag ends only if one started, and only then is the listener told onChanged.
                if (isLeftDragging || isRightDragging) {
                    notifyEnd()
                    isLeftDragging = false
                    isRightDragging = false
                    handle = true
                }
            }
            MotionEvent.ACTION_MOVE -> {
                if (isLeftDragging || isRightDragging) {
                    updateMove(e.x.toInt(), e.y.toInt())
                    notifyChanging()
                    invalidate()
                    handle = true
                }
            }
        }
        return if (!handle) {
            super.onTouchEvent(e)
        } else {
            handle
        }
    }

    /**
     * 拖动时限制,两个手柄之间时间大小.
     */
    private fun allow(leftMargin: Int, rightMargin: Int): Boolean {
        // Both times include the current scroll offset. With the same 17 ms/px scale and a 3000 ms
        // minimum, the handles must stay at least about 177 px apart in margin terms.
        val allow: Boolean =
            calEndTime(rightMargin) - calStartTime(leftMargin) >= minDutaion
        Log.d(LOG_TAG, "allow return $allow for $leftMargin,$rightMargin ")
        return allow
    }


    fun relase() {
        fetcher.release()
    }

    /**
     * Only the lower bound is enforced here; how far the handle can move inward is limited by
     * allow.
     */
    private fun getNewLeftMargin(x: Int): Int {
        return if (x <= minMargin) {
            minMargin
        } else {
            x
        }
    }

    private fun getNewRightMargin(x: Int): Int {
        // Measured from the view's right edge, matching how rightGreyRect is drawn.
        val newRightMargin = width - x
        return if (newRightMargin <= minMargin) {
            minMargin
        } else {
            newRightMargin
        }
    }

    private fun updateMove(x: Int, y: Int) {
        Log.d(LOG_TAG, "updateMove $x,$y , preleft=$leftMargin, preRight=$rightMargin")
        if (!isLeftDragging && !isRightDragging) return
        if (isLeftDragging) {
            // A rejected move leaves the margin unchanged, so the handle stops where the minimum
            // duration would be broken.
            if (allow(getNewLeftMargin(x), rightMargin)) {
                leftMargin = getNewLeftMargin(x)
            }
        } else if (isRightDragging) {
            if (allow(leftMargin, getNewRightMargin(x))) {
                rightMargin = getNewRightMargin(x)
            }
        }
        Log.d(LOG_TAG, "updateMove $x,$y , aftleft=$leftMargin, aftRight=$rightMargin")
    }

    private fun checkClickHit(x: Int, y: Int): Boolean {
        // The hit zone reaches CLICK_PADDING beyond each side of the handle. A left handle at 100
        // is hit for x in (80, 140). If both zones overlap, both flags are set and updateMove
        // moves only the left handle.
        if (x > leftMargin - CLICK_PADDING && x < leftMargin + clickWidth + CLICK_PADDING) {
            isLeftDragging = true
        }

        if (x > width - rightMargin - clickWidth - CLICK_PADDING && x < width - rightMargin + CLICK_PADDING) {
            isRightDragging = true
        }
        return isLeftDragging || isRightDragging
    }

    /**
     * Receives the selection as it changes (onChanging), when a drag or scroll settles
     * (onChanged), when one begins (onStartChange) and when new clips are set (onSetClip).
     */
    interface OnStartAndEndChangeListener {
        fun onChanged(clips: List<CropActivity.AliyunClipHolder>, startTime: Long, endTime: Long)
        fun onChanging(
            clips: List<CropActivity.AliyunClipHolder>,
            startTime: Long,
            endTime: Long,
            isLeft: Boolean
        )

        fun onStartChange(clips: List<CropActivity.AliyunClipHolder>, duration: Long)
        fun onSetClip(clips: List<CropActivity.AliyunClipHolder>, startTime: Long, endTime: Long)
    }

    private fun notifyStart() {
        // Reports the total length of all clips from getduration, not the selected window.
        onStartAndEndChangeListener?.onStartChange(clipsList, clipsList.map {
            it.aliyunClip.getduration()
        }.sum())
    }

    private fun notifyEnd() {
        onStartAndEndChangeListener?.onChanged(clipsList, lastStartTime, lastEndTime)
    }

    /**
     * Image clips give their duration and video clips give endTime minus startTime; any other clip
     * type counts as 0.
     */
    fun AliyunClip.getduration(): Long {
        if (this is AliyunImageClip) {
            return this.duration
        }
        if (this is AliyunVideoClip) {
            return this.endTime - this.startTime
        }
        return 0L
    }

}
