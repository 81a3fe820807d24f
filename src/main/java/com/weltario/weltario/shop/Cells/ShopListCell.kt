/*
 * Renders a list of shops as a nested list of ShopCell entries inside a RecyclerViewCell. The
 * incoming Observable is adapted by wrapping each emitted list in a successful Resource. Binding
 * sets the title and spacing and hides the subtitle.
 */
package com.weltario.weltario.shop.Cells

import android.content.Context
import android.view.View

import androidx.lifecycle.Lifecycle

import com.weltario.weltario.R
import com.weltario.weltario.repositories.Resource
import com.weltario.weltario.shop.Dataclasses.Shop
import com.weltario.weltario.utility.getWidthPixelToScreenWidth

import io.reactivex.Observable

class ShopListCell(
    list: Observable<List<Shop>>,
    lifecycle: Lifecycle
) : RecyclerViewCell<Resource<List<Shop>>, List<Shop>>(list.map { Resource.success(it) }, lifecycle) {

    override fun renderErrorLayout(v: RecyclerViewCellViewHolder) {

    }

    override fun renderLoadingLayout(v: RecyclerViewCellViewHolder) {

    }

    override fun renderSuccessLayout(t: List<Shop>, v: RecyclerViewCellViewHolder) {
        // Clearing first keeps cells from an earlier emission from piling up next to the new ones.
        v.recyclerView.removeAllCells()
        v.recyclerView.addCells(t.map { shop ->
            ShopCell(shop, lifecycle)
        })
    }

    override fun onBindViewHolder(holder: RecyclerViewCellViewHolder, position: Int, context: Context, payload: Any?) {
        super.onBindViewHolder(holder, position, context, payload)
        holder.title.setText(R.string.selected_shop)
        holder.recyclerView.setSpacingPixel(holder.recyclerView.getWidthPixelToScreenWidth(2.7f), 0)
        holder.subTitle.visibility = View.GONE
    }
}
