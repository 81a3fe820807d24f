/*
 * Renders one day tab of an itinerary: the cell holds a zero-based day index, prints it one-based,
 * sends taps to the hosting activity, and shows an underline only for the day that the shared
 * ItinDayInfoProvider reports as active. The underline is only set while binding, so the list has
 * to be rebound after activeDay changes.
 */
package com.weltario.weltario.itin.cells

import android.content.Context
import android.view.View
import android.view.ViewGroup
import android.widget.TextView

import com.jaychang.srv.SimpleCell
import com.jaychang.srv.SimpleViewHolder
import com.weltario.weltario.R
import com.weltario.weltario.itin.activities.ViewItinActivity
import com.weltario.weltario.itin.viewModels.ItinDayInfoProvider

class ItinViewDayCell(day:Int, val itinDayInfoProvider: ItinDayInfoProvider):SimpleCell<Int, ItinViewDayCell.ItinViewDayCellViewHolder>(day){
     class ItinViewDayCellViewHolder(view: View):SimpleViewHolder(view){
        val day = view.findViewById<TextView>(R.id.textView164)
         val underline = view.findViewById<View>(R.id.new_itin_day_cell_underline)
    }


    override fun onCreateViewHolder(parent: ViewGroup, cellView: View): ItinViewDayCellViewHolder {
      return  ItinViewDayCellViewHolder(cellView)
    }

    override fun onBindViewHolder(holder: ItinViewDayCellViewHolder, position: Int, context: Context, payload: Any?) {
       // The day index is zero-based, so item 0 is shown as day 1 through the itin_day_number
       // format.
       holder.day.text = context.getString(R.string.itin_day_number, item+1)
        holder.itemView.setOnClickListener {view->
            val activity = view.context as ViewItinActivity
            activity.setCurrentDay(item)
        }

        if(itinDayInfoProvider.activeDay == item ){
            holder.underline.visibility = View.VISIBLE
        } else {
             if(itinDayInfoProvider.activeDay == item + 1) {
                 holder.underline.visibility = View.INVISIBLE
             } else {
               holder.underline.visibility = View.INVISIBLE
             }
        }
    }

    override fun getLayoutRes(): Int = R.layout.new_itin_day_cell
}
