/*
 * Binds one DataCity to a recycler cell built from the weather_search_cell layout and shows its
 * parsed name. The library builds the ViewHolder from the inflated view through
 * onCreateViewHolder. onBindViewHolder then fills the holder's city name text from the cell's
 * item.
 */
package com.weltario.weltario.city.cells

import android.content.Context
import android.view.View
import android.view.ViewGroup
import android.widget.TextView

import com.jaychang.srv.SimpleCell
import com.jaychang.srv.SimpleViewHolder
import com.weltario.weltario.R
import com.weltario.weltario.main.data.DataCity

class WeatherSearchCell(city: DataCity) : SimpleCell<DataCity, WeatherSearchCell.ViewHolder>(city) {
    class ViewHolder(view: View) : SimpleViewHolder(view)
    {
        /**
         * The TextView is looked up once per holder, so each bind only sets the text and does no
         * view lookup.
         */
        val cityName  = view.findViewById<TextView>(R.id.city_name)

    }

    override fun onBindViewHolder(viewHolder: ViewHolder, position: Int, context: Context, payload: Any?) {
        viewHolder.cityName.text = item.name.parse()
    }

    override fun getLayoutRes(): Int {
        return  R.layout.weather_search_cell
    }
    override fun onCreateViewHolder(parent: ViewGroup, cellView: View): ViewHolder {
        return ViewHolder(cellView)
    }

}
