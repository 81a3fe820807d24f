/*
 * Shows one airport with a check mark when it is the selected one. The flag lives in the cell, and
 * setSelected only changes it. Only onBindViewHolder reads the flag, so the row has to be bound
 * again before the change shows.
 */
package com.weltario.weltario.itin.cells

import android.content.Context
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView

import com.jaychang.srv.SimpleCell
import com.jaychang.srv.SimpleViewHolder
import com.weltario.weltario.R
import com.weltario.weltario.main.data.DataLocation

/**
 * Row of the airport picker: the airport's name and a mark when it is the selected one.
 */
class AirportCell(location: DataLocation, private var selected: Boolean) : SimpleCell<DataLocation, AirportCell.AirportCellViewHolder>(location) {

    fun setSelected(selected: Boolean) {
        this.selected = selected
    }

    override fun getLayoutRes(): Int = R.layout.airport_cell

    override fun onCreateViewHolder(parent: ViewGroup, cellView: View): AirportCellViewHolder {
        return AirportCellViewHolder(cellView)
    }

    override fun onBindViewHolder(holder: AirportCellViewHolder, position: Int, context: Context, payload: Any?) {
        holder.name.text = item.name.parse()
        // The selected state on the name lets selector colours or drawables mark the chosen
        // airport.
        holder.name.isSelected = selected
        // INVISIBLE keeps the check mark's space, so the name does not shift when the selection
        // changes.
        holder.check.visibility = if (selected) View.VISIBLE else View.INVISIBLE
    }

    class AirportCellViewHolder(view: View) : SimpleViewHolder(view) {
        val name = view.findViewById<TextView>(R.id.airport_cell_name)
        val check = view.findViewById<ImageView>(R.id.airport_cell_check)
    }
}
