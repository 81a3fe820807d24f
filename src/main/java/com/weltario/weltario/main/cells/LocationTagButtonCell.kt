/*
 * Shows a DataLocationTypeTag's name as a button-like cell. The holder finds its name TextView and
 * marks its root view activated once, at creation, and each bind writes the tag's parsed name into
 * that TextView.
 */
package com.weltario.weltario.main.cells

import android.content.Context
import android.view.View
import android.view.ViewGroup
import android.widget.TextView

import com.jaychang.srv.SimpleCell
import com.jaychang.srv.SimpleViewHolder
import com.weltario.weltario.R
import com.weltario.weltario.main.data.DataLocationTypeTag

class LocationTagButtonCell(locationTag: DataLocationTypeTag) : SimpleCell<DataLocationTypeTag, LocationTagButtonCell.LocationTagButtonCellViewHolder>(locationTag) {

    override fun onBindViewHolder(holder: LocationTagButtonCell.LocationTagButtonCellViewHolder, position: Int, context: Context, payload: Any?) {
        holder.name.text = getItem().name.parse()
    }

    override fun getLayoutRes(): Int {
        return R.layout.location_tag_button_cell
    }

    override fun onCreateViewHolder(parent: ViewGroup, cellView: View): LocationTagButtonCell.LocationTagButtonCellViewHolder {
        return LocationTagButtonCellViewHolder(cellView)
    }

    class LocationTagButtonCellViewHolder(view: View) : SimpleViewHolder(view) {
        val name: TextView = view.findViewById(R.id.name)

        init {
            // This is set once per holder and onBindViewHolder never resets it, so every bound tag
            // shows the activated state of the layout's drawables.
            itemView.isActivated = true
        }
    }

}
