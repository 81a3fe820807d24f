/*
 * Shows one DataLocation as a list row from the hotel_cell layout, putting the location's name,
 * passed through parse(), into a single text view whenever the SimpleRecyclerView library binds
 * the cell.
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

class HotelCell(location:DataLocation) : SimpleCell<DataLocation,HotelCell.HotelCellViewHolder>(location){

    override fun getLayoutRes(): Int {
        return R.layout.hotel_cell
    }

    override fun onCreateViewHolder(parent: ViewGroup, cellView: View): HotelCellViewHolder {
        return HotelCellViewHolder(cellView)
    }

    override fun onBindViewHolder(holder: HotelCellViewHolder, position: Int, context: Context, payload: Any?) {
        // The item is the DataLocation given to the constructor, and its name is shown only after
        // parse().
        holder.name.text =item.name.parse()
    }


    class HotelCellViewHolder(view:View):SimpleViewHolder(view) {
        val name = view.findViewById<TextView>(R.id.hotel_cell_text)
    }
}
