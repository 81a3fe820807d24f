/*
 * Renders one self-pickup location as a numbered row with a radio button, using the
 * SelfPickupLocation as the cell's item.
 */
package com.weltario.weltario.shop.Cells

import android.content.Context
import android.view.View
import android.view.ViewGroup

import com.jaychang.srv.SimpleCell
import com.jaychang.srv.SimpleViewHolder
import com.weltario.weltario.R
import com.weltario.weltario.shop.Dataclasses.SelfPickupLocation
import kotlinx.android.synthetic.main.self_pickup_cell.view.*

class SelfPickUpCell(data: SelfPickupLocation): SimpleCell<SelfPickupLocation, SelfPickUpCell.SelfPickUpCellViewHolder>(data) {
    // Not set from the constructor, so every cell starts unselected until this flag is changed and
    // the cell is bound again.
    var selected = false
    override fun getLayoutRes(): Int {
        return R.layout.self_pickup_cell
    }

    override fun onCreateViewHolder(parent: ViewGroup, cellView: View): SelfPickUpCellViewHolder {
        return SelfPickUpCellViewHolder(cellView)
    }

    class SelfPickUpCellViewHolder(view: View): SimpleViewHolder(view){
        val index = view.index
        val content= view.content
        val select= view.radio_button
    }

    override fun onBindViewHolder(holder: SelfPickUpCellViewHolder, position: Int, context: Context, payload: Any?) {
        // The label counts from one: position 0 shows "1:" and position 4 shows "5:", so the
        // number follows the list position rather than the data.
        holder.index.setText("${position+1}:")
        holder.content.setText(item.name.parse())
        holder.select.setSelected(selected)
    }
}
