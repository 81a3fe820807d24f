package com.weltario.weltario.hotel.views

import android.content.Context
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.View
import android.widget.LinearLayout
import android.widget.TextView
import androidx.core.view.ViewCompat
import com.weltario.weltario.R

class HotelButton(context: Context, attributeSet: AttributeSet) : LinearLayout(
    context,
    attributeSet
) {
    lateinit var switcherView: View
    lateinit var filterView: View

    private val helper = ViewOffsetHelper(this)
    private var dy: Int = 0

    init {
        // The view is inflated without attaching, then added below with addView.
        val view  = LayoutInflater.from(context).inflate(R.layout.button,this,false)
        // This replaces any layout params taken from the XML attributes with WRAP_CONTENT in both
        // directions.
        val layoutParams = LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT,LinearLayout.LayoutParams.WRAP_CONTENT)
        this.layoutParams = layoutParams


        switcherView = view.findViewById<TextView>(R.id.textView101)
        filterView = view.findViewById<TextView>(R.id.textView100)

        addView(view)
    }



    class ViewOffsetHelper(private val mView: View) {
        var layoutTop: Int = 0
            private set
        var layoutLeft: Int = 0
            private set
        var topAndBottomOffset: Int = 0
            private set
        var leftAndRightOffset: Int = 0
            private set

        /**
         * Call this after each layout pass. Layout resets the view's position, so the resting top
         * and left are recorded here and the stored offsets are applied again.
         */
        fun onViewLayout() {
            // Now grab the intended top
            layoutTop = mView.top
            layoutLeft = mView.left

            // And offset it as needed
            updateOffsets()
        }

        /**
         * Each call moves the view by the target offset minus its current shift from the resting
         * position. Example: layoutTop 100, current top 110 and offset 20 give a move of 20 - 10 =
         * 10, so top ends at 120.
         */
        private fun updateOffsets() {
            ViewCompat.offsetTopAndBottom(mView, topAndBottomOffset - (mView.top - layoutTop))
            ViewCompat.offsetLeftAndRight(mView, leftAndRightOffset - (mView.left - layoutLeft))
        }

        /**
         * Set the top and bottom offset for this [ViewOffsetHelper]'s view.
         *
         * @param offset the offset in px.
         * @return true if the offset has changed
         */
        fun setTopAndBottomOffset(offset: Int): Boolean {
            // An unchanged value skips the move and returns false.
            if (topAndBottomOffset != offset) {
                topAndBottomOffset = offset
                updateOffsets()
                return true
            }
            return false
        }

        /**
         * Set the left and right offset for this [ViewOffsetHelper]'s view.
         *
         * @param offset the offset in px.
         * @return true if the offset has changed
         */
        fun setLeftAndRightOffset(offset: Int): Boolean {
            if (leftAndRightOffset != offset) {
                leftAndRightOffset = offset
                updateOffsets()
                return true
            }
            return false
        }

    }
}
