/*
 * Shows one zero-based itinerary day as a tab that can be tapped, selected and dragged. Each bind
 * reads the shared ItinDayInfoProvider to find the active day and the day being dragged. A tap
 * goes to EditItinActivity.setDay. A long click starts a drag that carries the day index and this
 * cell as local state. startCountDown switches to this day after half a second, and
 * cancelCountDown stops it; cancelCountDown also runs on unbind.
 */
package com.weltario.weltario.itin.cells

import android.content.ClipData
import android.content.Context
import android.os.Build
import android.util.Log
import android.view.View
import android.view.ViewGroup
import android.widget.TextView

import com.jaychang.srv.SimpleCell
import com.jaychang.srv.SimpleViewHolder
import com.weltario.weltario.R
import com.weltario.weltario.itin.activities.EditItinActivity
import com.weltario.weltario.itin.data.ItinDayDragData
import com.weltario.weltario.itin.viewModels.ItinDayInfoProvider
import com.weltario.weltario.utility.uiThread

import io.reactivex.Observable
import io.reactivex.disposables.Disposable

import java.util.concurrent.TimeUnit

class ItinDayCell(day: Int,val currentDayProvider: ItinDayInfoProvider)
    : SimpleCell<Int,ItinDayCell.ItinDayCellViewHolder>(day) {
    /**
     * Holds the pending delayed day switch so it can be disposed; it stays null until
     * startCountDown runs.
     */
    private var countDownDisposable : Disposable? = null

    override fun onCreateViewHolder(parent: ViewGroup, cellView: View): ItinDayCellViewHolder {
        return ItinDayCellViewHolder(cellView)
    }

    override fun onBindViewHolder(holder: ItinDayCellViewHolder, position: Int, context: Context, payload: Any?) {
        // item is zero-based, so day 0 is labelled with the number 1 through the itin_day_number
        // format.
        holder.day.text = context.getString(R.string.itin_day_number,item + 1 )

        // The day being dragged is hidden while its drag shadow is shown
        if(currentDayProvider.draggingDay == item)
            // Scaling instead of changing visibility keeps the slot's width in the row, and the
            // else branch resets recycled holders.
            holder.itemView.scaleX = 0.0f
        else
            holder.itemView.scaleX = 1.0f

        holder.itemView.setOnClickListener {
            // The cast throws if this list is shown by any activity other than EditItinActivity.
            val activity = it.context as EditItinActivity
            activity.setDay(item)
        }

        // Only the active day gets the underline and dark text; every other day is grey with no
        // underline.
        if(currentDayProvider.activeDay == item) {
            holder.underline.visibility = View.VISIBLE
            holder.day.setTextColor(context.resources.getColor(R.color.textBlack))
        }
        else if(currentDayProvider.activeDay == item + 1) {
            holder.underline.visibility = View.GONE
            holder.day.setTextColor(context.resources.getColor(R.color.color_text_grey))
        } else {
            holder.underline.visibility = View.GONE
            holder.day.setTextColor(context.resources.getColor(R.color.color_text_grey))}

        // The clip data is empty, so a drop handler has to read the day from the local state
        // passed to the drag call.
        val data = ClipData.newPlainText("","")

        val dragShadowBuilder = View.DragShadowBuilder(holder.itemView)

        // The lambda's value is the drag call's Boolean result, which tells Android whether the
        // long click was consumed.
        holder.itemView.setOnLongClickListener {
                // startDragAndDrop exists from API 24; older devices use the deprecated startDrag
                // with the same arguments.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {

                    holder.itemView.scaleX = 0.0f

                    Log.d("drag","start Drag "+ this)
                    it.startDragAndDrop(data, dragShadowBuilder, ItinDayDragData(item,
                            this),0)
                }
                else {
                    holder.itemView.scaleX = 0.0f
                    Log.d("drag","start Drag "+ this)
                    @Suppress("DEPRECATION")
                    it.startDrag(data, dragShadowBuilder, ItinDayDragData(item,
                            this),0)
                }
        }
    }

    override fun onUnbindViewHolder(holder: ItinDayCellViewHolder) {
        super.onUnbindViewHolder(holder)
        // Disposing here keeps a pending countdown from switching the day after this cell is
        // unbound.
        cancelCountDown()
    }

    fun startCountDown(context: Context){
        // Emits once after 500 ms, and the subscriber then makes this cell's day the active one.
        val observable = Observable.timer(500,TimeUnit.MILLISECONDS)
        countDownDisposable = observable.uiThread().subscribe {
            val activity = context as EditItinActivity
            activity.setDay(item)
        }
    }

    fun cancelCountDown(){
        // Does nothing if no countdown was ever started.
        countDownDisposable?.dispose()
    }

    override fun getLayoutRes(): Int {
        return R.layout.new_itin_day_cell
    }


    class ItinDayCellViewHolder(view: View) : SimpleViewHolder(view) {
        val day : TextView = view.findViewById(R.id.textView164)
        val underline : View = view.findViewById(R.id.new_itin_day_cell_underline)

    }

}
