/*
 * Base row for the itinerary editor's location lists; a subclass supplies only dragData. Binding
 * fills the image, the category icon, the name and the added marker, which is asked of
 * AddedLocationProvider by location_id each time the row is bound. A tap is passed to
 * EditItinActivity. A long press starts a system drag that carries dragData as its local state.
 */
package com.weltario.weltario.itin.cells

import android.content.ClipData
import android.content.Context
import android.os.Build
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView

import com.jaychang.srv.SimpleCell
import com.jaychang.srv.SimpleViewHolder
import com.weltario.weltario.R
import com.weltario.weltario.itin.activities.EditItinActivity
import com.weltario.weltario.itin.data.NewItinDragData
import com.weltario.weltario.itin.viewModels.AddedLocationProvider
import com.weltario.weltario.itin.viewModels.LocationCateIconProvider
import com.weltario.weltario.main.data.DataLocation
import com.weltario.weltario.utility.loadWithGlideDrawable

/**
 * A location of the editor's lists. A tap shows it on the map; a long press drags it, as its
 * [dragData], into the itinerary. A location that is already in the itinerary is marked as added.
 */
abstract class ItinDraggableLocationCell(location: DataLocation, val addedLocationProvider: AddedLocationProvider) : SimpleCell<DataLocation, ItinDraggableLocationCell.ItinDraggableLocationCellViewHolder>(location) {

    abstract fun dragData(): NewItinDragData

    override fun getLayoutRes(): Int = R.layout.itin_draggable_location_cell

    override fun onCreateViewHolder(parent: ViewGroup, cellView: View): ItinDraggableLocationCellViewHolder {
        return ItinDraggableLocationCellViewHolder(cellView)
    }

    override fun onBindViewHolder(holder: ItinDraggableLocationCellViewHolder, position: Int, context: Context, payload: Any?) {
        // The placeholder drawable is used when the location has no image URL.
        holder.image.loadWithGlideDrawable(item.image?.url, R.drawable.location_no_image_bg)
        holder.icon.setImageResource(LocationCateIconProvider.getIconRes(item))
        holder.name.text = item.name.parse()
        // The marker is checked at bind time, so adding or removing the location changes it only
        // after the row is bound again.
        holder.added.visibility = if (addedLocationProvider.isLocationInItin(item.location_id)) View.VISIBLE else View.GONE
        // With the safe cast, a tap in any host other than EditItinActivity does nothing.
        holder.itemView.setOnClickListener {
            (context as? EditItinActivity)?.clickSuggestionLocation(item)
        }
        // The lambda returns the result of the drag call, so the long press is consumed only when
        // the drag actually starts.
        holder.itemView.setOnLongClickListener { view ->
            // The payload travels as the drag's local state; the clip itself is empty.
            val data = ClipData.newPlainText("", "")
            val shadowBuilder = View.DragShadowBuilder(view)
            // startDragAndDrop exists from API 24; older devices use startDrag, which takes the
            // same arguments.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                // dragData is built again on each long press, so it reflects the cell's current
                // item.
                view.startDragAndDrop(data, shadowBuilder, dragData(), 0)
            } else {
                @Suppress("DEPRECATION")
                view.startDrag(data, shadowBuilder, dragData(), 0)
            }
        }
    }

    class ItinDraggableLocationCellViewHolder(view: View) : SimpleViewHolder(view) {
        val image = view.findViewById<ImageView>(R.id.itin_draggable_location_cell_image)
        val icon = view.findViewById<ImageView>(R.id.itin_draggable_location_cell_cate_icon)
        val name = view.findViewById<TextView>(R.id.itin_draggable_location_cell_name)
        val added = view.findViewById<View>(R.id.itin_draggable_location_cell_added)
    }
}
