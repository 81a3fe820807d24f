package com.weltario.weltario.itin.activities

import android.view.MotionEvent
import android.view.View

// Swallows every touch event so it never reaches the views below
object AlwaysConsumeTouchListener : View.OnTouchListener {
    /**
     * Returning true marks the event as handled, whether or not view or event is null.
     */
    override fun onTouch(view: View?, event: MotionEvent?): Boolean = true
}
