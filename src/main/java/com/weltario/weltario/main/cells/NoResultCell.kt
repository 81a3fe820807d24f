/*
 * Fills a placeholder cell for empty results from an EmptyClass, whose title and imageResId are
 * both optional. In a staggered grid the holder makes the cell span every column.
 */
package com.weltario.weltario.main.cells

import android.content.Context
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView

import androidx.recyclerview.widget.StaggeredGridLayoutManager

import com.jaychang.srv.SimpleCell
import com.jaychang.srv.SimpleViewHolder
import com.weltario.weltario.R
import com.weltario.weltario.main.data.EmptyClass

class NoResultCell(emptyClass: EmptyClass) : SimpleCell<EmptyClass, NoResultCell.ViewHolder>(emptyClass) {

    override fun onBindViewHolder(holder: ViewHolder, position: Int, context: Context, payload: Any?) {

        // A null title or imageResId leaves that view unchanged, so it shows either the layout
        // default or whatever an earlier bind set on a recycled holder.
        if (item.title != null) {
            holder.title.text = item.title
        }

        item.imageResId?.let { holder.image.setImageResource(it) }
    }

    override fun onCreateViewHolder(parent: ViewGroup, cellView: View): ViewHolder {
        return ViewHolder(cellView)
    }

    override fun getLayoutRes() = R.layout.no_result_cell

    class ViewHolder(itemView: View) : SimpleViewHolder(itemView) {

        val image: ImageView
        val title: TextView

        init {
            // isFullSpan only applies under StaggeredGridLayoutManager, so other kinds of layout
            // params are left alone.
            if (itemView.layoutParams is StaggeredGridLayoutManager.LayoutParams) {
                (itemView.layoutParams as StaggeredGridLayoutManager.LayoutParams).isFullSpan = true
            }
            image = itemView.findViewById(R.id.no_result_cell_image)
            title = itemView.findViewById(R.id.no_result_cell_text)
        }

    }
}
