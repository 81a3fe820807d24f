/*
 * Binds a HotelServiceItem into HalfSpanItemCell's view holder and layout, so hotel items look
 * like shop items. The padding follows the same outer and inner rule by column, but the top
 * padding is always 0. Binding happens in onBindViewHolder from the fixed item rather than from a
 * stream.
 */
package com.weltario.weltario.shop.HotelService.Cells

import android.content.Context
import android.view.View
import android.view.ViewGroup

import com.jaychang.srv.SimpleCell
import com.weltario.weltario.R
import com.weltario.weltario.app.WeltarioPreferenceManager
import com.weltario.weltario.extension.startHotelServiceDetailActivity
import com.weltario.weltario.shop.Cells.HalfSpanItemCell
import com.weltario.weltario.shop.HotelService.data.HotelServiceItem
import com.weltario.weltario.utility.bindWithData
import com.weltario.weltario.utility.getWidthPixelToScreenWidth
import com.weltario.weltario.utility.loadWithGlideColor

/**
 * A hotel service item in one column of HotelServiceFragment's grid, drawn like a shop item
 * without the wish button; a tap opens the item.
 */
class HotelServiceListItemCell(item: HotelServiceItem, private val isLeft: Boolean) :
        SimpleCell<HotelServiceItem, HalfSpanItemCell.ItemCellViewHolder>(item) {

    init {
        setSpanSize(1)
    }

    override fun getLayoutRes(): Int = R.layout.shop_item_cell

    override fun onCreateViewHolder(parent: ViewGroup, cellView: View): HalfSpanItemCell.ItemCellViewHolder {
        val outer = cellView.getWidthPixelToScreenWidth(5.6f)
        val inner = cellView.getWidthPixelToScreenWidth(1.4f)
        // A left cell gets outer padding on the left and inner on the right; a right cell gets the
        // mirror. There is no top padding.
        cellView.setPadding(if (isLeft) outer else inner, 0, if (isLeft) inner else outer, 0)
        return HalfSpanItemCell.ItemCellViewHolder(cellView)
    }

    override fun onBindViewHolder(holder: HalfSpanItemCell.ItemCellViewHolder, position: Int, context: Context, payload: Any?) {
        // Only the first image is used; there is no thumbnail index as for shop items.
        holder.image.loadWithGlideColor(item.images.firstOrNull()?.url, R.color.color_shop_no_image_holder)
        holder.title.text = item.title.parse()
        holder.currency.text = WeltarioPreferenceManager.activeCurrencyCode
        holder.price.text = item.getDefaultDisplayPriceStringInUserCurrency()
        holder.originalPrice.bindWithData(item.getDefaultOriginalPriceStringInUserCurrency())
        holder.discount.bindWithData(item.getDefaultDisplayDiscountPercentage()?.let { context.getString(R.string.percent_off, it) })
        // The shared layout has a heart, but it is hidden; hotel items get no wish action here.
        holder.wish.visibility = View.GONE
        holder.itemView.setOnClickListener {
            // Opens the hotel service detail, not the shop item detail.
            it.context.startHotelServiceDetailActivity(item.id)
        }
    }
}
