/*
 * Binds one weather entry to a list cell that shows the city name, the day's high and low
 * temperatures and an optional background image. The list library builds the ViewHolder from the
 * weather_cell layout, then calls onBindViewHolder to fill its three views.
 */
package com.weltario.weltario.weather.cells

import android.content.Context
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView

import com.bumptech.glide.Glide
import com.jaychang.srv.SimpleCell
import com.jaychang.srv.SimpleViewHolder
import com.weltario.weltario.R
import com.weltario.weltario.weather.data.DataWeather

import kotlin.math.roundToInt

class WeatherCell(weather: DataWeather) : SimpleCell<DataWeather, WeatherCell.ViewHolder>(weather) {
    override fun onBindViewHolder(viewHolder: ViewHolder, position: Int, context: Context, payload: Any?) {
        viewHolder.cityName.text = item.city.name.parse()
        // Both temperatures are rounded to whole degrees, so a max of 21.6 and a min of 13.4 show
        // as "22°/13°".
        viewHolder.temperature.text = item.today_temp_max.roundToInt().toString() + "°/" + item.today_temp_min.roundToInt().toString() + "°"
        // Visibility is set in both branches because cell views are reused, and INVISIBLE keeps
        // the image's space so the layout does not shift.
        if (item.image_with_bg != null) {
            viewHolder.image.visibility = View.VISIBLE
            Glide.with(context).load(item.image_with_bg?.url).into(viewHolder.image)
        } else
            viewHolder.image.visibility = View.INVISIBLE
    }

    override fun onCreateViewHolder(viewGroup: ViewGroup, view: View): ViewHolder {
        return ViewHolder(view)
    }

    override fun getLayoutRes(): Int {
        return R.layout.weather_cell
    }

    class ViewHolder(itemView: View) : SimpleViewHolder(itemView) {
        val image: ImageView = itemView.findViewById(R.id.image)
        val cityName: TextView = itemView.findViewById(R.id.city_name)
        val temperature: TextView = itemView.findViewById(R.id.temperature)
    }
}
