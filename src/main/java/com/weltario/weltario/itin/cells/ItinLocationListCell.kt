/*
 * Binds one itinerary stop (ItinMainData) into a list row. Name, category icon, navigation and the
 * edit click are set directly on bind. Media, description, times and transit info come from a
 * subscription to item.observable, delivered on the UI thread. That subscription is disposed
 * before each rebind and on unbind, and AutoDispose also ends it with the scope provider's
 * lifecycle. All clicks are forwarded to the owner's ItinLocationListCellActionInterface, while
 * ItinLocationListCellViewHolder caches the row's views.
 */
package com.weltario.weltario.itin.cells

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
import com.weltario.weltario.itin.data.ItinMainData
import com.weltario.weltario.itin.viewModels.LocationCateIconProvider
import com.weltario.weltario.main.activities.LanguageSupportActivity
import com.weltario.weltario.main.data.DataFile
import com.weltario.weltario.main.data.DataVideo
import com.weltario.weltario.main.fragments.ContentFragment
import com.weltario.weltario.utility.loadWithGlideDrawable
import com.weltario.weltario.utility.startNav
import com.weltario.weltario.utility.uiThread
import com.uber.autodispose.AutoDispose
import com.uber.autodispose.android.lifecycle.AndroidLifecycleScopeProvider

import io.reactivex.disposables.Disposable

import java.text.SimpleDateFormat
import java.util.Calendar

class ItinLocationListCell(data: ItinMainData, val scopeProvider: AndroidLifecycleScopeProvider, val actionInterface: ItinLocationListCellActionInterface) : SimpleCell<ItinMainData, ItinLocationListCell.ItinLocationListCellViewHolder>(data) {

    /**
     * The cell's only live subscription. It is stored on the cell rather than the holder, so
     * binding this cell again cancels the earlier one.
     */
    var disposable: Disposable? = null

    override fun onCreateViewHolder(parent: ViewGroup, cellView: View): ItinLocationListCellViewHolder {
        return ItinLocationListCellViewHolder(cellView)
    }

