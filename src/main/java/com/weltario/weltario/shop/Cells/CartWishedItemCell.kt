/*
 * Shows a wished shop item as its first image, shop name and title. The single item is wrapped in
 * Observable.just, so ObservableCell gets a source that emits that one value for rederLayout.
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
import com.weltario.weltario.main.cells.ObservableCell
import com.weltario.weltario.shop.Dataclasses.ShopItem

import io.reactivex.Observable

class CartWishedItemCell(item: ShopItem, lifecycle: Lifecycle): ObservableCell<ShopItem, Observable<ShopItem>, CartWishedItemCell.CartWishedItemCellViewHolder>(Observable.just(item), lifecycle) {
    override fun rederLayout(t: ShopItem, v: CartWishedItemCellViewHolder) {
        // An item with no images passes a null url to Glide.
        Glide.with(v.itemView.context).load(t.images.firstOrNull()?.url).into(v.image)
        // shop and its name may be null, and in that case the shop text is set to null.
        v.shopName.text = t.shop?.name?.parse()
        v.itemName.text = t.title.parse()
    }

    override fun onCreateViewHolder(parent: ViewGroup, cellView: View): CartWishedItemCellViewHolder {
        return CartWishedItemCellViewHolder(cellView)
    }

    override fun getLayoutRes(): Int {
        return R.layout.cart_wish_item_cell
    }

    class CartWishedItemCellViewHolder(view: View): SimpleViewHolder(view) {
        val image = view.findViewById<RoundedImageView>(R.id.roundedImageView7)
        val shopName = view.findViewById<TextView>(R.id.shop_name)
        val itemName = view.findViewById<TextView>(R.id.textView260)
    }
}
