/*
 * Supplies an empty row that takes the space of the location card layout. Nothing is bound into
 * it, and its Int data, which defaults to 0, is never read here.
 */
package com.weltario.weltario.itin.cells

import android.content.Context
import android.view.View
import android.view.ViewGroup

import com.jaychang.srv.SimpleCell
import com.jaychang.srv.SimpleViewHolder
import com.weltario.weltario.R

/**
 * No-op cell
 */
class ItinPaddingCell(data: Int = 0) : SimpleCell<Int, ItinPaddingCell.ItinPaddingCellViewHolder>(
    data
) {
    override fun onCreateViewHolder(parent: ViewGroup, cellView: View): ItinPaddingCellViewHolder {
        return ItinPaddingCellViewHolder(cellView)
    }

    override fun getLayoutRes(): Int {
        return R.layout.itin_location_card_cell
    }

    /**
     * Left empty on purpose: the layout is shown exactly as inflated.
     */
    override fun onBindViewHolder(
        holder: ItinPaddingCellViewHolder,
        position: Int,
        context: Context,
        payload: Any?
    ) {
    }

    class ItinPaddingCellViewHolder(view: View) : SimpleViewHolder(view)
}
