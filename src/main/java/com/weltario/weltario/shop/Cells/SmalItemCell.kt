/*
 * Draws a ShopItem from an observable into a compact card with the first image, the title, and the
 * price prefixed by the active currency code. The card's width is set once when the view holder is
 * made; rederLayout refills the content for each item and rebinds the tap that opens its detail.
 */
package com.weltario.weltario.shop.Cells

import android.view.View
import android.view.ViewGroup
import android.widget.TextView

import androidx.lifecycle.Lifecycle

import com.jaychang.srv.SimpleViewHolder
import com.makeramen.roundedimageview.RoundedImageView
import com.weltario.weltario.R
import com.weltario.weltario.app.WeltarioPreferenceManager
import com.weltario.weltario.extension.startItemDetailActivity
import com.weltario.weltario.main.cells.ObservableCell
import com.weltario.weltario.shop.Dataclasses.ShopItem
import com.weltario.weltario.utility.getWidthPixelToScreenWidth
import com.weltario.weltario.utility.loadWithGlideColor

import io.reactivex.Observable

/**
 * A small item of the horizontal hot sale row; a tap opens the item.
 */
class SmalItemCell(obs: Observable<ShopItem>, lifecycle: Lifecycle) :
        ObservableCell<ShopItem, Observable<ShopItem>, SmalItemCell.SmalItemCellViewHolder>(obs, lifecycle) {

    override fun getLayoutRes(): Int = R.layout.small_item_cell

    override fun onCreateViewHolder(parent: ViewGroup, cellView: View): SmalItemCellViewHolder = SmalItemCellViewHolder(cellView)

    override fun rederLayout(t: ShopItem, v: SmalItemCellViewHolder) {
        v.image.loadWithGlideColor(t.images.firstOrNull()?.url, R.color.color_shop_no_image_holder)
        v.title.text = t.title.parse()
        // Gives the code, a space, then the price; a null price leaves only the code and the
        // space.
        v.price.text = "${WeltarioPreferenceManager.activeCurrencyCode} ${t.getDefaultDisplayPriceStringInUserCurrency() ?: ""}"
        v.itemView.setOnClickListener {
            it.context.startItemDetailActivity(t.id)
        }
    }

    class SmalItemCellViewHolder(view: View) : SimpleViewHolder(view) {
        val image: RoundedImageView = view.findViewById(R.id.small_item_cell_image)
        val title: TextView = view.findViewById(R.id.small_item_cell_title)
        val price: TextView = view.findViewById(R.id.small_item_cell_price)

        init {
            // Replaces the inflated layout params with a fixed width from 31.2f and a wrap-content
            // height, so every card in the row has the same width whatever its title.
            view.layoutParams = ViewGroup.LayoutParams(view.getWidthPixelToScreenWidth(31.2f), ViewGroup.LayoutParams.WRAP_CONTENT)
        }
    }
}
