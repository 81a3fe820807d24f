/*
 * Acts as a drop target for drag-and-drop deletion. It inflates its layout, grows the icon while a
 * drag is over it, and shrinks the icon back on exit or drop. On drop, the answer comes from
 * deleteViewInterface when that is set. Otherwise it comes from the hosting context, if that
 * implements DeleteViewInterface. If neither gives an answer, the drop is refused.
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

class DeleteView (context: Context, attributeSet: AttributeSet): LinearLayout(context, attributeSet){
    private lateinit var icon: ImageView;

    var deleteViewInterface: DeleteViewInterface? = null

    interface DeleteViewInterface{
        fun shouldAllowDropInDeleteView(v: View, dragEvent: DragEvent): Boolean
    }

    init {
        LayoutInflater.from(context).inflate(R.layout.itin_delete_view, this, true)
        icon = findViewById(R.id.delete_icon)

    }

    private fun activate() {
        // With a single value, ofFloat starts from the icon's current scale. A reversal in
        // mid-animation therefore continues from where the icon is and reaches 1.5 over 500 ms.
        val scaleX = ObjectAnimator.ofFloat(icon, "scaleX", 1.5f)
        val scaleY = ObjectAnimator.ofFloat(icon, "scaleY", 1.5f)
        val scaleUp = AnimatorSet()
        scaleUp.playTogether(scaleX, scaleY)
        scaleUp.duration = 500
        scaleUp.start()

    }

    private fun deactivate(){
        val scaleX = ObjectAnimator.ofFloat(icon, "scaleX", 1f)
        val scaleY = ObjectAnimator.ofFloat(icon, "scaleY", 1f)
        val scaleDown = AnimatorSet()
        scaleDown.playTogether(scaleX, scaleY)
        scaleDown.duration = 500
        scaleDown.start()
    }


    override fun onDragEvent(event: DragEvent?): Boolean {
        if (event == null) return false
        when (event.getAction()) {
            // Returning true here registers the view to receive the rest of this drag's events.
            DragEvent.ACTION_DRAG_STARTED -> {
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
                // The icon shrinks whatever the decision, because no exit event follows a drop.
                deactivate()

                val result = if (deleteViewInterface != null){
                    deleteViewInterface?.shouldAllowDropInDeleteView(this, event)
                }
                else{
                    (context as? DeleteViewInterface)?.shouldAllowDropInDeleteView(this, event)
                }
                return result ?: false
            }
        }
        // Other actions, such as location updates and the drag end, are reported as unhandled.
        return false
    }

}
