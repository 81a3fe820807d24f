/*
 * Binds a PlanDayLocation into a list row: picture, category icon, 1-based order number, name and
 * description, plus a pin button only when the stop has a post. Pin taps go to the CellCallback
 * with the stop and its position, and the caller handles the pin request and any redraw.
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
 * One stop of a plan in the list view. A stop that carries a post can be pinned to the user's
 * itinerary; the pin shows the post's current pin flag.
 */
class PlanListLocationCell(planDayLocation: PlanDayLocation, val cellCallback: CellCallback) : SimpleCell<PlanDayLocation, PlanListLocationCell.PlanListLocationCellViewHolder>(planDayLocation) {

    /**
     * Implemented by the host list; receives the stop whose pin was tapped and the position it had
     * at bind time.
     */
    interface CellCallback {
        fun onPinClick(planDayLocation: PlanDayLocation, position: Int)
    }

    override fun getLayoutRes(): Int = R.layout.plan_list_location_cell

    override fun onCreateViewHolder(parent: ViewGroup, cellView: View): PlanListLocationCellViewHolder {
        return PlanListLocationCellViewHolder(cellView)
    }

    override fun onBindViewHolder(holder: PlanListLocationCellViewHolder, position: Int, context: Context, payload: Any?) {
        // The post's first image wins over the location's image; with neither, the url is null and
        // location_no_image_bg is passed as the fallback.
        holder.image.loadWithGlideDrawable(item.post?.images?.firstOrNull()?.url ?: item.location.image?.url, R.drawable.location_no_image_bg)
        holder.icon.setImageResource(LocationCateIconProvider.getIconRes(item.location))
        // Positions start at 0, so the first stop reads "1".
        holder.position.text = (position + 1).toString()
        holder.name.text = item.location.name.parse()
        holder.description.text = item.custom_description.parse()
        val post = item.post
        if (post == null) {
            // A recycled holder keeps its old click listener, but a gone view takes no taps.
            holder.pin.visibility = View.GONE
        } else {
            holder.pin.visibility = View.VISIBLE
            // Tick icon once the post is pinned, otherwise the pin-to-itinerary icon; the icon
            // only changes on the next bind.
            holder.pin.setImageResource(if (post.stats.has_pinned) R.drawable.main_pin_coin_tick else R.drawable.pin_to_itinerary)
            holder.pin.setOnClickListener { cellCallback.onPinClick(item, position) }
        }
    }

    class PlanListLocationCellViewHolder(view: View) : SimpleViewHolder(view) {
        val image = view.findViewById<ImageView>(R.id.plan_list_location_cell_image)
        val icon = view.findViewById<ImageView>(R.id.plan_list_location_cell_cate_icon)
        val position = view.findViewById<TextView>(R.id.plan_list_location_cell_position)
        val name = view.findViewById<TextView>(R.id.plan_list_location_cell_name)
        val description = view.findViewById<TextView>(R.id.plan_list_location_cell_description)
        val pin = view.findViewById<ImageView>(R.id.plan_list_location_cell_pin)
    }
}
