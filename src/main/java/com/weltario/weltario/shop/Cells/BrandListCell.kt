/*
 * Shows a titled list of brands inside a RecyclerViewCell. Each emitted List<Brand> is wrapped as
 * Resource.success, and renderSuccessLayout replaces the inner list with one BrandCell per brand.
 * Binding then sets item spacing and the selected_brand title, and hides the subtitle.
 */
package com.weltario.weltario.shop.Cells

import android.content.Context
import android.view.View

import androidx.lifecycle.Lifecycle

import com.weltario.weltario.R
import com.weltario.weltario.repositories.Resource
import com.weltario.weltario.shop.Dataclasses.Brand
import com.weltario.weltario.utility.getWidthPixelToScreenWidth

import io.reactivex.Observable

class BrandListCell ( list: Observable<List<Brand>> , lifecycle: Lifecycle):
    RecyclerViewCell<Resource<List<Brand>>, List<Brand>>(list.map { Resource.success(it) }, lifecycle){

    override fun renderSuccessLayout(t: List<Brand>, v: RecyclerViewCell.RecyclerViewCellViewHolder) {
        // Clearing first makes each new emission replace the shown brands instead of appending to
        // them.
        v.recyclerView.removeAllCells()
        v.recyclerView.addCells(t.map { BrandCell(it, lifecycle) })
    }

    override fun renderLoadingLayout(v: RecyclerViewCell.RecyclerViewCellViewHolder) {
    }

    override fun renderErrorLayout(v: RecyclerViewCell.RecyclerViewCellViewHolder) {
    }

    override fun onBindViewHolder(
        holder: RecyclerViewCell.RecyclerViewCellViewHolder,
        position: Int,
        context: Context,
        payload: Any?
    ) {
        // Called before the settings below, so they are applied last on each bind.
        super.onBindViewHolder(holder, position, context, payload)



        holder.recyclerView.setSpacingPixel(holder.recyclerView.getWidthPixelToScreenWidth(2.7f), 0)
        holder.title.setText(R.string.selected_brand)
        holder.subTitle.visibility = View.GONE
    }


}
