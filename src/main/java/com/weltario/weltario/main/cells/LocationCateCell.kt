/*
 * Draws one location category row with an icon and a name, plus either a radio button or an up or
 * down arrow. The recommended category from LocationCateRepository gets the radio button, with its
 * state from locationCateInfoProvider.selected. Every other category gets one arrow, chosen by
 * isExpended. The provider is asked on every bind, so the cell holds no selection or expansion
 * state, and a change shows only after the row is bound again.
 */
package com.weltario.weltario.main.cells

import android.content.Context
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView

import com.jaychang.srv.SimpleCell
import com.jaychang.srv.SimpleViewHolder
import com.weltario.weltario.R
import com.weltario.weltario.main.data.DataLocationCategory
import com.weltario.weltario.repositories.LocationCateRepository
import com.weltario.weltario.views.RadioButton

class LocationCateCell(
    cate: DataLocationCategory,
    val locationCateInfoProvider: LocationCateInfoProvider
) :
    SimpleCell<DataLocationCategory, LocationCateCell.LocationCateCellViewHolder>(cate) {

    /**
     * Supplies state for each category from the cell's owner; the cell only reads it.
     */
    interface LocationCateInfoProvider {
        fun isExpended(cate: DataLocationCategory): Boolean
        fun selected(cate: DataLocationCategory): Boolean
    }

    override fun onCreateViewHolder(parent: ViewGroup, cellView: View): LocationCateCellViewHolder {
        return LocationCateCellViewHolder(cellView)
    }

    override fun onBindViewHolder(
        holder: LocationCateCellViewHolder,
        position: Int,
        context: Context,
        payload: Any?
    ) {
        // Compared with ==, meaning equals, against the repository's recommended category.
        if (item == LocationCateRepository.getRECOMMAND()) {
            holder.radioButton.visibility = View.VISIBLE
            holder.radioButton.isSelected = locationCateInfoProvider.selected(item)
            holder.expended.visibility = View.GONE
            holder.collapsed.visibility = View.GONE
        } else {
            holder.radioButton.visibility = View.GONE
            holder.expended.visibility = View.GONE
            holder.collapsed.visibility = View.GONE
            if (locationCateInfoProvider.isExpended(item)) {
                holder.expended.visibility = View.VISIBLE
                holder.collapsed.visibility = View.GONE
            } else {
                holder.expended.visibility = View.GONE
                holder.collapsed.visibility = View.VISIBLE
            }
        }
        holder.icon.setImageResource(item.getIconRes())
        holder.name.text = item.name.parse()
    }

    override fun getLayoutRes(): Int {
        return R.layout.location_category_cell
    }

    /**
     * expended maps to arrow_up and collapsed to arrow_down.
     */
    class LocationCateCellViewHolder(view: View) : SimpleViewHolder(view) {
        val icon: ImageView = view.findViewById(R.id.icon)
        val name: TextView = view.findViewById(R.id.name)
        val radioButton: RadioButton = view.findViewById(R.id.radio_button)
        val expended: ImageView = view.findViewById(R.id.arrow_up)
        val collapsed: ImageView = view.findViewById(R.id.arrow_down)
    }

}
