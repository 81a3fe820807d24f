/*
 * Draws a wished ShopItem from an observable with its first image, shop name, item title and the
 * heart from bindWish. Each item rebinds both the heart and the row tap, so clicks carry the id of
 * the item drawn last.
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
import com.weltario.weltario.extension.startItemDetailActivity
import com.weltario.weltario.main.cells.ObservableCell
import com.weltario.weltario.shop.Dataclasses.ShopItem
import com.weltario.weltario.shop.WishInterface
import com.weltario.weltario.utility.loadWithGlideColor

import io.reactivex.Observable

/**
 * A row of the wish list: a tap opens the item, the heart wishes or unwishes it.
 */
class WishedCell(obs: Observable<ShopItem>, lifecycle: Lifecycle, private val wishInterface: WishInterface) :
        ObservableCell<ShopItem, Observable<ShopItem>, WishedCell.WishedCellViewHolder>(obs, lifecycle) {

    override fun getLayoutRes(): Int = R.layout.cart_wish_item_cell

    override fun onCreateViewHolder(parent: ViewGroup, cellView: View): WishedCellViewHolder = WishedCellViewHolder(cellView)

    override fun rederLayout(t: ShopItem, v: WishedCellViewHolder) {
        v.image.loadWithGlideColor(t.images.firstOrNull()?.url, R.color.color_shop_no_image_holder)
        // Null when the item has no shop or the shop has no name; the TextView then shows nothing.
        v.shopName.text = t.shop?.name?.parse()
        v.itemName.text = t.title.parse()
        // The heart only calls wishInterface; this cell removes no row itself.
        bindWish(v.wish, t, wishInterface)
        v.itemView.setOnClickListener {
            it.context.startItemDetailActivity(t.id)
        }
    }

    class WishedCellViewHolder(view: View) : SimpleViewHolder(view) {
        val image: RoundedImageView = view.findViewById(R.id.roundedImageView7)
        val shopName: TextView = view.findViewById(R.id.shop_name)
        val itemName: TextView = view.findViewById(R.id.textView260)
        val wish: ImageView = view.findViewById(R.id.cart_wish_item_cell_wish)
    }
}
