/*
 * Header cell for a hotel-service category that uses the category name as its title and binds the
 * "more" button to open this category one layer deeper.
 */
package com.weltario.weltario.shop.HotelService.Cells

import android.content.Context

import com.weltario.weltario.R
import com.weltario.weltario.extension.startHotelServiceActivity
import com.weltario.weltario.shop.Cells.HeaderCell
import com.weltario.weltario.shop.HotelService.data.HotelServiceCategory

/**
 * currentLayer is the depth at which this header is shown, and the "more" button passes it on plus
 * one.
 */
class HotelServiceCateHeaderCell(c: HotelServiceCategory, val currentLayer: Int): HeaderCell(c) {

    override val title: String get() = (item as HotelServiceCategory).name.parse()
    override fun getMoreText(context: Context): String = context.getString(R.string.shop_category_more)

    override fun onBindViewHolder(holder: HeaderCellViewHolder, position: Int, context: Context, payload: Any?) {
        // The base bind runs first, so setting the listener afterwards replaces any click listener
        // already on holder.more.
        super.onBindViewHolder(holder, position, context, payload)
        // "More" opens the next layer of this category
        holder.more.setOnClickListener {
            // For example, a header built with currentLayer 1 opens the activity for this
            // category's id at layer 2.
            it.context.startHotelServiceActivity((item as HotelServiceCategory).id, currentLayer + 1)
        }

    }
}
