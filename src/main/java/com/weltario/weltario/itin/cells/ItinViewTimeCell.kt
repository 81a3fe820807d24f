/*
 * Shows a travel leg as an icon for the transit method and the leg's duration in plain minutes,
 * both read from the wrapped ItinViewData. The cell keeps no state of its own and sets both views
 * on each bind.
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
import com.weltario.weltario.itin.data.ItinMainChaingData
import com.weltario.weltario.itin.viewModels.ViewItinViewModel

class ItinViewTimeCell(itinViewData: ViewItinViewModel.ItinViewData):SimpleCell<ViewItinViewModel.ItinViewData, ItinViewTimeCell.ItinViewTimeCellViewHolder>(itinViewData){
    class ItinViewTimeCellViewHolder(view: View):SimpleViewHolder(view){
        val icon= view.findViewById<ImageView>(R.id.itin_time_cell_icon)
        val time = view.findViewById<TextView>(R.id.itin_time_cell_time)
    }

    override fun onCreateViewHolder(parent: ViewGroup, cellView: View): ItinViewTimeCellViewHolder {
    return ItinViewTimeCellViewHolder(cellView)
    }

    override fun onBindViewHolder(holder: ItinViewTimeCellViewHolder, position: Int, context: Context, payload: Any?) {
        // Each of the three transit methods sets its icon explicitly, so a recycled holder does
        // not keep the previous row's icon for these cases.
        when(item.transitMethod){
            ItinMainChaingData.TRANSIT_METHOD.WALK->holder.icon.setImageResource(R.drawable.walk_icon_black)
            ItinMainChaingData.TRANSIT_METHOD.DRIVE->holder.icon.setImageResource(R.drawable.car_icon_black)
            ItinMainChaingData.TRANSIT_METHOD.PUBLIC_TRANSIT->holder.icon.setImageResource(R.drawable.train_icon_black)
        }

        // Only the number is written, so a timeInMinute of 25 shows as "25" and no unit is added
        // here.
        holder.time.text = item.transportDuration.timeInMinute.toString()


    }

    override fun getLayoutRes(): Int  = R.layout.itin_time_cell
}
