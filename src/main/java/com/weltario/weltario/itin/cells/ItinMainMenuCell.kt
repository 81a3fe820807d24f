/*
 * Shows one row of the itinerary main menu for a single ITIN_MENU_ACTION value. When a row is
 * bound, the cell picks that action's string resource. EXIT and DELETE rows are drawn in red, and
 * every other action uses the label's normal colours. Those normal colours are captured from the
 * layout when the view holder is created, so that a recycled row can be put back to its original
 * colour.
 */
package com.weltario.weltario.itin.cells

import android.content.Context
import android.view.View
import android.view.ViewGroup
import android.widget.TextView

import com.jaychang.srv.SimpleCell
import com.jaychang.srv.SimpleViewHolder
import com.weltario.weltario.R

/**
 * Cell for the menu - save, exit etc.
 */
class ItinMainMenuCell(item: ITIN_MENU_ACTION) : SimpleCell<ITIN_MENU_ACTION, ItinMainMenuCell.ItinMenuCellViewHolder?>(item) {
    override fun onCreateViewHolder(parent: ViewGroup, cellView: View): ItinMenuCellViewHolder {
        return ItinMenuCellViewHolder(cellView)
    }

    override fun onBindViewHolder(
            holder: ItinMenuCellViewHolder,
            position: Int,
            context: Context,
            payload: Any?
    ) {
        // Restore the original colour before choosing a label, because view holders are reused: a
        // holder last bound as EXIT or DELETE would otherwise keep its red text when rebound as,
        // say, SAVE.
        holder.name.setTextColor(holder.defaultColors)
        when (item) {
            ITIN_MENU_ACTION.SAVE -> holder.name.setText(R.string.save_itinerary)
            ITIN_MENU_ACTION.GENERAL_SETTING -> holder.name.setText(R.string.itin_menu_general_setting)
            ITIN_MENU_ACTION.ARRANGE -> holder.name.setText(R.string.itin_auto_arrange_title)
            ITIN_MENU_ACTION.TRANSIT -> holder.name.setText(R.string.itin_set_transit)
            ITIN_MENU_ACTION.REAL_TIME_TRANSIT -> holder.name.setText(R.string.itin_real_time_transit_time)
            ITIN_MENU_ACTION.SHARE -> holder.name.setText(R.string.itin_menu_share)
            ITIN_MENU_ACTION.EXIT -> {
                holder.name.setText(R.string.itin_menu_exit)
                holder.name.setTextColor(context.resources.getColor(R.color.color_red_exit))
            }
            ITIN_MENU_ACTION.DELETE -> {
                holder.name.setText(R.string.itin_delete)
                holder.name.setTextColor(context.resources.getColor(R.color.color_red_exit))
            }
        }
    }

    override fun getLayoutRes(): Int {
        return R.layout.itin_main_menu_cell
    }

    /**
     * The label colour is read once at construction, before any bind has changed it, so
     * defaultColors keeps the layout's own colour list.
     */
    class ItinMenuCellViewHolder(view: View) : SimpleViewHolder(view) {
        val name: TextView = view.findViewById(R.id.itin_menu_cell_name)
        val defaultColors = name.textColors
    }
}
