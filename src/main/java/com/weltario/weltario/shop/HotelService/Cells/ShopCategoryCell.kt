/*
 * Shows a titled horizontal row of shop categories that is fed by an observable resource, and can
 * add an "all categories" entry at the end. On success, each category becomes a CategoryCell.
 * Clicking one opens the shop category screen for that category's id, passing along the optional
 * city id and city name hint held by this cell. Binding sets the row title, hides the subtitle and
 * applies spacing scaled to the screen.
 */
package com.weltario.weltario.shop.HotelService.Cells

import android.content.Context
import android.view.View

import androidx.lifecycle.Lifecycle

import com.weltario.weltario.extension.startShopCategoryActivity
import com.weltario.weltario.repositories.Resource
import com.weltario.weltario.shop.Cells.CategoryCell
import com.weltario.weltario.shop.Cells.RecyclerViewCell
import com.weltario.weltario.shop.Dataclasses.ShopCategory
import com.weltario.weltario.utility.getWidthPixelToScreenWidth

import io.reactivex.Observable

class ShopCategoryCell(
        obs: Observable<Resource<List<ShopCategory>>>,
        lifecycle: Lifecycle,
        val showAllCate: Boolean = true,
        val title : String,
        val cityId: String? = null,
        val cityNameHint: String? = null
):
RecyclerViewCell<Resource<List<ShopCategory>>, List<ShopCategory>>(
       obs,
        lifecycle
) {

    override fun onBindViewHolder(holder: RecyclerViewCellViewHolder, position: Int, context: Context, payload: Any?) {
        super.onBindViewHolder(holder, position, context, payload)

        // Spacing comes from the screen width with a factor of 2.7f rather than a fixed pixel
        // size, so it follows the device width.
        holder.recyclerView.setSpacingPixel(holder.recyclerView.getWidthPixelToScreenWidth(2.7f),0)
        holder.subTitle.visibility = View.GONE
        holder.title.text = title
    }

    override fun renderLoadingLayout(v: RecyclerViewCellViewHolder) {

    }

    override fun renderSuccessLayout(t: List<ShopCategory>, v: RecyclerViewCellViewHolder) {
        // Optionally append the "all categories" entry at the end
        val usedList = if (showAllCate) t.toMutableList().apply {
            this += ShopCategory.buildShopAllCate(v.recyclerView.context)
        } else t

        val cells = usedList.map {
            CategoryCell(it).apply {
                // The listener gets the clicked category, so the appended entry opens with
                // whatever id buildShopAllCate gave it; the city values come from the outer cell
                // through the labelled this.
                setOnCellClickListener {cate->
                    v.itemView.context.startShopCategoryActivity(cate.id, cityId = this@ShopCategoryCell.cityId, cityNameHint = this@ShopCategoryCell.cityNameHint)
                }
            }
        }

        v.recyclerView.addCells(cells)
    }

    override fun renderErrorLayout(v: RecyclerViewCellViewHolder) {

    }

}
