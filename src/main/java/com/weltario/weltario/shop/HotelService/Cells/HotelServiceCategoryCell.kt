/*
 * Cell that shows one hotel-service category as a picture with its name on a square tile. The view
 * holder looks up its two views once and sizes the cell view when it is created. Each bind then
 * only fills in the image and the name from the bound category, so a recycled holder keeps its
 * size and only gets new content.
 */
package com.weltario.weltario.shop.HotelService.Cells

import android.content.Context
import android.view.View
import android.view.ViewGroup
import android.widget.TextView

import com.jaychang.srv.SimpleCell
import com.jaychang.srv.SimpleViewHolder
import com.makeramen.roundedimageview.RoundedImageView
import com.weltario.weltario.R
import com.weltario.weltario.shop.HotelService.data.HotelServiceCategory
import com.weltario.weltario.utility.getWidthPixelToScreenWidth
import com.weltario.weltario.utility.loadWithGlideColor

import kotlinx.android.synthetic.main.category_cell.view.*

class HotelServiceCategoryCell(category: HotelServiceCategory) : SimpleCell<HotelServiceCategory, HotelServiceCategoryCell.HotelServiceCategoryCellViewHolder>(category){

    override fun getLayoutRes(): Int = R.layout.category_cell

    // Only wraps the inflated view, because the sizing happens in the view holder's init.
    override fun onCreateViewHolder(parent: ViewGroup, cellView: View): HotelServiceCategoryCellViewHolder {
        return HotelServiceCategoryCellViewHolder(cellView)
    }

    override fun onBindViewHolder(holder: HotelServiceCategoryCellViewHolder, position: Int, context: Context, payload: Any?) {
        // A missing URL cancels any pending Glide load and shows a plain grey fill. This also covers
        // any image a recycled holder still shows.
        holder.image.loadWithGlideColor(item.image?.url, R.color.color_grey)
        holder.name.text = item.name.parse()
    }

    class HotelServiceCategoryCellViewHolder(view: View): SimpleViewHolder(view) {
        val name: TextView = view.textView231
        val image: RoundedImageView = view.imageView170

        /**
         * Width and height get the same value, so every tile is square, and these params replace
         * whatever size the layout file gave the root view.
         */
        init {
            view.layoutParams = ViewGroup.LayoutParams(view.getWidthPixelToScreenWidth(31.2f), view.getWidthPixelToScreenWidth(31.2f))
        }
    }
}
