/*
 * Renders a shop as a fixed-size card with name, description, first image and rating, and opens
 * the shop's detail screen on tap. The shop is wrapped in Observable.just to fit the
 * ObservableCell constructor, and rederLayout fills the holder from it.
 */
package com.weltario.weltario.shop.Cells

import android.view.View
import android.view.ViewGroup

import androidx.lifecycle.Lifecycle

import com.bumptech.glide.Glide
import com.jaychang.srv.SimpleViewHolder
import com.weltario.weltario.R
import com.weltario.weltario.extension.startShopDetailActivity
import com.weltario.weltario.main.cells.ObservableCell
import com.weltario.weltario.shop.Dataclasses.Shop
import com.weltario.weltario.utility.getWidthPixelToScreenWidth
import kotlinx.android.synthetic.main.long_cell.view.*

import io.reactivex.Observable

class ShopCell(shop: Shop, lifecycle: Lifecycle): ObservableCell<Shop, Observable<Shop>, ShopCell.ShopCellViewHolder>(Observable.just(shop), lifecycle){
    class ShopCellViewHolder(view: View): SimpleViewHolder(view){
        val shopName = view.first
        val description = view.second
        val image = view.image
        val rating = view.rating2
        val ifNoRating = view.ifNoRating_long_cell


        init {
            // The layout params are set once per holder, so every card has the same size whatever
            // its content, with both sides derived through getWidthPixelToScreenWidth.
            itemView.layoutParams = ViewGroup.LayoutParams(itemView.getWidthPixelToScreenWidth(41.6f), itemView.getWidthPixelToScreenWidth(53.6f))
        }

    }

    override fun rederLayout(t: Shop, v: ShopCellViewHolder) {
        v.shopName.setText(t.name.parse())
        v.description.setText(t.description?.parse())
        // A null at any step of the image chain passes null to Glide, and into() replaces any
        // earlier request on this reused view.
        Glide.with(v.itemView).load(t.images?.phase()?.firstOrNull()?.url).into(v.image)
        // The listener is reset on every render, so a recycled card always opens the shop it
        // currently shows.
        v.itemView.setOnClickListener{
            it.context.startShopDetailActivity(t.id)
        }
        //show the rating only when the shop has a review score

        if(t.review_score == null){
            // INVISIBLE keeps the rating's space so the card layout doesn't shift between rated
            // and unrated shops.
            v.rating.visibility = View.INVISIBLE
            v.ifNoRating.visibility = View.VISIBLE
        }else{
            v.rating.visibility = View.VISIBLE
            // The score gets one decimal using the default locale, so 4.25 becomes "4.3", or "4,3"
            // under a German locale.
            v.rating.text = String.format("%.1f", t.review_score)
            v.ifNoRating.visibility = View.INVISIBLE
        }
    }

    override fun onCreateViewHolder(parent: ViewGroup, cellView: View): ShopCellViewHolder {
        return ShopCellViewHolder(cellView)
    }

    override fun getLayoutRes(): Int {
        return R.layout.long_cell
    }


}
