/*
 * Shows one DataPost as a list cell with a rounded thumbnail and its pin count. The list library
 * calls getLayoutRes for the layout, onCreateViewHolder to wrap the inflated view, and
 * onBindViewHolder to fill that holder from the post.
 */
package com.weltario.weltario.itin.cells

import android.content.Context
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import com.jaychang.srv.SimpleCell
import com.jaychang.srv.SimpleViewHolder
import com.makeramen.roundedimageview.RoundedImageView
import com.weltario.weltario.R
import com.weltario.weltario.main.data.DataPost
import com.weltario.weltario.utility.loadWithGlideColor

class LocationVideoCell(post: DataPost): SimpleCell<DataPost, LocationVideoCell.LocationVideoCellViewHolder>(post) {

    override fun onCreateViewHolder(parent: ViewGroup, cellView: View): LocationVideoCellViewHolder {
        return LocationVideoCellViewHolder(cellView)
    }

    override fun onBindViewHolder(
        holder: LocationVideoCell.LocationVideoCellViewHolder,
        position: Int,
        context: Context,
        payload: Any?
    ) {
        // Prefer the first image, fall back to the video's URL
        val url = item.images?.firstOrNull()?.url ?: item.video?.url
        // The URL may be null when the post has neither images nor video, and the grey colour
        // resource is passed along with it.
        holder.image.loadWithGlideColor(url, R.color.color_grey)

        // A post with 12 pins shows "12".
        holder.pinCount.text = item.stats.pins.toString()

    }

    override fun getLayoutRes(): Int {
        return R.layout.itin_location_video_cell
    }

    /**
     * The views are looked up once per created view and reused on every later bind.
     */
    class LocationVideoCellViewHolder(view: View): SimpleViewHolder(view) {
        val image: RoundedImageView = view.findViewById(R.id.itin_location_video_cell_image)
        val pinCount: TextView = view.findViewById(R.id.itin_location_video_cell_pin_count)
    }
}
