/*
 * Displays a suggested shop item as a card with its title, first image, price, shop, brand and
 * currency code. The item arrives through an observable that ObservableCell follows, and
 * rederLayout fills the card from each ShopItem it receives.
 */
package com.weltario.weltario.shop.Cells

import android.view.View
import android.view.ViewGroup
import android.widget.TextView

import androidx.lifecycle.Lifecycle

import com.bumptech.glide.Glide
import com.jaychang.srv.SimpleViewHolder
import com.makeramen.roundedimageview.RoundedImageView
import com.weltario.weltario.R
import com.weltario.weltario.app.WeltarioPreferenceManager
import com.weltario.weltario.main.cells.ObservableCell
import com.weltario.weltario.shop.Dataclasses.ShopItem
import com.weltario.weltario.shop.WishInterface

import io.reactivex.Observable

class ItemSuggestionCell(itemobservable: Observable<ShopItem>,
                         lifecycle: Lifecycle,
                         private val wishInterface: WishInterface)
    : ObservableCell<ShopItem, Observable<ShopItem>, ItemSuggestionCell.ItemSuggestionCellViewHolder>(itemobservable, lifecycle) {
    override fun rederLayout(t: ShopItem, v: ItemSuggestionCellViewHolder) {
        v.title.text = t.title.parse()
        // An item with an empty image list gives a null URL here rather than throwing.
        Glide.with(v.itemView.context).load(t.images.firstOrNull()?.url).into(v.image)
        v.price.text = t.getDefaultDisplayPriceStringInUserCurrency()
        // A missing shop or shop name leaves the text null, and the TextView shows it empty. The
        // brand line below follows the same rule.
        v.shop.text = t.shop?.name?.parse()
        v.brand.text = t.brand?.name?.parse()
        // The currency code is read from the app-wide preference on every render, not from the
        // item. It therefore follows the user's current currency choice.
        v.currency.text = WeltarioPreferenceManager.activeCurrencyCode
    }

    override fun onCreateViewHolder(parent: ViewGroup, cellView: View): ItemSuggestionCellViewHolder {
        return ItemSuggestionCellViewHolder(cellView)
    }

    override fun getLayoutRes(): Int {
        return R.layout.item_suggestion_cell
    }

    /**
     * Looks up the six views once per holder so each render reuses them.
     */
    class ItemSuggestionCellViewHolder(view: View): SimpleViewHolder(view) {
        val title: TextView = view.findViewById(R.id.name1)
        val image: RoundedImageView = view.findViewById(R.id.imageView190)
        val price: TextView = view.findViewById(R.id.price1)
        val shop: TextView = view.findViewById(R.id.shop_name)
        val brand: TextView = view.findViewById(R.id.brand)
        val currency: TextView = view.findViewById(R.id.currency_text)
    }
}
