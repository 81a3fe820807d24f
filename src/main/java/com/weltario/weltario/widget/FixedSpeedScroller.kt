/*
 * A Scroller whose every startScroll call uses its own duration, 1500 ms by default, instead of
 * the one the caller passes, which gives ViewPager page changes a constant speed.
 */
package com.weltario.weltario.widget

import android.content.Context
import android.view.animation.Interpolator
import android.widget.Scroller

class FixedSpeedScroller: Scroller {


    constructor(context: Context) : super(context)

    constructor(context: Context, interpolator: Interpolator) : super(context, interpolator)

    constructor(context: Context, interpolator: Interpolator, flywheel: Boolean) : super(
        context,
        interpolator,
        flywheel
    )

    /**
     * MDuration, getmDuration and setmDuration all read or write this one value.
     */
    private var mDuration = 1500
    var MDuration: Int
        set(value) {mDuration = value}
        get() = mDuration


    override fun startScroll(startX: Int, startY: Int, dx: Int, dy: Int, duration: Int) {
        super.startScroll(startX, startY, dx, dy, mDuration)
    }

    fun getmDuration(): Int = mDuration

    fun setmDuration(duration: Int) {
        mDuration = duration
    }


}
