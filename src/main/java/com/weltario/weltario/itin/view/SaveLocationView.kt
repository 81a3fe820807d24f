/*
 * Drop target for drag and drop that enlarges its icon while a drag hovers over it and shrinks it
 * again on exit or drop. Whether a drop is accepted is left to savedViewInterface, falling back to
 * the context when that implements SavedViewInterface.
 */
package com.weltario.weltario.itin.view

import android.animation.AnimatorSet
import android.animation.ObjectAnimator
import android.content.Context
import android.util.AttributeSet
import android.view.DragEvent
import android.view.LayoutInflater
import android.view.View
import android.widget.ImageView
import android.widget.LinearLayout
import com.weltario.weltario.R

class SaveLocationView(context: Context, attributeSet: AttributeSet) : LinearLayout(context, attributeSet) {


    private val icon: ImageView
    /**
     * Takes priority over a context that implements SavedViewInterface.
     */
    var savedViewInterface: SavedViewInterface? = null

    init {
        LayoutInflater.from(context).inflate(R.layout.itin_save_location_view, this, true)
        icon = findViewById(R.id.itin_save_location_view_save_icon)
    }


    /**
     * ObjectAnimator with a single value starts from the current scale, so interrupting deactivate
     * continues smoothly toward 1.5 over 500 ms.
     */
    private fun activate() {
        val x = ObjectAnimator.ofFloat(icon, "scaleX", 1.5f);
        val y = ObjectAnimator.ofFloat(icon, "scaleY", 1.5f);
        val animSet = AnimatorSet();
        animSet.playTogether(x, y);
        animSet.duration = 500;
        animSet. start();
    }

    private fun deactivate() {
        val x = ObjectAnimator.ofFloat(icon, "scaleX", 1f);
        val y = ObjectAnimator.ofFloat(icon, "scaleY", 1f);
        val animSet = AnimatorSet();
        animSet.playTogether(x, y);
        animSet.duration = 500;
        animSet. start();
    }


    override fun onDragEvent(event: DragEvent?): Boolean {
        if (event == null) return false
        when (event.action) {
            DragEvent.ACTION_DRAG_STARTED -> {
                // Returning true here is what makes the view receive the later events of this
                // drag.
                return true
            }
            DragEvent.ACTION_DRAG_ENTERED -> {
                activate()
                return true
            }
            DragEvent.ACTION_DRAG_EXITED -> {
                deactivate()
                return true
            }
            DragEvent.ACTION_DROP -> {
                deactivate()
                // The result reports whether the drop was accepted: the explicit listener wins,
                // then the context, and false if neither exists.
                return savedViewInterface?.shouldAllowDrop(this, event) ?: (context as? SavedViewInterface)?.shouldAllowDrop(this, event) ?: false
            }
            else -> {
                // Every other action, including DRAG_LOCATION and DRAG_ENDED, returns false.
                return false
            }
        }
    }

    interface SavedViewInterface {
        fun shouldAllowDrop(v: View, dragEvent: DragEvent): Boolean
    }
}
