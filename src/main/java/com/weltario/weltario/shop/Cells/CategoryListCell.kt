/*
 * Shows a horizontal strip of shop category cells under a heading and reports taps to a
 * caller-supplied listener. The fixed category list is wrapped in
 * Observable.just(Resource.success(...)), so the base class receives one success value and no
 * loading or error state. On success the nested list is rebuilt from that list, with a hotel
 * category put in front when showHotel is set. Binding sets the item spacing and the heading text,
 * and hides the subtitle.
 */
package com.weltario.weltario.shop.Cells

import android.content.Context
import android.view.View
import android.view.ViewGroup

import androidx.lifecycle.Lifecycle

import com.jaychang.srv.SimpleCell
import com.weltario.weltario.R
import com.weltario.weltario.repositories.Resource
import com.weltario.weltario.shop.Dataclasses.ShopCategory
import com.weltario.weltario.utility.getWidthPixelToScreenWidth

import io.reactivex.Observable

class CategoryListCell(
    categoryList: List<ShopCategory>,
    lifecycle: Lifecycle,
    val listener: RecyclerViewCell.OnRecyclerViewCellItemClickListener<ShopCategory>,
    val showHotel: Boolean = false,
    val title: String? = null
) : RecyclerViewCell<Resource<List<ShopCategory>>, List<ShopCategory>>
    (
    Observable.just(Resource.success(categoryList)),
    lifecycle
) {
    override fun renderErrorLayout(v: RecyclerViewCellViewHolder) {
    }

    override fun renderLoadingLayout(v: RecyclerViewCellViewHolder) {
    }

    override fun renderSuccessLayout(t: List<ShopCategory>, v: RecyclerViewCellViewHolder) {
        // Existing cells are cleared before adding so that rendering again does not append a
        // second copy of every category.
        v.recyclerView.removeAllCells()
        // Copying into a mutable list leaves the caller's list untouched; for example, 3
        // categories with showHotel true give 4 cells, with the hotel category at index 0.
        val items = if (showHotel) {
            val list = t.toMutableList()
            list.add(0, ShopCategory.buildHotelCate(v.itemView.context))
            list
        } else {
            t
        }

        v.recyclerView.addCells(items.map {
            CategoryCell(it).apply {
                // Each inner cell forwards its own clicked item, so the listener learns which
                // category was tapped.
                setOnCellClickListener(object : SimpleCell.OnCellClickListener<ShopCategory>{
                    override fun onCellClicked(item: ShopCategory) {
                        listener.onItemClick(item)
                    }
                })
            }
        })
    }

    override fun onCreateViewHolder(
        parent: ViewGroup,
        cellView: View
    ): RecyclerViewCellViewHolder {
        return super.onCreateViewHolder(parent, cellView)
    }

    override fun onBindViewHolder(
        holder: RecyclerViewCellViewHolder,
        position: Int,
        context: Context,
        payload: Any?
    ) {
        super.onBindViewHolder(holder, position, context, payload)
        holder.recyclerView.setSpacingPixel(
            holder.recyclerView.getWidthPixelToScreenWidth(2.7f),
            0
        )
        // A null title falls back to the item_sub_type string resource.
        if(title != null){
            holder.title.text = title
        } else {
            holder.title.setText(R.string.item_sub_type)
        }
        holder.subTitle.visibility = View.GONE
    }
}
