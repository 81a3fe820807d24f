/*
 * Shows one transit choice as a list row: the cell wraps a TRANSIT_METHOD value, the library
 * inflates the layout named by getLayoutRes, onCreateViewHolder wraps that view, and
 * onBindViewHolder turns the value into a label string.
 */
package com.weltario.weltario.itin.cells

import android.content.Context
import android.view.View
import android.view.ViewGroup
import android.widget.TextView

import com.jaychang.srv.SimpleCell
import com.jaychang.srv.SimpleViewHolder
import com.weltario.weltario.R
import com.weltario.weltario.itin.data.ItinMainChaingData

class ItinTransitCell(transit:ItinMainChaingData.TRANSIT_METHOD):SimpleCell<ItinMainChaingData.TRANSIT_METHOD, ItinTransitCell.ItinTransitCellViewHolder>(transit){


    class ItinTransitCellViewHolder(view: View):SimpleViewHolder(view){
        val name = view.findViewById<TextView>(R.id.itin_transit_cell_name)
    }


    override fun onCreateViewHolder(parent: ViewGroup, cellView: View): ItinTransitCellViewHolder {
       return ItinTransitCellViewHolder(cellView)
    }

    override fun onBindViewHolder(holder: ItinTransitCellViewHolder, position: Int, context: Context, payload: Any?) {

        // This when has no else branch, so it must cover every TRANSIT_METHOD case; a new case
        // will not compile until it gets a label here.
        holder.name.setText(when (item){
            ItinMainChaingData.TRANSIT_METHOD.DRIVE -> R.string.itin_arrange_with_driving
            ItinMainChaingData.TRANSIT_METHOD.PUBLIC_TRANSIT -> R.string.itin_arrange_with_transit
            ItinMainChaingData.TRANSIT_METHOD.WALK -> R.string.itin_arrange_with_walk
        })

    }

    override fun getLayoutRes(): Int = R.layout.itin_transit_cell


}
