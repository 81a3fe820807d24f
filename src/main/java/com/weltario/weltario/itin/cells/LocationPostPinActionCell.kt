/*
 * Shows a pin row for a post, labelled by whether the post is already pinned. It reuses the
 * location action cell layout and also looks up that layout's container, so the container's
 * activated state follows the pin state. No click handling is set here.
 */
package com.weltario.weltario.itin.cells

import android.content.Context
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.constraintlayout.widget.ConstraintLayout
import com.jaychang.srv.SimpleCell
import com.jaychang.srv.SimpleViewHolder
import com.weltario.weltario.R
import com.weltario.weltario.main.data.DataPost

class LocationPostPinActionCell(post: DataPost):
        SimpleCell<DataPost, LocationPostPinActionCell.LocationActionCellViewHolder>(post) {

    class LocationActionCellViewHolder(view: View): SimpleViewHolder(view) {
        val name = view.findViewById<TextView>(R.id.itin_location_action_cell_name)
        /**
         * The container comes from the shared itin_location_action_cell layout, like the label.
         */
        val layout = view.findViewById<ConstraintLayout>(R.id.itin_location_action_layout)
    }

    override fun onCreateViewHolder(parent: ViewGroup, cellView: View): LocationPostPinActionCell.LocationActionCellViewHolder {
        return LocationPostPinActionCell.LocationActionCellViewHolder(cellView)
    }

    override fun onBindViewHolder(holder: LocationPostPinActionCell.LocationActionCellViewHolder, position: Int, context: Context, payload: Any?) {
        // Both branches set the text, the activated state and the colour, so a recycled holder
        // never keeps the look of a previously bound post.
        if (item.stats.has_pinned) {
            holder.name.text = context.getString(R.string.wished_item)
            holder.layout.isActivated = true
            holder.name.setTextColor(context.resources.getColor(R.color.textWhite))
        } else {
            holder.name.text = context.getString(R.string.pin)
            holder.layout.isActivated = false
            holder.name.setTextColor(context.resources.getColor(R.color.textBlack))
        }
    }

    override fun getLayoutRes(): Int {
        return R.layout.itin_location_action_cell
    }
}