    override fun onBindViewHolder(holder: ItinLocationListCellViewHolder, position: Int, context: Context, payload: Any?) {
        // Only the row at position 0 hides the to-here block. INVISIBLE rather than GONE keeps its
        // space, so this row's layout matches the others.
        if (position == 0){
            holder.toHereLayout.visibility = View.INVISIBLE

        }else{
            holder.toHereLayout.visibility = View.VISIBLE
        }
        // Set before the subscription so editing works before the first emission; whether the edit
        // view is visible is decided later, per emission.
        holder.edit.setOnClickListener {
            actionInterface.onItineraryLocationEditClick(item, true)
        }

        holder.navigate.setOnClickListener {
            // With a null location the click does nothing.
            item.location?.let { loc -> it.context.startNav(loc) }
        }

        holder.name.text = item.location?.name?.parse()

        item.location?.let {
            holder.cateIcon.setImageResource(LocationCateIconProvider.getIconRes(it))
        }

        // Without this, a recycled holder could be written to by a subscription from an earlier
        // bind.
        disposable?.dispose()
        disposable = item.observable
                .uiThread()
                .`as`(AutoDispose.autoDisposable(scopeProvider))
                .subscribe {
                    // Media is chosen in priority order: the post, then the item's own video, then
                    // its first image, else the location image with an add action. For example, no
                    // post, null video and an empty image list all fall through to the last
                    // branch.
                    if (it.post != null) {
                        // The post's video URL wins, then its first image URL; if both are null,
                        // the empty_item placeholder is used.
                        holder.image.loadWithGlideDrawable(it.post?.video?.url
                                ?: it.post?.images?.firstOrNull()?.url, R.drawable.empty_item)
                        // The post video was already checked for non-null above, so the !! here
                        // only restates that; a post without video opens its images full screen.
                        if (it.post!!.video != null) {
                            holder.action.setImageResource(R.drawable.itin_list_icon_play)
                            holder.action.setOnClickListener { _ ->
                                actionInterface.onItineraryLocationClick(null, it.post!!.video)
                            }
                        } else {
                            holder.action.setImageResource(R.drawable.itin_list_icon_full_screen)
                            holder.action.setOnClickListener { _ ->
                                actionInterface.onItineraryLocationClick(it.post!!.images, null)
                            }
                        }

                        // When media exists, edit is shown, and tapping the description opens the
                        // editor with editMode and description focus both true.
                        holder.edit.visibility = View.VISIBLE
                        holder.discription.setOnClickListener {
                            actionInterface.onItineraryLocationEditClick(item, true, true)
                        }
                    } else if (it.video != null) {
                        holder.image.loadWithGlideDrawable(it.video?.url, R.drawable.empty_item)

                        holder.action.setImageResource(R.drawable.itin_list_icon_play)
                        holder.edit.visibility = View.VISIBLE
                        holder.action.setOnClickListener { _ ->
                            actionInterface.onItineraryLocationClick(null, it.video)
                        }
                        holder.discription.setOnClickListener {
                            actionInterface.onItineraryLocationEditClick(item, true, true)
                        }
                    } else if (it.images != null && it.images!!.isNotEmpty()) {
                        holder.image.loadWithGlideDrawable(it.images!!.get(0).url, R.drawable.empty_item)
                        holder.action.setImageResource(R.drawable.itin_list_icon_full_screen)
                        holder.edit.visibility = View.VISIBLE
                        holder.action.setOnClickListener { _ ->
                            actionInterface.onItineraryLocationClick(it.images, it.video)
                        }
                        holder.discription.setOnClickListener {
                            actionInterface.onItineraryLocationEditClick(item, true, true)
                        }
                    } else {
                        // With no media there is nothing to edit, so edit is hidden and the action
                        // becomes "add". The description click opens the editor with editMode
                        // false but still focuses the description.
                        holder.image.loadWithGlideDrawable(item.location?.image?.url, R.drawable.empty_item)
                        holder.action.setImageResource(R.drawable.itin_list_icon_add)
                        holder.edit.visibility = View.GONE
                        holder.action.setOnClickListener {
                            actionInterface.onItineraryLocationEditClick(item)
                        }
                        holder.discription.setOnClickListener {
                            actionInterface.onItineraryLocationEditClick(item, false, true)
                        }
                    }


                    // The item's own description wins and is labelled with the journey header.
                    // Otherwise the location's parsed description is used with the review header,
                    // or else the no-description text. Every variant ends with the click-to-edit
                    // hint; for example, an empty item description plus a location description
                    // "Old town" gives "[review header] Old town... hint".
                    if (it.description != null && it.description!!.isNotEmpty()) {
                        holder.discription.text = "[${context.getString(R.string.journey)}] ${it.description}... ${context.getString(R.string.itin_click_to_edit)}"
                    } else {
                        val description = item.location?.description?.parse()

                        if (description == null || description.isEmpty()) {
                            holder.discription.text = "${context.getString(R.string.itin_no_description)} ${context.getString(R.string.itin_click_to_edit)}"
                        } else {
                            holder.discription.text = "[${context.getString(R.string.location_review_description_header)}] ${description}... ${context.getString(R.string.itin_click_to_edit)}"
                        }
                    }


                    // Uses the same priority as the row text, but without the "..." and the edit
                    // hint, so the full text appears in the dialog.
                    holder.detail.setOnClickListener { view ->
                        val description = if (it.description == null || it.description!!.isEmpty()) {
                            val locationDescription = item.location?.description?.parse()
                            if (locationDescription == null || locationDescription.isEmpty()) {
                                view.context.getString(R.string.itin_no_description)
                            } else {
                                "[${context.getString(R.string.location_review_description_header)}] $locationDescription"
                            }
                        } else {
                            "[${context.getString(R.string.journey)}] ${it.description}"
                        }

                        // The cast requires the cell's context to be a LanguageSupportActivity;
                        // any other context throws on click.
                        ContentFragment.newInstance(context.getString(R.string.location_more_info), description).show((context as LanguageSupportActivity).supportFragmentManager)
                    }

                    // This when has no else branch, so it must cover every TRANSIT_METHOD value
                    // for this to compile.
                    holder.transitIcon.setImageResource(when (it.selectedMethod) {
                        ItinMainChaingData.TRANSIT_METHOD.DRIVE -> R.drawable.car_icon_blue
                        ItinMainChaingData.TRANSIT_METHOD.PUBLIC_TRANSIT -> R.drawable.train_icon_blue
                        ItinMainChaingData.TRANSIT_METHOD.WALK -> R.drawable.walk_icon_blue
                    })
                    // The start and end times are formatted as hours and minutes only. A stop at
                    // 23:40 lasting 30 minutes shows "23:40 - 00:10", with no day change visible.
                    val sdf = SimpleDateFormat("HH:mm")
                    val startTime = sdf.format((it.startTime.clone() as Calendar).time)
                    // This is a clone, so adding the duration does not move the item's own
                    // startTime. Example: 09:30 plus a duration of 45 gives an end time of 10:15.
                    val cal = it.startTime.clone() as Calendar
                    cal.add(Calendar.MINUTE, it.duration)
                    val endTime = SimpleDateFormat("HH:mm").format(cal.time)

                    holder.time.text = "$startTime - $endTime (${context.getString(R.string.minute_format, it.duration)})"
                    // Shows the selected transit time in minutes, in the same minute_format as the
                    // stay duration.
                    holder.transitTime.text = context.getString(R.string.minute_format, it.selectedTransitTime)
                }

    }

