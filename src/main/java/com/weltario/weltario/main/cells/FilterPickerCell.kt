/*
 * Binds one location category as a filter chip whose look follows a selected flag. The flag is a
 * mutable property, so a caller can flip it and rebind the cell. Binding writes the parsed
 * category name and sets the root view's activated state and the text color from that flag.
 */
package com.weltario.weltario.main.cells

import android.content.Context
import android.view.View
import android.view.ViewGroup
import android.widget.TextView

import com.jaychang.srv.SimpleCell
import com.jaychang.srv.SimpleViewHolder
import com.weltario.weltario.R
import com.weltario.weltario.main.data.DataLocationCategory

class FilterPickerCell (
    cate: DataLocationCategory,
    var selected: Boolean = false
): SimpleCell<DataLocationCategory, FilterPickerCell.FilterPickerCellViewHolder>(cate) {

    override fun onCreateViewHolder(
        parent: ViewGroup,
        cellView: View
    ): FilterPickerCellViewHolder {
        return FilterPickerCellViewHolder(cellView)
    }

    override fun onBindViewHolder(
        holder: FilterPickerCellViewHolder,
        position: Int,
        context: Context,
        payload: Any?
    ) {
        holder.nameText.text = item.name.parse()
        // The activated state lets any activated-state drawables in the row's layout follow the
        // selection without extra code.
        holder.itemView.isActivated = selected
        if(selected){
            // Selected chips get white text and unselected ones the regular text color, so the
            // text color and activated state always change together on each bind.
            holder.nameText.setTextColor(context.resources.getColor(R.color.color_text_white))
        } else {
            holder.nameText.setTextColor(context.resources.getColor(R.color.color_text))
        }
    }

    override fun getLayoutRes(): Int = R.layout.filter_picker_cell

    class FilterPickerCellViewHolder(view: View):SimpleViewHolder(view){
        val nameText = view.findViewById<TextView>(R.id.name)
    }
}
