/*
 * Binds one itinerary stop's transit leg into a time cell. Each bind subscribes the holder to the
 * stop's observable on the UI thread, and every emission redraws the icon and the number. The
 * holder keeps the live Disposable, so bind and unbind each dispose it before a recycled holder
 * serves another stop.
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
import com.weltario.weltario.itin.data.ItinMainData
import com.weltario.weltario.utility.uiThread
import io.reactivex.disposables.Disposable

/**
 * Time column entry of the itinerary editor: the transit icon and the minutes of the leg that
 * leads to this stop, kept up to date from the stop's stream.
 */
class ItinTimeCell(data: ItinMainData) : SimpleCell<ItinMainData, ItinTimeCell.ItinTimeCellViewHolder>(data) {

    class ItinTimeCellViewHolder(view: View) : SimpleViewHolder(view) {
        /**
         * Subscription for the stop currently shown; null until the first bind.
         */
        var disposable: Disposable? = null
        val icon = view.findViewById<ImageView>(R.id.itin_time_cell_icon)
        val time = view.findViewById<TextView>(R.id.itin_time_cell_time)
    }

    override fun onCreateViewHolder(parent: ViewGroup, cellView: View): ItinTimeCellViewHolder {
        return ItinTimeCellViewHolder(cellView)
    }

    override fun onBindViewHolder(holder: ItinTimeCellViewHolder, position: Int, context: Context, payload: Any?) {
        // A recycled holder still carries the previous stop's subscription; if it were not
        // disposed, that stream would keep overwriting this cell.
        holder.disposable?.dispose()
        holder.disposable = item.observable.uiThread().subscribe { data ->
            when (data.selectedMethod) {
                ItinMainChaingData.TRANSIT_METHOD.WALK -> holder.icon.setImageResource(R.drawable.walk_icon_black)
                ItinMainChaingData.TRANSIT_METHOD.DRIVE -> holder.icon.setImageResource(R.drawable.car_icon_black)
                ItinMainChaingData.TRANSIT_METHOD.PUBLIC_TRANSIT -> holder.icon.setImageResource(R.drawable.train_icon_black)
            }
            // Plain number with no unit appended, e.g. a selectedTransitTime of 15 shows "15".
            holder.time.text = data.selectedTransitTime.toString()
        }
    }

    override fun onUnbindViewHolder(holder: ItinTimeCellViewHolder) {
        super.onUnbindViewHolder(holder)
        // Stops updates once the view leaves the list.
        holder.disposable?.dispose()
    }

    override fun getLayoutRes(): Int = R.layout.itin_time_cell
}
