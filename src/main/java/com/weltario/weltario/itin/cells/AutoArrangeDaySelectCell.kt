/*
 * Binds one row of a day picker used for auto-arranging an itinerary. The cell's Int item is
 * either -1 for the all-days option or a zero-based day index, and the label also depends on the
 * chosen arrange method. The cell keeps no selection state: each bind asks the provider whether
 * the day is selected and copies the answer onto the radio button.
 */
package com.weltario.weltario.itin.cells

import android.annotation.SuppressLint
import android.content.Context
import android.view.View
import android.view.ViewGroup
import android.widget.TextView

import com.jaychang.srv.SimpleCell
import com.jaychang.srv.SimpleViewHolder
import com.weltario.weltario.R
import com.weltario.weltario.itin.data.ItinMainData
import com.weltario.weltario.itin.fragment.AutoArrangeMethodFragment.AUTO_ARRANGE_METHOD
import com.weltario.weltario.views.RadioButton

/**
 * Show info about a day and a checkbox
 */
@SuppressLint("SetTextI18n")
class AutoArrangeDaySelectCell (
    day: Int,
    val provider: AutoArrangeDaySelectCellSelectedProvider,
    val dataItineraryList: List<List<ItinMainData>>,
    val arrangeMethod: AUTO_ARRANGE_METHOD) : SimpleCell<Int, AutoArrangeDaySelectCell.AutoArrangeDaySelectCellViewHolder>(day) {

    /**
     * Implemented by the list's owner so that selection lives outside the cells, and -1 is passed
     * for the all-days row.
     */
    interface AutoArrangeDaySelectCellSelectedProvider {
        fun isSelected(day: Int): Boolean
    }

    class AutoArrangeDaySelectCellViewHolder(view: View) : SimpleViewHolder(view) {
        val content: TextView = view.findViewById(R.id.cell_content)
        val radioButton: RadioButton = view.findViewById(R.id.cell_checkbox)
    }

    override fun getLayoutRes(): Int = R.layout.auto_arrange_day_select_cell

    override fun onCreateViewHolder(parent: ViewGroup, cellView: View): AutoArrangeDaySelectCellViewHolder {
        return AutoArrangeDaySelectCellViewHolder(cellView)
    }

    override fun onBindViewHolder(holder: AutoArrangeDaySelectCellViewHolder, position: Int, context: Context, payload: Any?) {

        // For the all-days row under shortest path, day lists of sizes 4 and 3 sum to 7, and
        // integer division by 2 days shows 3 as the per-day average; any other item, such as 0, is
        // shown one-based as day 1.
        holder.content.text =
            when (item) {
                -1 -> {
                    //Option of "All day", no need to show the date
                    if (arrangeMethod == AUTO_ARRANGE_METHOD.SHORTEST_PATH) {
                        //If Shortest Path is selected, show the average number of schedules per day
                        context.getString(R.string.itin_menu_all_day, dataItineraryList.sumBy {dayList -> dayList.size} / dataItineraryList.size)
                    } else {
                        context.getString(R.string.itin_menu_arrange_all)
                    }
                }
                else -> context.getString(R.string.itin_day_number, (item + 1))
            }
        // Read fresh on every bind so that a recycled holder does not keep the previous row's
        // selection.
        holder.radioButton.isSelected = provider.isSelected(item)
    }

}
