/*
 * Shows one auto-creation method as a list row, reusing the auto-arrange method layout and its
 * view IDs. Each bind picks the title, the description and both text colours from the enum item.
 * PINNED gets its own description with a blue title over black text. SMART_FILL, FILL and EMPTY
 * all show the coming-soon string in grey, so this cell sets only how the rows look.
 */
package com.weltario.weltario.itin.cells

import android.content.Context
import android.view.View
import android.view.ViewGroup
import android.widget.TextView

import androidx.constraintlayout.widget.ConstraintLayout

import com.jaychang.srv.SimpleCell
import com.jaychang.srv.SimpleViewHolder
import com.weltario.weltario.R
import com.weltario.weltario.itin.fragment.AutoCreationMethodFragment.AUTO_CREATION_METHOD
import com.weltario.weltario.itin.fragment.AutoCreationMethodFragment.AUTO_CREATION_METHOD.*

class AutoCreationMethodCell (method: AUTO_CREATION_METHOD) : SimpleCell<AUTO_CREATION_METHOD, AutoCreationMethodCell.AutoCreationMethodCellViewHolder>(method) {

    class AutoCreationMethodCellViewHolder(view: View) : SimpleViewHolder(view) {
        val title: TextView = view.findViewById(R.id.auto_arrange_method_cell_title)
        val description: TextView = view.findViewById(R.id.auto_arrange_method_cell_description)
        val layout: ConstraintLayout = view.findViewById(R.id.auto_arrange_method_cell_layout)
    }

    // This layout is shared with AutoArrangeMethodCell, which is why the holder reads IDs named
    // after auto-arrange.
    override fun getLayoutRes(): Int = R.layout.auto_arrange_method_cell

    override fun onCreateViewHolder(parent: ViewGroup, cellView: View): AutoCreationMethodCellViewHolder {
        return AutoCreationMethodCellViewHolder(cellView)
    }

    override fun onBindViewHolder(holder: AutoCreationMethodCellViewHolder, position: Int, context: Context, payload: Any?) {
        holder.title.setText(
            when (item) {
                SMART_FILL -> R.string.itin_create_arrange_1
                FILL -> R.string.itin_create_arrange_2
                PINNED -> R.string.itin_create_arrange_3
                EMPTY -> R.string.itin_create_arrange_4
            }
        )

        // SMART_FILL, FILL and EMPTY share the coming-soon text, and only PINNED gets a
        // description of its own.
        holder.description.setText(
            when (item) {
                SMART_FILL, FILL, EMPTY -> R.string.coming_soon
                PINNED -> R.string.itin_default
            }
        )

        //Greys out every option except PINNED
        holder.title.setTextColor(
            when (item) {
                SMART_FILL -> context.resources.getColor(R.color.color_text_grey)
                FILL -> context.resources.getColor(R.color.color_text_grey)
                PINNED -> context.resources.getColor(R.color.color_text_blue)
                EMPTY -> context.resources.getColor(R.color.color_text_grey)
            }
        )
        // For PINNED the description is black under a blue title, while the other three keep their
        // grey, matching their titles.
        holder.description.setTextColor(
            when (item) {
                SMART_FILL -> context.resources.getColor(R.color.color_text_grey)
                FILL -> context.resources.getColor(R.color.color_text_grey)
                PINNED -> context.resources.getColor(R.color.textBlack)
                EMPTY -> context.resources.getColor(R.color.color_text_grey)
            }
        )
    }

}
