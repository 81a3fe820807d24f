/*
 * Shows a labelled checkbox row. The cell does not store whether it is checked; it asks the
 * callback for that position on every bind. The checkbox therefore always shows the caller's
 * current selection, including after recycling. Nothing in this class writes a change in the
 * checkbox back to the callback.
 */
package com.weltario.weltario.itin.cells

import android.content.Context
import android.view.View
import android.view.ViewGroup
import android.widget.CheckBox
import android.widget.TextView

import com.jaychang.srv.SimpleCell
import com.jaychang.srv.SimpleViewHolder
import com.weltario.weltario.R

class ItinMenuCheckBoxCell(
    text: String,
    val callback: ItinMenuCheckBoxCellCallback
) : SimpleCell<String, ItinMenuCheckBoxCell.ItinMenuCheckBoxCellViewHolder>(text) {
    override fun onCreateViewHolder(
        parent: ViewGroup,
        cellView: View
    ): ItinMenuCheckBoxCellViewHolder {
        return ItinMenuCheckBoxCellViewHolder(cellView)
    }

    override fun onBindViewHolder(
        holder: ItinMenuCheckBoxCellViewHolder,
        position: Int,
        context: Context,
        payload: Any?
    ) {
        holder.content.text = item
        // This must be set on every bind, because a recycled holder still carries the checked
        // state of the row it showed before.
        holder.checkBox.isChecked = callback.isSelected(position)
    }

    override fun getLayoutRes(): Int {
        return R.layout.itin_menu_checkbox_cell
    }

    class ItinMenuCheckBoxCellViewHolder(view: View) : SimpleViewHolder(view) {
        val content: TextView = view.findViewById(R.id.cell_content)
        val checkBox: CheckBox = view.findViewById(R.id.cell_checkbox)
    }

    /**
     * Implementations must answer for any adapter position this cell is bound at.
     */
    interface ItinMenuCheckBoxCellCallback {
        fun isSelected(position: Int): Boolean
    }
}
