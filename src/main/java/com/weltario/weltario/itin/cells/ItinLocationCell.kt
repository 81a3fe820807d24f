/*
 * Renders one itinerary stop as a card in a SimpleRecyclerView list. Binding has two stages.
 * First, it reads the item's current value synchronously with blockingFirst to fill in the icon,
 * photo, name, pinned marker, clash warning and selection highlight. Then it subscribes to the
 * item's observable on the UI thread, so later emissions update the position, start time, click
 * target and drag state. A long press starts a platform drag that carries a NewItinDragData, and
 * the dragged card hides itself by scaling its width to zero. The isDraging flag is shared by the
 * long-press handler, the subscription and unbind, and the holder's subscription is disposed on
 * every rebind and unbind.
 */
package com.weltario.weltario.itin.cells

import android.content.ClipData
import android.content.Context
import android.os.Build
import android.util.Log
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import androidx.constraintlayout.widget.ConstraintLayout
import com.jaychang.srv.SimpleCell
import com.jaychang.srv.SimpleViewHolder
import com.makeramen.roundedimageview.RoundedImageView
import com.weltario.weltario.R
import com.weltario.weltario.itin.activities.EditItinActivity
import com.weltario.weltario.itin.data.ItinMainData
import com.weltario.weltario.itin.data.NewItinDragData
import com.weltario.weltario.itin.viewModels.LocationCateIconProvider
import com.weltario.weltario.utility.loadWithGlideDrawable
import com.weltario.weltario.utility.uiThread
import io.reactivex.disposables.Disposable
import java.text.SimpleDateFormat
import java.util.Calendar
import java.util.Locale

/**
 * The infoProvider is consulted once per bind to decide whether this item gets the selected
 * highlight.
 */
