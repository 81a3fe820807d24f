/*
 * Binds a DataUserItin to a home itinerary row by writing the item's name into the layout's name
 * text view.
 */
package com.weltario.weltario.main.cells

import android.content.Context
import android.view.View
import android.view.ViewGroup
import android.widget.TextView

import com.jaychang.srv.SimpleCell
import com.jaychang.srv.SimpleViewHolder
import com.makeramen.roundedimageview.RoundedImageView
import com.weltario.weltario.R
import com.weltario.weltario.main.data.DataUserItin

class ItineraryCell(dataItinerary: DataUserItin) :
    SimpleCell<DataUserItin, ItineraryCell.ItineraryCellViewHolder>(dataItinerary) {

    /**
     * Wraps the view already inflated from home_itinerary_cell; the holder resolves its child
     * views once at creation.
     */
    override fun onCreateViewHolder(parent: ViewGroup, cellView: View): ItineraryCellViewHolder {
        return ItineraryCellViewHolder(cellView)
    }

    /**
     * Reads the cell's own item rather than anything from position or payload, so each row shows
     * the itinerary the cell was built with.
     */
    override fun onBindViewHolder(
        holder: ItineraryCellViewHolder,
        position: Int,
        context: Context,
        payload: Any?
    ) {
        holder.name.text = item.name
        item.cover_image
    }

    override fun getLayoutRes(): Int {
        return R.layout.home_itinerary_cell
    }

    /**
     * Resolves the name, number_of_recommend and image views from the row layout.
     */
    class ItineraryCellViewHolder(view: View) : SimpleViewHolder(view) {
        val name: TextView = view.findViewById(R.id.name)
        val number_of_recommend: TextView = view.findViewById(R.id.number_of_recommend)
        val image: RoundedImageView = view.findViewById(R.id.image)
    }
}
