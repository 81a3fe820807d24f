/*
 * Cell for one selectable value of a hotel-service item option, built from a pair of the option
 * and one of its values. It shows the value's title and sets its radio button's selected state
 * from the selected flag. Only the second part of the pair is read when binding, and the option in
 * the first part is kept on the item for whoever handles the cell.
 */
package com.weltario.weltario.shop.HotelService.Cells

import android.content.Context
import android.view.View
import android.view.ViewGroup
import android.widget.TextView

import com.jaychang.srv.SimpleCell
import com.jaychang.srv.SimpleViewHolder
import com.weltario.weltario.R
import com.weltario.weltario.shop.HotelService.data.HotelServiceItem
import com.weltario.weltario.views.RadioButton

import kotlin.Pair

import kotlinx.android.synthetic.main.item_option_cell.view.*

class HotelServiceItemOptionCell(
        option: Pair<HotelServiceItem.HotelServiceItemOption, HotelServiceItem.HotelServiceItemOption.HotelServiceItemOptionValue>,
        var selected: Boolean = false
) : SimpleCell<Pair<HotelServiceItem.HotelServiceItemOption, HotelServiceItem.HotelServiceItemOption.HotelServiceItemOptionValue>, HotelServiceItemOptionCell.HotelServiceItemOptionCellViewHolder>(option) {

    override fun getLayoutRes(): Int = R.layout.item_option_cell

    override fun onCreateViewHolder(parent: ViewGroup, cellView: View): HotelServiceItemOptionCellViewHolder {
        return HotelServiceItemOptionCellViewHolder(cellView)
    }

    override fun onBindViewHolder(holder: HotelServiceItemOptionCellViewHolder, position: Int, context: Context, payload: Any?) {
        holder.name.text = item.second.title.parse()
        // selected is read only at bind time, so after it changes the cell must be bound again for
        // the radio button to follow.
        holder.radioButton.isSelected = selected
    }


    class HotelServiceItemOptionCellViewHolder(view: View): SimpleViewHolder(view) {
        val name: TextView = view.textView275
        val radioButton: RadioButton = view.radio_button
    }
}
