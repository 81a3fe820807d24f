/*
 * Shows one itinerary tag as a chip whose selected state comes from IItinListTag. Each bind passes
 * the tag's id to isTagSelected. It then sets both the view's selected flag and its text colour
 * from that answer, so a rebind after the selection changes updates the chip.
 */
package com.weltario.weltario.itin.cells

import android.content.Context
import android.graphics.Color
import android.view.View
import android.view.ViewGroup
import android.widget.TextView

import com.jaychang.srv.SimpleCell
import com.jaychang.srv.SimpleViewHolder
import com.weltario.weltario.R
import com.weltario.weltario.main.data.TagForItinerary

class ItinListTagCell(
    tagForItinerary: TagForItinerary,
    val iItinListTag: IItinListTag
) : SimpleCell<TagForItinerary, ItinListTagCell.TagForItineraryCellViewHolder>(tagForItinerary) {

    override fun onCreateViewHolder(parent: ViewGroup, cellView: View): TagForItineraryCellViewHolder {
        return TagForItineraryCellViewHolder(cellView)
    }

    override fun onBindViewHolder(
        holder: TagForItineraryCellViewHolder,
        position: Int,
        context: Context,
        payload: Any?
    ) {
        holder.tagForItinearyTextView.text = item.name.parse()

        // Both branches set the selected flag and the colour, so a recycled holder never keeps the
        // previous tag's look.
        if (iItinListTag.isTagSelected(item.id)) {
            holder.tagForItinearyTextView.isSelected = true
            // White text goes with the selected state, and near-black text with the unselected
            // one.
            holder.tagForItinearyTextView.setTextColor(Color.parseColor("#FFFFFF"))
        } else {
            holder.tagForItinearyTextView.isSelected = false
            holder.tagForItinearyTextView.setTextColor(Color.parseColor("#1f1f1f"))


        }
    }

    override fun getLayoutRes(): Int {
        return R.layout.itin_listing_tag_for_itinerary_tab
    }

    class TagForItineraryCellViewHolder(view: View) : SimpleViewHolder(view) {
        val tagForItinearyTextView: TextView = view.findViewById(R.id.tag_for_itinerary_text_view)
    }
}
