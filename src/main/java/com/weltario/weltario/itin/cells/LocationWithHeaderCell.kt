/*
 * Shows a LocationHeaderCellData as a list row with a header title, the location's name and image,
 * and a night label. The list library inflates the layout named by getLayoutRes, and
 * onCreateViewHolder wraps it in a holder. onBindViewHolder then copies each field into the
 * holder's views, tolerating a missing location.
 */
package com.weltario.weltario.itin.cells

import android.content.Context
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import com.jaychang.srv.SimpleCell
import com.jaychang.srv.SimpleViewHolder
import com.makeramen.roundedimageview.RoundedImageView
import com.weltario.weltario.R
import com.weltario.weltario.utility.loadWithGlideColor

class LocationWithHeaderCell(data: LocationHeaderCellData): SimpleCell<LocationHeaderCellData, LocationWithHeaderCell.LocationWithHeaderCellViewHolder>(data){

    override fun onCreateViewHolder(parent: ViewGroup, cellView: View): LocationWithHeaderCellViewHolder {
        return LocationWithHeaderCellViewHolder(cellView)
    }

    override fun onBindViewHolder(holder: LocationWithHeaderCellViewHolder, position: Int, context: Context, payload: Any?) {
        holder.header.text = item.title
        // If the location or its name is null, the text is set to null, which a TextView shows as
        // empty.
        holder.name.text = item.location?.name?.parse()
        // The image URL is null when the location or its image is missing, and the grey colour
        // resource is passed with it.
        holder.icon.loadWithGlideColor(item.location?.image?.url, R.color.color_grey)

        // The night value goes into the view held as day.
        holder.day.text = item.night
    }

    override fun getLayoutRes(): Int {
        return R.layout.location_with_header_cell
    }


    /**
     * Each of the four views is found once when the holder is created.
     */
    class LocationWithHeaderCellViewHolder(view: View): SimpleViewHolder(view) {
        val icon: RoundedImageView = view.findViewById(R.id.itin_location_with_header_cell_icon)
        val header: TextView = view.findViewById(R.id.itin_location_with_header_cell_header)
        val name: TextView = view.findViewById(R.id.itin_location_with_header_cell_name)
        val day: TextView = view.findViewById(R.id.itin_location_with_header_cell_day)
    }
}
