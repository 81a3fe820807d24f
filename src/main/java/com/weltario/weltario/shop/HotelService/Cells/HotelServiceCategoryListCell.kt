/*
 * Cell that shows a titled nested list of category tiles. The given list is wrapped in a success
 * Resource and emitted once through Observable.just, so the base cell receives data that is
 * already loaded and draws it through renderSuccessLayout. Each tile's click is forwarded to the
 * listener passed in, and the header shows only the given title with the subtitle hidden.
 */
package com.weltario.weltario.shop.HotelService.Cells

import android.content.Context
import android.view.View
import android.view.ViewGroup

import androidx.lifecycle.Lifecycle

import com.weltario.weltario.repositories.Resource
import com.weltario.weltario.shop.Cells.RecyclerViewCell
import com.weltario.weltario.shop.HotelService.data.HotelServiceCategory
import com.weltario.weltario.utility.getWidthPixelToScreenWidth

import io.reactivex.Observable

class HotelServiceCategoryListCell(
        hotelServiceCategoryList: List<HotelServiceCategory>,
        lifecycle: Lifecycle,
        val listener: RecyclerViewCell.OnRecyclerViewCellItemClickListener<HotelServiceCategory>,
        val title: String
) : RecyclerViewCell<Resource<List<HotelServiceCategory>>, List<HotelServiceCategory>>(
        Observable.just(Resource.success(hotelServiceCategoryList)),
        lifecycle
) {

    /**
     * Clears the nested list before adding, so a second render replaces the tiles instead of
     * appending to them, and an empty list leaves the row empty.
     */
    override fun renderSuccessLayout(t: List<HotelServiceCategory>, v: RecyclerViewCellViewHolder) {
        v.recyclerView.removeAllCells()
        v.recyclerView.addCells(
                t.map {category ->
                    HotelServiceCategoryCell(category).apply {
                        setOnCellClickListener {
                            // it is the clicked tile's category, which is handed to the listener
                            // unchanged.
                            listener.onItemClick(it)
                        }
                    }
                })
    }

    /**
     * Left empty because the single emitted value is always a success, so nothing here needs an
     * error or loading view.
     */
    override fun renderErrorLayout(v: RecyclerViewCellViewHolder) {}
    override fun renderLoadingLayout(v: RecyclerViewCellViewHolder) {}

    override fun onCreateViewHolder(parent: ViewGroup, cellView: View): RecyclerViewCellViewHolder {
        return super.onCreateViewHolder(parent, cellView)
    }

    override fun onBindViewHolder(holder: RecyclerViewCellViewHolder, position: Int, context: Context, payload: Any?) {
        super.onBindViewHolder(holder, position, context, payload)
        // The horizontal gap between tiles comes from the same width helper the tiles use for
        // their size, and the vertical spacing is 0.
        holder.recyclerView.setSpacingPixel(holder.recyclerView.getWidthPixelToScreenWidth(2.7f), 0)
        holder.title.text = title
        // The subtitle is hidden because this cell has only a title to show.
        holder.subTitle.visibility = View.GONE
    }

}
