/*
 * Shows one value of a shop item option as a row with a radio button. The cell's data is a pair of
 * the option and one of its values. selected is a mutable flag read only while binding, so
 * changing it shows on screen only after the cell is bound again.
 */
package com.weltario.weltario.shop.Cells

import android.content.Context
import android.view.View
import android.view.ViewGroup
import android.widget.TextView

import com.jaychang.srv.SimpleCell
import com.jaychang.srv.SimpleViewHolder
import com.weltario.weltario.R
import com.weltario.weltario.shop.Dataclasses.ShopItem
import com.weltario.weltario.views.RadioButton

class ItemOptionCell(option: Pair<ShopItem.ItemOption, ShopItem.ItemOption.ItemOptionValue>,
                     var selected: Boolean = false):
        SimpleCell<Pair<ShopItem.ItemOption, ShopItem.ItemOption.ItemOptionValue>, ItemOptionCell.ItemOptionCellViewHolder>(option) {
    override fun onCreateViewHolder(parent: ViewGroup, cellView: View): ItemOptionCellViewHolder {
        return ItemOptionCellViewHolder(cellView)
    }

    /**
     * Only the pair's second element, the option value, supplies the visible title. The option in
     * first is not read here.
     */
    override fun onBindViewHolder(holder: ItemOptionCellViewHolder, position: Int, context: Context, payload: Any?) {
        holder.name.text = item.second.title.parse()
        holder.radioButton.isSelected = selected
    }

    override fun getLayoutRes(): Int {
        return R.layout.item_option_cell
    }

    class ItemOptionCellViewHolder(view: View): SimpleViewHolder(view) {
        val name: TextView = view.findViewById(R.id.textView275)
        val radioButton: RadioButton = view.findViewById(R.id.radio_button)
    }
}
