/*
 * Panel that lists saved locations from EditItinViewModel and can be collapsed and shown again.
 * Each emission of the saved list replaces every cell, itinerary content changes redraw the
 * existing cells, and both subscriptions end with the activity's destroy scope. closeWithAnimation
 * shrinks the height to zero and then hides the view, remembering the layout height, which
 * showWithAnimation restores. Closing and showing also set different hint texts on the view model.
 */
package com.weltario.weltario.itin.view

import android.animation.ValueAnimator
import android.annotation.SuppressLint
import android.content.Context
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.View
import android.widget.ImageView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.fragment.app.FragmentActivity
import androidx.lifecycle.ViewModelProviders
import com.jaychang.srv.SimpleRecyclerView
import com.weltario.weltario.R
import com.weltario.weltario.itin.cells.ItinSavedLocationCell
import com.weltario.weltario.itin.viewModels.EditItinViewModel
import com.weltario.weltario.main.activities.LanguageSupportActivity
import com.weltario.weltario.utility.hideKeyboard
import com.weltario.weltario.utility.notifyAllItemChage
import com.weltario.weltario.utility.uiThread
import com.uber.autodispose.AutoDispose

@SuppressLint("ClickableViewAccessibility")
class ItinSavedLocationView(context: Context, attributeSet: AttributeSet)  : ConstraintLayout(context, attributeSet){

    private val recyclerview: SimpleRecyclerView
    private val itinEditinVM: EditItinViewModel
    private val close : View
    private var heightBeforeClose: Int? = null

    init {
        setBackground(null)
        LayoutInflater.from(context).inflate(R.layout.itin_saved_location_view, this, true)
        recyclerview = findViewById(R.id.itin_saved_location_view_recyclerview)
        // A clickable view consumes touches, so taps on empty parts of the panel do not reach
        // views behind it.
        setClickable(true)
        close = findViewById<ImageView>(R.id.itin_saved_location_view_close)
        close.setOnClickListener { closeWithAnimation() }
        // This check runs before the view model lookup and fails with IllegalArgumentException if
        // the context is not a LanguageSupportActivity.
        val ac =  context as? LanguageSupportActivity ?: throw IllegalArgumentException()
        itinEditinVM = ViewModelProviders.of(context as FragmentActivity).get(EditItinViewModel::class.java)
        itinEditinVM.getSaveLocationListObservable().`as`(AutoDispose.autoDisposable(ac.onDestroyScopeProvide)).subscribe {
            // The list is rebuilt in full on each emission, one cell per item; an empty emission
            // leaves no cells.
            recyclerview.removeAllCells()
            recyclerview.addCells(it.map {
                ItinSavedLocationCell(it, itinEditinVM)
            })
        }

        itinEditinVM.onItinContentChangeObservable.uiThread().`as`(AutoDispose.autoDisposable(ac.onDestroyScopeProvide)).subscribe { recyclerview.notifyAllItemChage() }
    }

    fun closeWithAnimation() {
        // The height is recorded only on the first close, so a second close keeps the original
        // value, which may be MATCH_PARENT (-1) or WRAP_CONTENT (-2), instead of 0 or a height
        // taken mid-animation.
        if (heightBeforeClose == null) heightBeforeClose = layoutParams.height
        // The animation starts from the measured height, not from layoutParams: a panel measured
        // at 600 px animates 600 down to 0.
        val valueAnimator = ValueAnimator.ofInt(this.height, 0)
        valueAnimator.addUpdateListener { animation ->
            val value = animation.animatedValue as Int
            layoutParams.height = value
            // GONE is set only when the final value 0 arrives.
            if (value == 0) {
                visibility = GONE
            }
            requestLayout()
        }
        valueAnimator.start()

        itinEditinVM.newHintText(context.getString(R.string.itin_edit_hint))
        context.hideKeyboard()

    }

    /**
     * Sets visibility and the hint text, and restores the height from before closing. The height is not animated here.
     */
    fun showWithAnimation() {
        // Restores only when a close recorded a height; resetting it to null lets the next close
        // record again.
        heightBeforeClose?.let {
            layoutParams.height = it
            heightBeforeClose = null
            requestLayout()
        }
        visibility = VISIBLE
        itinEditinVM.newHintText(context.getString(R.string.itin_edit_hint2))
    }



}
