/*
 * Binds a PlanDayLocation into a card under the plan map: picture, category icon, 1-based number,
 * name and a selection marker. Selection state and clicks both go through InfoProvider, so the
 * card keeps no state of its own and shows a new selection only after it is bound again.
 */
package com.weltario.weltario.plan.cells

import android.content.Context
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView

import com.jaychang.srv.SimpleCell
import com.jaychang.srv.SimpleViewHolder
import com.weltario.weltario.R
import com.weltario.weltario.itin.viewModels.LocationCateIconProvider
import com.weltario.weltario.main.data.PlanDayLocation
import com.weltario.weltario.utility.loadWithGlideDrawable

/**
 * Card of one plan stop under the map. Whether it is highlighted comes from infoProvider; a tap is
 * handed to it with the cell's position.
 */
class PlanMapLocationCell(planDayLocation: PlanDayLocation, val infoProvider: InfoProvider) : SimpleCell<PlanDayLocation, PlanMapLocationCell.PlanMapLocationCellViewHolder>(planDayLocation) {

    /**
     * Implemented by the map screen, which owns which stop is selected and reacts to taps.
     */
    interface InfoProvider {
        fun onItemClick(position: Int, item: PlanDayLocation)
        fun isCurrenlySelected(item: PlanDayLocation): Boolean
    }

    override fun getLayoutRes(): Int = R.layout.plan_map_location_cell

    override fun onCreateViewHolder(parent: ViewGroup, cellView: View): PlanMapLocationCellViewHolder {
        return PlanMapLocationCellViewHolder(cellView)
    }

    override fun onBindViewHolder(holder: PlanMapLocationCellViewHolder, position: Int, context: Context, payload: Any?) {
        // Same image choice as the list cell: post image first, then the location image, with
        // location_no_image_bg as fallback.
        holder.image.loadWithGlideDrawable(item.post?.images?.firstOrNull()?.url ?: item.location.image?.url, R.drawable.location_no_image_bg)
        holder.icon.setImageResource(LocationCateIconProvider.getIconRes(item.location))
        holder.position.text = (position + 1).toString()
        holder.name.text = item.location.name.parse()
        // Read once per bind; the marker is visible only for the stop the provider reports as
        // selected.
        holder.selected.visibility = if (infoProvider.isCurrenlySelected(item)) View.VISIBLE else View.GONE
        // The position passed is the one captured at bind time.
        holder.itemView.setOnClickListener { infoProvider.onItemClick(position, item) }
    }

    class PlanMapLocationCellViewHolder(view: View) : SimpleViewHolder(view) {
        val image = view.findViewById<ImageView>(R.id.plan_map_location_cell_image)
        val icon = view.findViewById<ImageView>(R.id.plan_map_location_cell_cate_icon)
        val position = view.findViewById<TextView>(R.id.plan_map_location_cell_position)
        val name = view.findViewById<TextView>(R.id.plan_map_location_cell_name)
        val selected = view.findViewById<View>(R.id.plan_map_location_cell_selected)
    }
}
