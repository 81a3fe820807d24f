/*
 * Renders one selectable day row for choosing a hotel. The cell's item is a zero-based day index,
 * shown as a one-based number inside a localized string, and a radio button mirrors the selected
 * flag. The location field is kept on the cell but is not read during binding. Because selected is
 * a public var, the button changes only when the cell is bound again after the flag is set.
 */
package com.weltario.weltario.itin.cells

import android.content.Context
import android.view.View
import android.view.ViewGroup
import android.widget.TextView

import com.jaychang.srv.SimpleCell
import com.jaychang.srv.SimpleViewHolder
import com.weltario.weltario.R
import com.weltario.weltario.main.data.DataLocation
import com.weltario.weltario.views.RadioButton

class HotelDaySelectCell(var location:DataLocation?,day:Int,var selected:Boolean = false):SimpleCell<Int,HotelDaySelectCell.HotelDaySelectCellViewHolder>(day){


    override fun getLayoutRes(): Int {
        return R.layout.hotel_day_select_cell
    }

    override fun onCreateViewHolder(parent: ViewGroup, cellView: View): HotelDaySelectCellViewHolder {
        return HotelDaySelectCellViewHolder(cellView)
    }

    override fun onBindViewHolder(holder: HotelDaySelectCellViewHolder, position: Int, context: Context, payload: Any?) {
        // The index is shifted by one before it is put into itin_choose_hotel, so day 0 shows as 1
        // and day 2 shows as 3.
        holder.day.text = context.resources.getString(R.string.itin_choose_hotel,(item+1).toString())
        holder.button.isSelected = selected
    }


    class HotelDaySelectCellViewHolder(view:View):SimpleViewHolder(view){
        val day = view.findViewById<TextView>(R.id.hotel_day_select_cell_day)
        val name = view.findViewById<TextView>(R.id.hotel_day_select_cell_name)
        val button = view.findViewById<RadioButton>(R.id.hotel_day_select_cell_radio_button)
    }
}
