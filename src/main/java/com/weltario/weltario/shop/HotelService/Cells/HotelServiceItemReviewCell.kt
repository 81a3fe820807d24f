/*
 * Cell that shows one review of a hotel-service item: its title, its score out of 10, the author's
 * name and picture, its text and a nested row of photos. Each bind rewrites every view from the
 * bound review, so a recycled holder keeps nothing from the previous review. Tapping a photo opens
 * the photo viewer with the review's whole image list, starting at the tapped photo.
 */
package com.weltario.weltario.shop.HotelService.Cells

import android.content.Context
import android.view.View
import android.view.ViewGroup
import android.widget.TextView

import com.jaychang.srv.SimpleCell
import com.jaychang.srv.SimpleRecyclerView
import com.jaychang.srv.SimpleViewHolder
import com.weltario.weltario.R
import com.weltario.weltario.main.activities.PhotoActivity
import com.weltario.weltario.shop.Cells.ReviewImageCell
import com.weltario.weltario.shop.HotelService.data.HotelServiceItemReview
import com.weltario.weltario.utility.loadWithGlideColor

import de.hdodenhof.circleimageview.CircleImageView

import kotlinx.android.synthetic.main.review_cell.view.*

class HotelServiceItemReviewCell(hotelServiceItemReview: HotelServiceItemReview) : SimpleCell<HotelServiceItemReview, HotelServiceItemReviewCell.HotelServiceItemReviewCellViewHolder>(hotelServiceItemReview) {
    override fun getLayoutRes(): Int = R.layout.review_cell

    override fun onCreateViewHolder(parent: ViewGroup, cellView: View): HotelServiceItemReviewCellViewHolder {
        return HotelServiceItemReviewCellViewHolder(cellView)
    }

    override fun onBindViewHolder(holder: HotelServiceItemReviewCellViewHolder, position: Int, context: Context, payload: Any?) {
        holder.title.text = item.title
        // A point value of 8 is shown as "8/10", and the value is printed as it is.
        holder.score.text = "${item.hotel_service_item_point}/10"
        val name = item.user.name
        // A review whose user has no name is shown under the localized visitor label.
        if (name != null) {
            holder.userName.text = name
        } else {
            holder.userName.text = context.getString(R.string.visitor)
        }
        // This uses the same helper as the category tiles, but with a transparent fill instead of
        // grey when the user has no picture.
        holder.userImage.loadWithGlideColor(item.user.image?.url, R.color.totalTransparant)

        holder.content.text = item.description
        // a recycled holder may still show another review's images
        holder.recyclerview.removeAllCells()
        // When a review has no images, the row stays empty after the clear above.
        if (item.images != null) {
            holder.recyclerview.addCells(
                item.images!!.mapIndexed { index, it ->
                    ReviewImageCell(it.url).apply {
                        setOnCellClickListener {
                            // index is the tapped photo's position in item.images, so the viewer
                            // starts on that photo while still receiving the whole list to page
                            // through.
                            PhotoActivity.startPhotoActivity(context, this@HotelServiceItemReviewCell.item.images!!, index)
                        }
                    }
                }
            )
        }
    }

    class HotelServiceItemReviewCellViewHolder(view: View) : SimpleViewHolder(view) {
        val title: TextView = view.review_cell_title
        val score: TextView = view.review_cell_score
        val userName: TextView = view.review_cell_user_name
        val userImage: CircleImageView = view.review_cell_user_icon
        val content: TextView = view.review_cell_content
        val recyclerview: SimpleRecyclerView = view.review_cell_recycler_view
    }
}
