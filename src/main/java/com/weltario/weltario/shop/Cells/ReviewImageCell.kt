/*
 * Displays one review image whose location string is the cell's item. Each bind hands that string
 * to the loadWithGlideColor extension with a transparent colour resource.
 */
package com.weltario.weltario.shop.Cells

import android.content.Context
import android.view.View
import android.view.ViewGroup

import com.jaychang.srv.SimpleCell
import com.jaychang.srv.SimpleViewHolder
import com.weltario.weltario.R
import com.weltario.weltario.utility.loadWithGlideColor
import kotlinx.android.synthetic.main.review_image_cell.view.*

class ReviewImageCell(imageLocation: String): SimpleCell<String, ReviewImageCell.ReviewImageCellViewHolder>(imageLocation) {
    override fun getLayoutRes(): Int {
        return R.layout.review_image_cell
    }

    override fun onCreateViewHolder(parent: ViewGroup, cellView: View): ReviewImageCellViewHolder {
        return ReviewImageCellViewHolder(cellView)
    }

    override fun onBindViewHolder(holder: ReviewImageCellViewHolder, position: Int, context: Context, payload: Any?) {
        // Only the item is used, so binding the same cell at any position loads the same image.
        holder.image.loadWithGlideColor(item, R.color.totalTransparant)
    }

    class ReviewImageCellViewHolder(view: View): SimpleViewHolder(view) {
        val image = view.review_image_cell_image
    }
}
