/*
 * Forwards every scroll change to the listener and finds the end of a scroll by debouncing. Each
 * change cancels the pending stop callback and schedules it again, so onScrollStop fires only
 * after 100 ms with no further scrolling.
 */
package com.weltario.weltario.video.Music

import android.content.Context
import android.util.AttributeSet
import android.widget.HorizontalScrollView

/**
 * HorizontalScrollView that reports each scroll change and, once the scroll has rested for
 * STOP_DELAY ms, that it stopped.
 */
class MusicHorizontalScrollView(context: Context, attributeSet: AttributeSet) : HorizontalScrollView(context, attributeSet) {

    interface ScrollViewListener {
        fun onScrollChanged(scrollView: HorizontalScrollView?, x: Int, y: Int, oldx: Int, oldy: Int)
        fun onScrollStop()
    }

    private val STOP_DELAY = 100L
    private var scrollViewListener: ScrollViewListener? = null
    private val stopNotifier = Runnable { scrollViewListener?.onScrollStop() }

    fun setScrollViewListener(listener: ScrollViewListener) {
        scrollViewListener = listener
    }

    override fun onScrollChanged(l: Int, t: Int, oldl: Int, oldt: Int) {
        super.onScrollChanged(l, t, oldl, oldt)
        scrollViewListener?.onScrollChanged(this, l, t, oldl, oldt)
        // Without this removal, a fling would queue one stop call per frame.
        removeCallbacks(stopNotifier)
        postDelayed(stopNotifier, STOP_DELAY)
    }
}
