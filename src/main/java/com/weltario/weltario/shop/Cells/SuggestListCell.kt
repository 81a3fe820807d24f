/*
 * Shows suggested items as a nested list of ItemSuggestionCell entries. Each entry gets its own
 * ShopItem Observable, the shared lifecycle and the WishInterface taken from the constructor. The
 * Resource stream is handed to the base class as is, unlike ShopListCell's success-only mapping.
 * Binding sets padding, spacing and the title and hides the subtitle.
 */
package com.weltario.weltario.shop.Cells

import android.content.Context
import android.view.View

import androidx.lifecycle.Lifecycle

import com.weltario.weltario.R
import com.weltario.weltario.repositories.Resource
import com.weltario.weltario.shop.Dataclasses.ShopItem
import com.weltario.weltario.shop.WishInterface
import com.weltario.weltario.utility.Util

import io.reactivex.Observable

class SuggestListCell(
    observable: Observable<Resource<List<Observable<ShopItem>>>>,
    lifecycle: Lifecycle,
    private val wishInterface: WishInterface
) : RecyclerViewCell<Resource<List<Observable<ShopItem>>>, List<Observable<ShopItem>>>(observable, lifecycle) {

    override fun renderSuccessLayout(t: List<Observable<ShopItem>>, v: RecyclerViewCellViewHolder) {
        // The nested list is emptied before new cells are added, so each emission replaces the
        // previous suggestions.
        v.recyclerView.removeAllCells()
        v.recyclerView.addCells(t.map { shopItem ->
            ItemSuggestionCell(shopItem, lifecycle, wishInterface)
        })
    }

    override fun onBindViewHolder(holder: RecyclerViewCellViewHolder, position: Int, context: Context, payload: Any?) {
        super.onBindViewHolder(holder, position, context, payload)
        // The left and right padding is 16 dp converted to pixels, while the bottom value of 16 is
        // passed unconverted as raw pixels.
        holder.recyclerView.setPadding(
            Util.convertDPtoPX(16, holder.itemView.context), 0, Util.convertDPtoPX(
                16, holder.itemView.context
            ), 16
        )
        holder.recyclerView.setSpacing(16)
        holder.title.setText(R.string.selected_brand)
        holder.subTitle.visibility = View.GONE
    }

    override fun renderErrorLayout(v: RecyclerViewCellViewHolder) {

    }

    override fun renderLoadingLayout(v: RecyclerViewCellViewHolder) {

    }

}
