/*
 * Renders one stop of an itinerary as a list row: the cell keeps the item data, the holder caches
 * the row's views, and each bind fills them from that item. The bind picks a preview image and an
 * action button from the post, video, images or location, builds a description, and formats the
 * stop's time range and travel time. Media taps go out through the nested callback interface,
 * while description taps open a content dialog on the hosting activity. Every bind sets all
 * visibility and click listeners again, so a recycled row carries nothing over from a previous
 * item.
 */
package com.weltario.weltario.itin.cells

import android.annotation.SuppressLint
import android.content.Context
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import com.jaychang.srv.SimpleCell
import com.jaychang.srv.SimpleViewHolder
import com.makeramen.roundedimageview.RoundedImageView
import com.weltario.weltario.R
import com.weltario.weltario.itin.data.ItinMainChaingData
import com.weltario.weltario.itin.viewModels.LocationCateIconProvider
import com.weltario.weltario.itin.viewModels.ViewItinViewModel
import com.weltario.weltario.main.activities.LanguageSupportActivity
import com.weltario.weltario.main.data.DataFile
import com.weltario.weltario.main.data.DataVideo
import com.weltario.weltario.main.fragments.ContentFragment
import com.weltario.weltario.utility.loadWithGlideDrawable
import com.weltario.weltario.utility.startNav
import java.text.SimpleDateFormat
import java.util.Calendar

/**
 * List cell tying a ViewItinData item to the itin_location_list_cell layout, with media clicks
 * sent to the supplied actionInterface.
 */
