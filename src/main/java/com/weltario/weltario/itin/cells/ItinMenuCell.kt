/*
 * Shows a menu row whose item is a string resource id, drawn in a text colour that defaults to
 * black. Each bind sets both the text and the colour, so a recycled row never shows another row's
 * label or colour. It shares its layout and label id with ItinMainMenuCell.
 */
package com.weltario.weltario.itin.cells

import android.content.Context
import android.graphics.Color
import android.view.View
import android.view.ViewGroup
import android.widget.TextView

import com.jaychang.srv.SimpleCell
import com.jaychang.srv.SimpleViewHolder
import com.weltario.weltario.R

class ItinMenuCell(resId: Int, val textColor: Int = Color.BLACK) : SimpleCell<Int, ItinMenuCell.ItinMenuCellViewHolder?>(resId) {
    override fun onCreateViewHolder(parent: ViewGroup, cellView: View): ItinMenuCellViewHolder {
        return ItinMenuCellViewHolder(cellView)
    }

    override fun onBindViewHolder(
        holder: ItinMenuCellViewHolder,
        position: Int,
        context: Context,
        payload: Any?
    ) {
        // The item is a resource id, so this goes through the resource overload of setText rather
        // than showing the number.
        holder.name.setText(item)
        holder.name.setTextColor(textColor)
    }

    override fun getLayoutRes(): Int {
        return R.layout.itin_main_menu_cell
    }

    class ItinMenuCellViewHolder(view: View) : SimpleViewHolder(view) {
        val name: TextView = view.findViewById(R.id.itin_menu_cell_name)
    }
}
