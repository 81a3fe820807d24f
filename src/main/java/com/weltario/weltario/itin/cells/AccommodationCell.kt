/*
 * Binds one row of the hotel arrangement list; the cell's item is the set of nights, and hotel may
 * be null. It routes taps to the hosting HotelArrangementActivity: the row itself calls add when
 * there is no hotel, edit is called with the hotel, and remove is called with the set of nights.
 */
package com.weltario.weltario.itin.cells

import android.content.Context
import android.view.View
import android.view.ViewGroup
import android.widget.TextView

import com.jaychang.srv.SimpleCell
import com.jaychang.srv.SimpleViewHolder
import com.weltario.weltario.R
import com.weltario.weltario.itin.activities.HotelArrangementActivity
import com.weltario.weltario.main.data.DataLocation

/**
 * One hotel of the hotel arrangement and the nights (zero-based days) it covers. Without a hotel
 * it lists the nights that have none and offers to add one.
 */
class AccommodationCell(val hotel: DataLocation?, days: Set<Int>) : SimpleCell<Set<Int>, AccommodationCell.AccommodationCellViewHolder>(days) {

    override fun getLayoutRes(): Int = R.layout.accommodation_cell

    override fun onCreateViewHolder(parent: ViewGroup, cellView: View): AccommodationCellViewHolder {
        return AccommodationCellViewHolder(cellView)
    }

    override fun onBindViewHolder(holder: AccommodationCellViewHolder, position: Int, context: Context, payload: Any?) {
        // The host has to be HotelArrangementActivity; any other context makes this cast throw.
        val activity = context as HotelArrangementActivity
        // Nights are sorted and shown one-based; e.g. {2, 0} becomes the day strings for 1 and 3,
        // in that order.
        holder.days.text = item.sorted().joinToString(", ") { context.getString(R.string.itin_day_number, it + 1) }
        if (hotel == null) {
            holder.name.text = context.getString(R.string.add_accommodation)
            holder.edit.visibility = View.GONE
            holder.remove.visibility = View.GONE
            holder.itemView.setOnClickListener { activity.add() }
        } else {
            holder.name.text = hotel.name.parse()
            holder.edit.visibility = View.VISIBLE
            holder.remove.visibility = View.VISIBLE
            // View holders are recycled, so the row listener set for an empty-hotel row is cleared
            // here; otherwise a hotel row could still call add.
            holder.itemView.setOnClickListener(null)
            holder.edit.setOnClickListener { activity.edit(hotel) }
            // remove is given the set of nights, not the hotel.
            holder.remove.setOnClickListener { activity.remove(item) }
        }
    }

    class AccommodationCellViewHolder(view: View) : SimpleViewHolder(view) {
        val name = view.findViewById<TextView>(R.id.accommodation_cell_name)
        val days = view.findViewById<TextView>(R.id.accommodation_cell_days)
        val edit = view.findViewById<TextView>(R.id.accommodation_cell_edit)
        val remove = view.findViewById<TextView>(R.id.accommodation_cell_remove)
    }
}
