/*
 * Tracks two pointers by id: the first comes from ACTION_DOWN, and the second from the next
 * pointer that goes down while only one is tracked. The angle of the line between them at that
 * moment is the baseline. Each move computes the current line angle, stores the normalized
 * difference in angle and calls the listener. Lifting a tracked finger clears the second slot,
 * moving it to the first slot if the first finger was lifted. UP or CANCEL clears both.
 */
package com.weltario.weltario.video.Paste

import android.view.MotionEvent

/**
 * Follows the line between the first two fingers and reports, on every move, how far it has turned
 * since the second finger went down. angle is in degrees and grows counter-clockwise on screen.
 */
class RotationGestureDetector(private val listener: OnRotationGestureListener) {

    interface OnRotationGestureListener {
        fun OnRotation(rotationDetector: RotationGestureDetector?)
    }

    var angle = 0f
        private set

    private var firstId = MotionEvent.INVALID_POINTER_ID
    private var secondId = MotionEvent.INVALID_POINTER_ID
    private var startAngle = 0f

    fun onTouchEvent(event: MotionEvent?): Boolean {
        if (event == null) return false
        when (event.actionMasked) {
            MotionEvent.ACTION_DOWN -> firstId = event.getPointerId(event.actionIndex)
            MotionEvent.ACTION_POINTER_DOWN -> {
                // A third finger is ignored while two are already tracked.
                if (secondId == MotionEvent.INVALID_POINTER_ID && firstId != MotionEvent.INVALID_POINTER_ID) {
                    secondId = event.getPointerId(event.actionIndex)
                    // If either pointer can't be found in this event, the baseline falls back to
                    // 0.
                    startAngle = lineAngle(event) ?: 0f
                }
            }
            MotionEvent.ACTION_MOVE -> {
                if (secondId != MotionEvent.INVALID_POINTER_ID) {
                    lineAngle(event)?.let {
                        // Screen y grows downward, so atan2 grows clockwise on screen. Subtracting
                        // the current angle from the start makes counter-clockwise turns positive.
                        // Example: start 10 and now -80 gives 90.
                        angle = normalize(startAngle - it)
                        listener.OnRotation(this)
                    }
                }
            }
            MotionEvent.ACTION_POINTER_UP -> {
                val id = event.getPointerId(event.actionIndex)
                if (id == firstId || id == secondId) {
                    // Rotation then waits for another finger to go down, which sets a new
                    // baseline.
                    if (id == firstId) firstId = secondId
                    secondId = MotionEvent.INVALID_POINTER_ID
                }
            }
            MotionEvent.ACTION_UP, MotionEvent.ACTION_CANCEL -> {
                firstId = MotionEvent.INVALID_POINTER_ID
                secondId = MotionEvent.INVALID_POINTER_ID
            }
        }
        return true
    }

    private fun lineAngle(event: MotionEvent): Float? {
        val first = event.findPointerIndex(firstId)
        val second = event.findPointerIndex(secondId)
        if (first < 0 || second < 0) return null
        return Math.toDegrees(Math.atan2((event.getY(second) - event.getY(first)).toDouble(),
                (event.getX(second) - event.getX(first)).toDouble())).toFloat()
    }

    // keeps the angle within -180..180
    private fun normalize(degrees: Float): Float {
        // Example: 350 stays 350 after the remainder and becomes -10. -190 stays -190 and becomes
        // 170.
        var d = degrees % 360f
        if (d > 180f) d -= 360f
        if (d <= -180f) d += 360f
        return d
    }
}