@SuppressLint("CheckResult")
class ViewItinListCell(
    data: ViewItinViewModel.ItinViewData,
    val actionInterface: ViewItinLocationCellActionInterface
) : SimpleCell<ViewItinViewModel.ItinViewData, ViewItinListCell.ViewItinListCellViewHolder>(data) {
    override fun getLayoutRes(): Int {
        return R.layout.itin_location_list_cell
    }

    @SuppressLint("CheckResult")
    override fun onBindViewHolder(
        holder: ViewItinListCellViewHolder,
        position: Int,
        context: Context,
        payload: Any?
    ) {
        // The first row has no leg leading to it, so the travel block is hidden; INVISIBLE rather
        // than GONE keeps its space, so the first row lines up with the others.
        if (position == 0) {
            holder.toHereLayout.visibility = View.INVISIBLE
        } else {
            holder.toHereLayout.visibility = View.VISIBLE
        }

        holder.navigate.setOnClickListener {
            item.location?.let { loc -> it.context.startNav(loc) }
        }

        holder.name.text = item.location?.name?.parse()

        if (item.location != null) {
            holder.cateIcon.setImageResource(
                LocationCateIconProvider.getIconRes(
                    item.location!!
                )
            )
        }

        // Image && Action
        holder.action.visibility = View.VISIBLE
        // The action button was made visible just above because the last branch may have set it
        // GONE on this recycled holder. The media source goes by priority: post, then the item's
        // own video, then its images, then the location image. Inside a post, the video URL beats
        // the first image.
        if (item.post != null) {
            holder.image.loadWithGlideDrawable(
                item.post?.video?.url
                    ?: item.post?.images?.firstOrNull()?.url,
                R.drawable.empty_item
            )

            // The icon and the click payload follow the same test, so a play icon always sends the
            // post's video and a full-screen icon always sends the post's images, with the other
            // argument null.
            if (item.post!!.video != null) {
                holder.action.setImageResource(R.drawable.itin_list_icon_play)
                holder.action.setOnClickListener {
                    actionInterface.onItineraryLocationClick(
                        null,
                        item.post!!.video
                    )
                }
            } else {
                holder.action.setImageResource(R.drawable.itin_list_icon_full_screen)
                holder.action.setOnClickListener {
                    actionInterface.onItineraryLocationClick(
                        item.post!!.images,
                        null
                    )
                }
            }
        } else if (item.video != null) {
            holder.image.loadWithGlideDrawable(item.video?.url, R.drawable.empty_item)
            holder.action.setImageResource(R.drawable.itin_list_icon_play)
            holder.action.setOnClickListener {

            }
        } else if (!item.images.isNullOrEmpty()) {
            holder.image.loadWithGlideDrawable(item.images!![0].url, R.drawable.empty_item)
            holder.action.setImageResource(R.drawable.itin_list_icon_full_screen)
            holder.action.setOnClickListener {
                actionInterface.onItineraryLocationClick(
                    item.images,
                    item.video
                )
            }
        } else {
            holder.image.loadWithGlideDrawable(item.location?.image?.url, R.drawable.empty_item)
            holder.action.visibility = View.GONE
            holder.action.setOnClickListener {

            }
        }

        // Description
        var description = ""
        // A custom description wins over the location's. For example, custom_description "Sunset"
        // shows as "[<journey>]Sunset". With neither text present, the no_info string is shown.
        if (item.custom_description.isNullOrEmpty()) {
            if (item.location?.description?.parse().isNullOrEmpty()) {
                description = context.getString(R.string.no_info)
            } else {
                description =
                    "[${context.getString(R.string.location_review_description_header)}]${item.location?.description?.parse()}"
            }
        } else {
            description = "[${context.getString(R.string.journey)}]" + item.custom_description
        }
        holder.description.text = description
        // The lambda captures the description string built on this bind, so the dialog shows the
        // same text as the row. The context must be a LanguageSupportActivity for the cast.
        holder.description.setOnClickListener {
            ContentFragment.newInstance(
                context.getString(R.string.location_more_info),
                description
            ).show((context as LanguageSupportActivity).supportFragmentManager)
        }

        // The detail button opens the same dialog as tapping the description.
        holder.detail.setOnClickListener {
            ContentFragment.newInstance(
                context.getString(R.string.location_more_info),
                description
            ).show((context as LanguageSupportActivity).supportFragmentManager)
        }

        // This when is used as an expression over the enum, so it must cover every constant; a new
        // transit method needs a branch here.
        val icon = when (item.transitMethod) {
            ItinMainChaingData.TRANSIT_METHOD.DRIVE -> R.drawable.car_icon_blue
            ItinMainChaingData.TRANSIT_METHOD.WALK -> R.drawable.walk_icon_blue
            ItinMainChaingData.TRANSIT_METHOD.PUBLIC_TRANSIT -> R.drawable.train_icon_blue
        }
        holder.transitIcon.setImageResource(icon)

        val dateFormat = SimpleDateFormat("HH:mm")
        val startTime = dateFormat.format(item.startTime.time)
        // Work on a copy so the item's start time is not shifted on every bind
        val cal = item.startTime.clone() as Calendar
        // The end time is the start plus the stay length. For example, 09:30 plus 45 gives "09:30
        // - 10:15", and 23:50 plus 20 wraps to "23:50 - 00:10".
        cal.add(Calendar.MINUTE, item.durationData.timeInMinute)
        val endTime = dateFormat.format(cal.time)
        holder.time.text =
            "$startTime - $endTime (${context.getString(R.string.minute_format, item.durationData.timeInMinute)})"
        // This is the travel time of the leg leading to this stop, separate from the time spent at
        // the stop.
        holder.transitTime.text =
            context.getString(R.string.minute_format, item.transportDuration.timeInMinute)
    }

    override fun onCreateViewHolder(parent: ViewGroup, cellView: View): ViewItinListCellViewHolder {
        return ViewItinListCellViewHolder(cellView)
    }

    /**
     * Looks up each view once when the holder is created, so binds reuse the references. Every ID
     * must exist in the cell layout.
     */
    class ViewItinListCellViewHolder(view: View) : SimpleViewHolder(view) {
        val name = view.findViewById<TextView>(R.id.itin_location_list_cell_name)
        val image = view.findViewById<RoundedImageView>(R.id.itin_location_list_cell_image)
        val description = view.findViewById<TextView>(R.id.itin_location_list_cell_description)
        val time = view.findViewById<TextView>(R.id.itin_location_list_cell_time)
        val transitIcon = view.findViewById<ImageView>(R.id.itin_location_list_cell_transit_icon)
        val transitTime = view.findViewById<TextView>(R.id.itin_location_list_cell_transit_time)
        val cateIcon = view.findViewById<ImageView>(R.id.cate_icon)
        val detail = view.findViewById<TextView>(R.id.itin_location_list_cell_detail)
        val navigate = view.findViewById<TextView>(R.id.itin_location_list_cell_navigate)
        val toHereLayout = view.findViewById<LinearLayout>(R.id.itin_list_cell_to_here_bg)
        val action = view.findViewById<ImageView>(R.id.itin_location_list_cell_action)
    }

    /**
     * Implemented by the screen that shows the list, which gets either the images or the video to
     * display.
     */
    interface ViewItinLocationCellActionInterface {
        fun onItineraryLocationClick(images: List<DataFile>?, video: DataVideo?)
    }
}
