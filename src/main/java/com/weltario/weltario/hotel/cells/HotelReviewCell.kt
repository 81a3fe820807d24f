/*
 * Shows one HotelReview as a list row. It fills in the quoted title, score, author, author avatar
 * and content, and adds a nested list of review photos. Tapping a photo opens PhotoActivity on
 * that photo within the full list. Tapping the author's name or avatar opens that user's profile.
 */
package com.weltario.weltario.hotel.cells

import android.content.Context
import android.view.View
import android.view.ViewGroup

import com.jaychang.srv.SimpleCell
import com.jaychang.srv.SimpleViewHolder
import com.weltario.weltario.R
import com.weltario.weltario.extension.startOtherUserActivity
import com.weltario.weltario.hotel.dataclasses.HotelReview
import com.weltario.weltario.main.activities.PhotoActivity
import com.weltario.weltario.shop.Cells.ReviewImageCell
import com.weltario.weltario.utility.loadWithGlideColor

import kotlinx.android.synthetic.main.review_cell.view.*

class HotelReviewCell(review:HotelReview) : SimpleCell<HotelReview, HotelReviewCell.ViewHolder>(review) {

    class ViewHolder(view: View) : SimpleViewHolder(view) {
        val title = view.review_cell_title
        val score = view.review_cell_score
        val userName = view.review_cell_user_name
        val userImage = view.review_cell_user_icon
        val content = view.review_cell_content
        val recyclerview = view.review_cell_recycler_view
    }

    // The review id serves as the cell's item id.
    override fun getItemId(): Long {
        return item.id.toLong()
    }

    override fun onCreateViewHolder(parent: ViewGroup, cellView: View): ViewHolder {
        return ViewHolder(cellView)
    }

    override fun getLayoutRes(): Int {
        return R.layout.review_cell
    }

    override fun onBindViewHolder(
        holder: ViewHolder,
        position: Int,
        context: Context,
        payload: Any?
    ) {
        // The title is wrapped in quotation marks, with a space on each side.
        holder.title.text = " " + "\"" + item.title + "\"" + " "
        holder.score.text = item.total_point.toString()
        holder.userName.text = item.user.name
        holder.userImage.loadWithGlideColor(item.user.image?.url, R.color.color_grey)
        holder.content.text = item.content
        // The nested list is emptied before refilling because holders are reused. Otherwise a
        // previous review's photos would stay in the row.
        holder.recyclerview.removeAllCells()
        if (item.images != null){
            holder.recyclerview.addCells(
                item.images!!.mapIndexed { index, file ->
                    return@mapIndexed ReviewImageCell(file.url).apply {
                        // Inside apply, this refers to the ReviewImageCell, so the outer cell is
                        // named explicitly. That way the whole images list and the tapped index go
                        // to PhotoActivity.
                        setOnCellClickListener {
                            PhotoActivity.startPhotoActivity(context,this@HotelReviewCell.item.images!!,index)
                        }
                    }
                }
            )
        }

        // Both the name and the avatar open the profile of item.user_id.
        holder.userName.setOnClickListener {
            it.context.startOtherUserActivity(item.user_id)
        }

        holder.userImage.setOnClickListener {
            it.context.startOtherUserActivity(item.user_id)
        }


    }

}
