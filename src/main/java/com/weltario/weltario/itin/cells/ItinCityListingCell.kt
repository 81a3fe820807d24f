/*
 * Lists a city by its parsed name in a compact row. It also writes a pin count into a second text
 * view, but then hides that view, so only the name is ever visible.
 */
package com.weltario.weltario.itin.cells

import android.content.Context
import android.view.View
import android.view.ViewGroup
import android.widget.TextView

import com.jaychang.srv.SimpleCell
import com.jaychang.srv.SimpleViewHolder
import com.weltario.weltario.R
import com.weltario.weltario.main.data.DataCity

class ItinCityListingCell(data:DataCity):SimpleCell<DataCity,ItinCityListingCell.ItinCityListingCellViewHolder>(data){
    override fun getLayoutRes(): Int {
        return R.layout.itin_city_listing_cell
    }

    override fun onCreateViewHolder(parent: ViewGroup, cellView: View): ItinCityListingCellViewHolder {
        return ItinCityListingCellViewHolder(cellView)
    }

    override fun onBindViewHolder(holder: ItinCityListingCellViewHolder, position: Int, context: Context, payload: Any?) {
        holder.name.text = item.name.parse()
        // When stats is null, the safe call yields null and the text becomes the string "null". In
        // either case the next line hides the view.
        holder.count.setText(item.stats?.pins.toString())
        holder.count.visibility = View.GONE
    }





    class ItinCityListingCellViewHolder(view:View):SimpleViewHolder(view){
        val name = view.findViewById<TextView>(R.id.itin_city_listing_cell_name)
        val count = view.findViewById<TextView>(R.id.itin_city_listing_cell_count)
    }
}
