/*
 * Renders a titled list cell from an observable Resource of item streams. On success, each item
 * stream becomes its own SmalItemCell tied to the same lifecycle. While loading, it only switches
 * on the list's load-more indicator.
 */
package com.weltario.weltario.shop.Cells

import android.content.Context
import android.view.View
import androidx.lifecycle.Lifecycle
import com.weltario.weltario.R
import com.weltario.weltario.repositories.Resource
import com.weltario.weltario.shop.Dataclasses.ShopItem
import com.weltario.weltario.utility.getHeightPixelToScreenHeight
import com.weltario.weltario.utility.getWidthPixelToScreenWidth
import com.weltario.weltario.utility.setMarginTop
import io.reactivex.Observable

class HotSaleListCell(observable: Observable<Resource<List<Observable<ShopItem>>>>, lifecycle: Lifecycle): RecyclerViewCell<Resource<List<Observable<ShopItem>>>, List<Observable<ShopItem>>>(observable, lifecycle) {

    override fun renderSuccessLayout(
        t: List<Observable<ShopItem>>,
        v: RecyclerViewCell.RecyclerViewCellViewHolder
    ) {
        // Clearing first makes a later success emission replace the previous cells rather than
        // append to them.
        v.recyclerView.removeAllCells()
        v.recyclerView.addCells(t.map{
            SmalItemCell(it, lifecycle)
        })
    }

    override fun renderLoadingLayout(v: RecyclerViewCell.RecyclerViewCellViewHolder) {
        v.recyclerView.setLoadingMore(true)
    }

    override fun onBindViewHolder(
        holder: RecyclerViewCell.RecyclerViewCellViewHolder,
        position: Int,
        context: Context,
        payload: Any?
    ) {
        // The title, screen-scaled spacing and hidden subtitle are set after the base bind, so
        // they are applied on top of whatever it sets.
        super.onBindViewHolder(holder, position, context, payload)
        holder.recyclerView.setSpacingPixel(holder.recyclerView.getWidthPixelToScreenWidth(2.7f), 0)
        holder.title.setText(R.string.hot_sale)
        holder.subTitle.setMarginTop(holder.subTitle.getHeightPixelToScreenHeight(1.1f))
        holder.subTitle.visibility = View.GONE
    }

    /**
     * An error emission leaves the list and its indicators exactly as they were.
     */
    override fun renderErrorLayout(v: RecyclerViewCell.RecyclerViewCellViewHolder) {
    }

}
