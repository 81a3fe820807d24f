/*
 * Binds one weather entry to a listing row that shows the city name, the high and low
 * temperatures, the city's local time and an optional image. It differs from WeatherCell in using
 * the weather_listing_cell layout, the shared helpers to format temperature and time, and the
 * image field rather than image_with_bg.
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
import com.weltario.weltario.utility.toTemperatureString
import com.weltario.weltario.utility.toTimeString
import com.weltario.weltario.weather.data.DataWeather

class WeatherListingCell(weather: DataWeather) : SimpleCell<DataWeather, WeatherListingCell.ViewHolder>(weather) {
    override fun onBindViewHolder(viewHolder: ViewHolder, position: Int, context: Context, payload: Any?) {
        viewHolder.cityName.text = item.city.name.parse()
        // High and low go through the same toTemperatureString helper and are joined by a slash,
        // high first.
        viewHolder.temperature.text = item.today_temp_max.toTemperatureString() + "/" + item.today_temp_min.toTemperatureString()
        viewHolder.time.text = item.local_time.toTimeString()
        // Visibility is reset on every bind because rows are reused; INVISIBLE keeps the row's
        // layout unchanged when there is no image.
        if (item.image != null) {
            viewHolder.image.visibility = View.VISIBLE
            Glide.with(context).load(item.image?.url).into(viewHolder.image)
        } else
            viewHolder.image.visibility = View.INVISIBLE
    }

    override fun onCreateViewHolder(viewGroup: ViewGroup, view: View): ViewHolder {
        return ViewHolder(view)
    }

    override fun getLayoutRes(): Int {
        return R.layout.weather_listing_cell
    }

    class ViewHolder(itemView: View) : SimpleViewHolder(itemView) {
        val image: ImageView = itemView.findViewById(R.id.image)
        val cityName: TextView = itemView.findViewById(R.id.city_name)
        val temperature: TextView = itemView.findViewById(R.id.temperature)
        val time: TextView = itemView.findViewById(R.id.time)
    }
}
