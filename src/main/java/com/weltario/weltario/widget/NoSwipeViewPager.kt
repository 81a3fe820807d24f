/*
 * A ViewPager that ignores swipe gestures unless swipeEnable is true; setting currentItem still
 * changes pages.
 */
package com.weltario.weltario.widget

import android.content.Context
import android.util.AttributeSet
import android.view.MotionEvent
import androidx.viewpager.widget.ViewPager

class NoSwipeViewPager: ViewPager {

    var swipeEnable = false


    constructor(context: Context) : super(context)

    constructor(context: Context, attributeSet: AttributeSet) : super(context, attributeSet)


    override fun onTouchEvent(event: MotionEvent): Boolean {
        // When disabled it returns false, so the event is neither consumed nor intercepted and
        // child views still receive touches.
        return if (swipeEnable) super.onTouchEvent(event) else swipeEnable
    }

    override fun onInterceptTouchEvent(event: MotionEvent): Boolean {
        return if (swipeEnable) super.onInterceptTouchEvent(event) else swipeEnable
    }
}
