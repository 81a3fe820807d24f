/*
 * Shows one payment option as a list row holding a title and a radio button. The
 * ShopItemSelection.PayWith value is the cell's item, while title and selected come from the
 * constructor and are written to the views on each bind. Because selected is a var, it can be
 * changed after construction and applies on the next bind.
 */
package com.weltario.weltario.shop.Cells

import android.content.Context
import android.view.View
import android.view.ViewGroup

import com.jaychang.srv.SimpleCell
import com.jaychang.srv.SimpleViewHolder
import com.weltario.weltario.R
import com.weltario.weltario.shop.Dataclasses.ShopItemSelection
import kotlinx.android.synthetic.main.pay_selection_cell.view.*

class PaySelectionCell(
        val payWith: ShopItemSelection.PayWith,
        val title: String,
        var selected:Boolean = false
): SimpleCell<ShopItemSelection.PayWith, PaySelectionCell.PaySelectionCellViewHolder>(payWith){
    override fun getLayoutRes(): Int {
        return R.layout.pay_selection_cell
    }

    override fun onCreateViewHolder(parent: ViewGroup, cellView: View): PaySelectionCellViewHolder {
        return PaySelectionCellViewHolder(cellView)
    }

    class PaySelectionCellViewHolder(view: View):SimpleViewHolder(view){
        val text = view.textView252
        val radioButton = view.radio_button
    }

    override fun onBindViewHolder(holder: PaySelectionCellViewHolder, position: Int, context: Context, payload: Any?) {
        holder.text.setText(title)
        // Only the radio button's selected state is set here, and no click listener is attached in
        // this cell.
        holder.radioButton.setSelected(selected)
    }
}