    /**
     * Stops updates into a holder that is about to be reused. The reference stays set, and the
     * next bind disposes it again, which is harmless.
     */
    override fun onUnbindViewHolder(holder: ItinLocationListCellViewHolder) {
        super.onUnbindViewHolder(holder)
        disposable?.dispose()
    }

    override fun getLayoutRes(): Int {
        return R.layout.itin_location_list_cell
    }

    /**
     * Looks up every child view once, when the holder is created, so binds do not repeat
     * findViewById.
     */
    class ItinLocationListCellViewHolder(view: View) : SimpleViewHolder(view) {

        val name = view.findViewById<TextView>(R.id.itin_location_list_cell_name)
        val image = view.findViewById<RoundedImageView>(R.id.itin_location_list_cell_image)
        val discription = view.findViewById<TextView>(R.id.itin_location_list_cell_description)
        val time = view.findViewById<TextView>(R.id.itin_location_list_cell_time)
        val transitIcon = view.findViewById<ImageView>(R.id.itin_location_list_cell_transit_icon)
        val transitTime = view.findViewById<TextView>(R.id.itin_location_list_cell_transit_time)
        val cateIcon = view.findViewById<ImageView>(R.id.cate_icon)
        val detail = view.findViewById<TextView>(R.id.itin_location_list_cell_detail)
        val navigate = view.findViewById<TextView>(R.id.itin_location_list_cell_navigate)
        val toHereLayout = view.findViewById<LinearLayout>(R.id.itin_list_cell_to_here_bg)

        val action = view.findViewById<ImageView>(R.id.itin_location_list_cell_action)
        val edit = view.findViewById<TextView>(R.id.itin_location_list_cell_edit)


    }

    interface ItinLocationListCellActionInterface {
        /**
         * Both flags default to false. This cell calls it with no flags for "add", with editMode
         * true from the edit button, with both true from a description that has media, and with
         * only focusDescription true when there is no media.
         */
        fun onItineraryLocationEditClick(data: ItinMainData, editMode: Boolean = false, focusDescription: Boolean = false)
        fun onItineraryLocationClick(images: List<DataFile>?, video: DataVideo?)
        fun onDescriptionClick(data: ItinMainData)
    }
}
