/*
 * Shows a loading row whose icon runs an animator from resources and which spans the full width in
 * a staggered grid. It holds an EmptyClass instance as its item because it carries no data.
 */
package com.weltario.weltario.main.cells

import android.animation.Animator
import android.animation.AnimatorInflater
import android.content.Context
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView

import androidx.recyclerview.widget.StaggeredGridLayoutManager

import com.jaychang.srv.SimpleCell
import com.jaychang.srv.SimpleViewHolder
import com.weltario.weltario.R
import com.weltario.weltario.main.data.EmptyClass

class LoadingCell : SimpleCell<Any, LoadingCell.ViewHolder>(EmptyClass()) {

    /**
     * One Animator per cell is inflated on the first bind and then reused. setTarget points it at
     * whichever holder's icon is bound, so a rebind moves the same animation to the new view.
     */
    private var animation: Animator? = null

    override fun onCreateViewHolder(parent: ViewGroup, cellView: View): ViewHolder {
        return ViewHolder(cellView)
    }

    override fun onBindViewHolder(holder: ViewHolder, position: Int, context: Context, payload: Any?) {
        if (animation == null) {
            animation = AnimatorInflater.loadAnimator(context, R.animator.loading_cell_animation)
        }
        animation?.setTarget(holder.icon)
        animation?.start()
    }

    override fun getLayoutRes(): Int {
        return R.layout.loading_cell
    }

    class ViewHolder(itemView: View) : SimpleViewHolder(itemView) {

        val icon: ImageView = itemView.findViewById(R.id.loading_cell_icon)

        /**
         * In a StaggeredGridLayoutManager the row is marked full span, so the spinner takes a
         * whole row instead of one column. Null or other layout params fail the is check and are
         * left alone.
         */
        init {
            val layoutParams = itemView.layoutParams

            if (layoutParams is StaggeredGridLayoutManager.LayoutParams) {
                layoutParams.isFullSpan = true
            }
        }
    }
}