class ItinLocationCell(data: ItinMainData,
                       val infoProvider: InfoProvider) : SimpleCell<ItinMainData, ItinLocationCell.ItinLocationCellViewHolder>(data) {

    /**
     * Set true when a drag starts, overwritten by every observable emission, and cleared on
     * unbind; bind reads it to decide whether the card starts hidden.
     */
    internal var isDraging = false

    override fun onCreateViewHolder(parent: ViewGroup, cellView: View): ItinLocationCellViewHolder {
        return ItinLocationCellViewHolder(cellView)
    }

    override fun onBindViewHolder(holder: ItinLocationCellViewHolder, position: Int, context: Context, payload: Any?) {
        // Holders are recycled, so the previous item's subscription must stop first, or its
        // emissions would keep writing into this holder.
        holder.disposable?.dispose()
        if(item.location != null) {
            holder.icon.setImageResource(LocationCateIconProvider.getIconResNoRound(item.location!!))
        }
        if(item.location != null) {
            // Photo precedence is: the post's video, then the post's first image, then the item's
            // video, then its first image, then the location image. R.drawable.empty_item is the
            // fallback each time.
            if(item.observable.blockingFirst().post != null) {
                holder.photo.loadWithGlideDrawable(item.observable.blockingFirst().post?.video?.url
                        ?: item.observable.blockingFirst().post?.images?.firstOrNull()?.url, R.drawable.empty_item)
            } else if(item.observable.blockingFirst().video != null) {
                holder.photo.loadWithGlideDrawable(item.observable.blockingFirst().video?.url, R.drawable.empty_item)
            } else {
                val image = item.observable.blockingFirst().images
                if(image != null && image.isNotEmpty()) {
                    holder.photo.loadWithGlideDrawable(image.firstOrNull()?.url, R.drawable.empty_item)
                } else {
                    holder.photo.loadWithGlideDrawable(item.location!!.image?.url, R.drawable.empty_item)
                }
            }
            holder.name.text = item.location!!.name.parse()
            // A scaleX of 0 collapses the card visually while keeping its slot in the list.
            if(isDraging) {
                holder.itemView.scaleX = 0f
            } else {
                holder.itemView.scaleX = 1f
            }
            holder.itemView.setOnLongClickListener(object : View.OnLongClickListener {
                override fun onLongClick(view: View): Boolean {
                    // These checks run at press time rather than bind time, so a later change to
                    // the item is respected.
                    if(item.location == null) {
                        return false
                    }

                    if(!item.isDragable()) {
                        return false
                    }

                    // The clip is empty; the useful payload is the local-state object passed to
                    // the drag call, which only in-process drop targets receive.
                    val data = ClipData.newPlainText("", "")

                    val shadowBuilder = View.DragShadowBuilder(view)

                    val dragShadow = shadowBuilder.view
                    dragShadow.scaleX = 1f

                    // API 24 and above use startDragAndDrop; older versions use the deprecated
                    // startDrag with the same arguments.
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                        isDraging = true
                        holder.itemView.scaleX = 0f

                        Log.d("drag", "start Drag "+this@ItinLocationCell)
                        // The local state holds the location, the position read from the
                        // observable's current value, and this cell itself.
                        return view.startDragAndDrop(data, shadowBuilder, NewItinDragData.createMainData(item.location!!, this@ItinLocationCell.getCurrentPosition(), this@ItinLocationCell), 0)
                    } else {
                        @Suppress("DEPRECATION")

                        isDraging = true
                        holder.itemView.scaleX = 0f
                        Log.d("drag", "start Drag "+this@ItinLocationCell)
                        return view.startDrag(data, shadowBuilder, NewItinDragData.createMainData(item.location!!, this@ItinLocationCell.getCurrentPosition(), this@ItinLocationCell), 0)
                    }
                }
            })

            // False whenever location stats are absent.
            val hasPinned = (item.location?.stats?.has_post_pinned != null) && item.location!!.stats!!.has_post_pinned
            holder.pinnedText.visibility = if(hasPinned) View.VISIBLE else View.GONE
            holder.pinnedImage.visibility = if(hasPinned) View.VISIBLE else View.GONE

            // Shows the warning when this stop's start time clashes.
            holder.exclamation.visibility = if(item.observable.blockingFirst().isStartTimeClash) View.VISIBLE else View.GONE
        } else {
            // Clears every bound field so a recycled holder shows nothing from its previous item.
            holder.icon.setImageDrawable(null)
            holder.photo.loadWithGlideDrawable(null, R.drawable.empty_item)
            holder.name.text = ""
            holder.itemView.setOnLongClickListener(null)
            holder.pinnedText.visibility = View.GONE
            holder.pinnedImage.visibility = View.GONE
        }

        holder.selectedLayout.visibility = if(infoProvider.isCurrentlyActive(item)) View.VISIBLE else View.GONE

        // Each emission refreshes the fields that change while the card stays bound, using the
        // latest data.
        holder.disposable = item.observable.uiThread().subscribe { data ->
            isDraging = data.isDraging
            // The click always reports the latest position; the context is expected to be an
            // EditItinActivity.
            holder.itemView.setOnClickListener {
                (context as EditItinActivity).clickOnItinLocation(data.position)
            }
            // The raw position is written first; when displayPosition is present it replaces that
            // text, otherwise the view is hidden.
            holder.position.text = data.position.toString()

            if(data.isDraging) {
                holder.itemView.scaleX = 0f
            } else {
                holder.itemView.scaleX = 1f
            }

            // Uses the default locale. For example, a start of 14:05 shows as "2:05 PM", or "2:05
            // PM (+1)" on day 2.
            val dateFormat = SimpleDateFormat("h:mm a")
            Log.i("DateDebug", SimpleDateFormat("yyyyMMdd_hh:mm a", Locale.US).format(data.startTime.time))
            // a start time past the first day is marked as falling on the next day
            if(data.startTime.get(Calendar.DAY_OF_MONTH) > 1) {
                holder.time.text = dateFormat.format(data.startTime.time)+" (+1)"
            } else {
                holder.time.text = dateFormat.format(data.startTime.time)
            }

            if(data.displayPosition != null) {
                holder.position.visibility = View.VISIBLE
                holder.position.text = data.displayPosition.toString()
            } else {
                holder.position.visibility = View.GONE
            }
        }
    }

    /**
     * Reads the current value synchronously; used only to build the drag payload.
     */
    private fun getCurrentPosition(): Int {
        return item.observable.blockingFirst().position
    }

    /**
     * Stops updates and clears the drag flag, so the next bind shows the card at full width.
     */
    override fun onUnbindViewHolder(holder: ItinLocationCellViewHolder) {
        super.onUnbindViewHolder(holder)
        isDraging = false
        holder.disposable?.dispose()
    }

    override fun getLayoutRes() = R.layout.itin_location_card_cell

    /**
     * Caches view lookups once per inflated view; the disposable belongs to the holder and is
     * replaced on each bind.
     */
    class ItinLocationCellViewHolder(view: View) : SimpleViewHolder(view) {
        var disposable: Disposable? = null
        val photo = view.findViewById<RoundedImageView>(R.id.itin_location_cell_card_image)
        val name = view.findViewById<TextView>(R.id.itin_location_card_name)
        val position = view.findViewById<TextView>(R.id.itin_location_card_position)
        val time = view.findViewById<TextView>(R.id.itin_location_card_cell_time)
        var icon = view.findViewById<ImageView>(R.id.itin_location_card_cell_cate_icon)
        val selectedLayout = view.findViewById<ConstraintLayout>(R.id.itin_location_card_cell_selected_layout)
        val pinnedImage = view.findViewById<ImageView>(R.id.itin_location_cell_card_pinned_image)
        val pinnedText = view.findViewById<TextView>(R.id.itin_location_cell_card_pinned)
        val exclamation = view.findViewById(R.id.itin_location_card_cell_exclamation) as ImageView
    }

}
