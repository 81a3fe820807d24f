/*
 * Renders one row of a search result list whose item can be a Hotel, a DataCity, a Poi or a
 * HotelListingParams, so the cell is typed on Any. onBindViewHolder checks these types in that
 * order and writes a title and a location line into the two text views that ViewHolder looks up
 * once. An item of any other type leaves both views untouched.
 */
package com.weltario.weltario.hotel.cells

import android.content.Context
import android.view.View
import android.view.ViewGroup
import android.widget.TextView

import com.jaychang.srv.SimpleCell
import com.jaychang.srv.SimpleViewHolder
import com.weltario.weltario.R
import com.weltario.weltario.app.WeltarioPreferenceManager
import com.weltario.weltario.hotel.dataclasses.Hotel
import com.weltario.weltario.hotel.dataclasses.HotelListingParams
import com.weltario.weltario.hotel.dataclasses.Poi
import com.weltario.weltario.main.data.DataCity

class HotelSearchCell(obj: Any): SimpleCell<Any, HotelSearchCell.ViewHolder>(obj) {

    override fun getLayoutRes(): Int {
        return R.layout.hotel_search_cell
    }

    override fun onCreateViewHolder(parent: ViewGroup, cellView: View): ViewHolder {
        return ViewHolder(cellView)
    }
    override fun onBindViewHolder(holder: ViewHolder, position: Int, context: Context, payload: Any?) {
        if(item is Hotel){
            holder.name.text = WeltarioPreferenceManager.parseLanguage((item as Hotel).location.name)
            // The location line joins the hotel label, the city and the country with slashes, and
            // each name goes through parseLanguage. A missing city or country passes null to
            // parseLanguage.
            val text = "${context.getString(R.string.hotel)}/${WeltarioPreferenceManager.parseLanguage((item as Hotel).location.city?.name)}" +
                    "/${WeltarioPreferenceManager.parseLanguage((item as Hotel).location.city?.country?.name)}"
            holder.loc.text = text
        }else if(item is DataCity){
            // A city row shows the city label and its country, with no city name in the second
            // line.
            holder.name.text = WeltarioPreferenceManager.parseLanguage((item as DataCity).name)
            holder.loc.text = "${context.getString(R.string.city)}/${WeltarioPreferenceManager.parseLanguage((item as DataCity).country?.name)}"
        }else if(item is Poi){
            holder.name.text = WeltarioPreferenceManager.parseLanguage((item as Poi).name)
            holder.loc.text = context.getString(R.string.attractions)
        }else if(item is HotelListingParams){
            // hintsText is shown as it is, without going through parseLanguage as the other names
            // do.
            holder.name.text = (item as HotelListingParams).hintsText
            holder.loc.text = "TODO"
        }
    }

    /**
     * Both views are looked up once per holder, and each bind reuses them.
     */
    class ViewHolder(view: View): SimpleViewHolder(view) {
        val name = view.findViewById<TextView>(R.id.hotel_search_cell_name)
        val loc = view.findViewById<TextView>(R.id.hotel_search_cell_location)
    }

}
