/*
 * Renders one shop item review: title, score out of ten, author name and avatar, text, and a
 * nested horizontal list of photo thumbnails. Each thumbnail is a ReviewImageCell whose click
 * handler starts PhotoActivity with the review's whole image list and that thumbnail's index.
 */
package com.weltario.weltario.shop.Cells

import android.content.Context
import android.view.View
import android.view.ViewGroup
import android.widget.TextView

import com.jaychang.srv.SimpleCell
import com.jaychang.srv.SimpleRecyclerView
import com.jaychang.srv.SimpleViewHolder
import com.weltario.weltario.R
import com.weltario.weltario.main.activities.PhotoActivity
import com.weltario.weltario.shop.Dataclasses.ItemReview
import com.weltario.weltario.utility.loadWithGlideColor

import de.hdodenhof.circleimageview.CircleImageView

class ItemReviewCell(itemReview: ItemReview): SimpleCell<ItemReview, ItemReviewCell.ItemReviewCellViewHolder>(itemReview) {
    override fun onCreateViewHolder(parent: ViewGroup, cellView: View): ItemReviewCellViewHolder {
        return ItemReviewCellViewHolder(cellView)
    }

    override fun onBindViewHolder(holder: ItemReviewCellViewHolder, position: Int, context: Context, payload: Any?) {
        holder.title.text = item.title
        // Appends a fixed out-of-ten suffix, so an item_point of 8 shows as "8/10".
        holder.score.text = item.item_point.toString() + "/10"
        // A review with no user name shows the localized visitor string instead.
        if (item.user.name != null) holder.userName.text = item.user.name else holder.userName.text = context.getString(R.string.visitor)
        // The avatar URL is null when the user has no image.
        holder.userImage.loadWithGlideColor(item.user.image?.url, R.color.totalTransparant)
        holder.content.text = item.description

        // The inner list belongs to a reused holder, so it is cleared on every bind. Without this,
        // thumbnails from an earlier review would stay and pile up under the new ones.
        holder.recyclerview.removeAllCells()
        // A null image list leaves the inner list empty. Each cell captures its own index, so
        // tapping the third thumbnail opens the gallery at index 2 with all images available.
        item.images?.let { images ->
            holder.recyclerview.addCells(
                    images.mapIndexed { index, image ->
                        ReviewImageCell(image.url).also {
                            // Tapping a thumbnail opens the full gallery at that image
                            it.setOnCellClickListener(object : SimpleCell.OnCellClickListener<String> {
                                override fun onCellClicked(item: String) {
                                    PhotoActivity.startPhotoActivity(context, images, index)
                                }
                            })
                        }
                    }
            )
        }
    }

    override fun getLayoutRes(): Int {
        return R.layout.review_cell
    }

    class ItemReviewCellViewHolder(view: View): SimpleViewHolder(view) {
        val title: TextView = view.findViewById(R.id.review_cell_title)
        val score: TextView = view.findViewById(R.id.review_cell_score)
        val userName: TextView = view.findViewById(R.id.review_cell_user_name)
        val userImage: CircleImageView = view.findViewById(R.id.review_cell_user_icon)
        val content: TextView = view.findViewById(R.id.review_cell_content)
        val recyclerview: SimpleRecyclerView = view.findViewById(R.id.review_cell_recycler_view)
    }
}
