/*
 * Draws a ShopItem from an observable into the shop_item_cell layout of a two-column grid.
 * onCreateViewHolder sets the padding once per holder from the column side and the top-margin
 * flag. rederLayout fills the image, title, prices, discount and wish for each item it gets, and a
 * tap opens the item's detail. bindWish is shared with WishedCell, and FullSpanItemCell and
 * HotelServiceListItemCell reuse this view holder.
 */
package com.weltario.weltario.shop.Cells

import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView

import androidx.lifecycle.Lifecycle

import com.jaychang.srv.SimpleViewHolder
import com.makeramen.roundedimageview.RoundedImageView
import com.weltario.weltario.R
import com.weltario.weltario.app.WeltarioPreferenceManager
import com.weltario.weltario.extension.startItemDetailActivity
import com.weltario.weltario.main.cells.ObservableCell
import com.weltario.weltario.shop.Dataclasses.ShopItem
import com.weltario.weltario.shop.WishInterface
import com.weltario.weltario.utility.bindWithData
import com.weltario.weltario.utility.getHeightPixelToScreenHeight
import com.weltario.weltario.utility.getWidthPixelToScreenWidth
import com.weltario.weltario.utility.loadWithGlideColor
import com.weltario.weltario.views.StrikeTextView

import io.reactivex.Observable

/**
 * One item in one column of a two-column grid. hasTopMargin spaces it from the row above; isLeft
 * puts the wide side padding on the left.
 */
open class HalfSpanItemCell(
        lifecycle: Lifecycle,
        obs: Observable<ShopItem>,
        private val wishInterface: WishInterface,
        private val hasTopMargin: Boolean,
        private val isLeft: Boolean
) : ObservableCell<ShopItem, Observable<ShopItem>, HalfSpanItemCell.ItemCellViewHolder>(obs, lifecycle) {

    init {
        // Takes one of the two grid columns; a subclass init can set another span afterwards.
        setSpanSize(1)
    }

    override fun getLayoutRes(): Int = R.layout.shop_item_cell

    override fun onCreateViewHolder(parent: ViewGroup, cellView: View): ItemCellViewHolder {
        // outer, from 5.6f, pads the grid's outer edge, and inner, from 1.4f, pads the edge facing
        // the other column. A left cell gets outer on the left and inner on the right; a right
        // cell gets the mirror.
        val outer = cellView.getWidthPixelToScreenWidth(5.6f)
        val inner = cellView.getWidthPixelToScreenWidth(1.4f)
        setPadding(cellView, if (isLeft) outer else inner, if (isLeft) inner else outer)
        return ItemCellViewHolder(cellView)
    }

    protected fun setPadding(cellView: View, left: Int, right: Int) {
        // Top padding comes from 1.2f through getHeightPixelToScreenHeight, and only when
        // hasTopMargin is set; bottom padding is always 0.
        cellView.setPadding(left, if (hasTopMargin) cellView.getHeightPixelToScreenHeight(1.2f) else 0, right, 0)
    }

    override fun rederLayout(t: ShopItem, v: ItemCellViewHolder) {
        // getOrNull yields null for a thumbnail index outside the list, and then the first image
        // is used; with no images the url is null and color_shop_no_image_holder is passed.
        v.image.loadWithGlideColor(t.images.getOrNull(t.image_thumbnail_index)?.url ?: t.images.firstOrNull()?.url, R.color.color_shop_no_image_holder)
        v.title.text = t.title.parse()
        // The currency code is read from the preferences on each bind, not from the item.
        v.currency.text = WeltarioPreferenceManager.activeCurrencyCode
        v.price.text = t.getDefaultDisplayPriceStringInUserCurrency()
        v.originalPrice.bindWithData(t.getDefaultOriginalPriceStringInUserCurrency())
        // A null discount percentage passes null to bindWithData; otherwise the percentage is
        // formatted with percent_off.
        v.discount.bindWithData(t.getDefaultDisplayDiscountPercentage()?.let { v.itemView.context.getString(R.string.percent_off, it) })
        bindWish(v.wish, t, wishInterface)
        // The tap handler is rebound with each new item, so the detail that opens matches the id
        // drawn last.
        v.itemView.setOnClickListener {
            it.context.startItemDetailActivity(t.id)
        }
    }

    class ItemCellViewHolder(view: View) : SimpleViewHolder(view) {
        val image: RoundedImageView = view.findViewById(R.id.shop_item_cell_image)
        val title: TextView = view.findViewById(R.id.shop_item_cell_title)
        val currency: TextView = view.findViewById(R.id.shop_item_cell_currency)
        val price: TextView = view.findViewById(R.id.shop_item_cell_price)
        val originalPrice: StrikeTextView = view.findViewById(R.id.shop_item_cell_original_price)
        val discount: TextView = view.findViewById(R.id.shop_item_cell_discount)
        val wish: ImageView = view.findViewById(R.id.shop_item_cell_wish)
    }
}

/**
 * Shows the item's wish on [wish]; a tap asks the host for the other state. As in ItemDetailCell,
 * the heart is redrawn from the item's stream once the wish is stored.
 */
internal fun bindWish(wish: View, t: ShopItem, wishInterface: WishInterface) {
    // The selection state mirrors the stored wish, and a tap sends the opposite of what is shown.
    wish.isSelected = t.stats.has_wished
    wish.setOnClickListener { wishInterface.wishOrUnwish(t.id, !it.isSelected) }
}
