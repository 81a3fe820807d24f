/*
 * Binds a DataCity to a list row by setting the name text and loading the city image with Glide.
 * The view holder also looks up the pin count view alongside the name and image views.
 */
package com.weltario.weltario.main.cells

import android.content.Context
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import com.bumptech.glide.Glide
import com.jaychang.srv.SimpleCell
import com.jaychang.srv.SimpleViewHolder
import com.makeramen.roundedimageview.RoundedImageView
import com.weltario.weltario.R
import com.weltario.weltario.main.data.DataCity

class CityCell(dataCity : DataCity) : SimpleCell<DataCity, CityCell.DataCityCellViewHolder>(dataCity) {

    override fun getLayoutRes(): Int = R.layout.city_cell

    override fun onCreateViewHolder(parent: ViewGroup, cellView: View): DataCityCellViewHolder {
        return DataCityCellViewHolder(cellView)
    }

    /**
     * item here is the DataCity given to the constructor; the name goes through its parse() before
     * it reaches the TextView.
     */
    override fun onBindViewHolder(holder: DataCityCellViewHolder, position: Int, context: Context, payload: Any?) {
        with(holder){
            name.setText(item.name.parse())
            // The image is nullable; without one, Glide's load of a null model clears the view.
            Glide.with(context).load(item.image?.url).into(image)
        }
    }

    class DataCityCellViewHolder(view: View) : SimpleViewHolder(view) {
        val name: TextView = view.findViewById(R.id.name)
        val image: RoundedImageView = view.findViewById(R.id.image)
        val noOfPin: TextView = view.findViewById(R.id.no_of_pin)
    }
}
