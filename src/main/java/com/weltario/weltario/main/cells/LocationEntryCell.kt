/*
 * Binds a DataLocation into the location_entry_cell layout. onCreateViewHolder wraps the inflated
 * view in a ViewHolder that finds the name TextView once, and onBindViewHolder refills that view
 * from the item on every bind.
 */
package com.weltario.weltario.main.cells

import android.content.Context
import android.view.View
import android.view.ViewGroup
import android.widget.TextView

import com.jaychang.srv.SimpleCell
import com.jaychang.srv.SimpleViewHolder
import com.weltario.weltario.R
import com.weltario.weltario.app.WeltarioPreferenceManager
import com.weltario.weltario.main.data.DataLocation

/**
 * Shows one DataLocation's name; the raw name goes through WeltarioPreferenceManager.parseLanguage
 * before display.
 */
class LocationEntryCell(location: DataLocation) : SimpleCell<DataLocation, LocationEntryCell.ViewHolder>(location) {

    /**
     * This runs on each bind, including when a recycled holder is reused, so the text is replaced
     * outright. getItem() is the DataLocation passed to the constructor.
     */
    override fun onBindViewHolder(holder: LocationEntryCell.ViewHolder, position: Int, context: Context, payload: Any?) {
        holder.name.text = WeltarioPreferenceManager.parseLanguage(getItem().name)
    }

    override fun getLayoutRes(): Int {
        return R.layout.location_entry_cell
    }

    override fun onCreateViewHolder(parent: ViewGroup, cellView: View): LocationEntryCell.ViewHolder {
        return ViewHolder(cellView)
    }

    class ViewHolder(itemView: View) : SimpleViewHolder(itemView) {
        val name: TextView = itemView.findViewById(R.id.location_entry_name)
    }
}
