/*
 * Shows a two-line row with a title above a description. It reuses the auto-arrange method layout
 * and its view ids. The title is also passed to SimpleCell as the cell's item. The description is
 * kept only in this class's own field.
 */
package com.weltario.weltario.itin.cells

import android.content.Context
import android.view.View
import android.view.ViewGroup
import android.widget.TextView

import com.jaychang.srv.SimpleCell
import com.jaychang.srv.SimpleViewHolder
import com.weltario.weltario.R

class ItinMenuTitleDescriptionCell(
    val title: String,
    val description: String
) : SimpleCell<String, ItinMenuTitleDescriptionCell.ItinMenuTitleDescriptionCellViewHolder>(title) {
    override fun onCreateViewHolder(
        parent: ViewGroup,
        cellView: View
    ): ItinMenuTitleDescriptionCellViewHolder {
        return ItinMenuTitleDescriptionCellViewHolder(cellView)
    }

    override fun onBindViewHolder(
        holder: ItinMenuTitleDescriptionCellViewHolder,
        position: Int,
        context: Context,
        payload: Any?
    ) {
        // Binding reads the constructor fields rather than item, although item holds the same
        // title string.
        holder.title.text = title
        holder.description.text = description
    }

    override fun getLayoutRes(): Int {
        return R.layout.auto_arrange_method_cell
    }

    class ItinMenuTitleDescriptionCellViewHolder(view: View) : SimpleViewHolder(view) {
        val title: TextView = view.findViewById(R.id.auto_arrange_method_cell_title)
        val description: TextView = view.findViewById(R.id.auto_arrange_method_cell_description)
    }
}
