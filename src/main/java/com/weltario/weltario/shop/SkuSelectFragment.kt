/*
 * Picker dialog listing every value of one item option, with the current value marked. The caller
 * must set pair (the option and its current value) before the view is created. onCreateView then
 * adds one ItemOptionCell per value, and the title is the option's parsed title.
 */
package com.weltario.weltario.shop

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import com.weltario.weltario.main.fragments.PickerDialogFragment
import com.weltario.weltario.shop.Cells.ItemOptionCell
import com.weltario.weltario.shop.Dataclasses.ShopItem

class SkuSelectFragment : PickerDialogFragment() {

    lateinit var pair : Pair<ShopItem.ItemOption, ShopItem.ItemOption.ItemOptionValue>
    private lateinit var selectedSku : Pair<ShopItem.ItemOption, ShopItem.ItemOption.ItemOptionValue>

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        selectedSku = pair
        val view = super.onCreateView(inflater, container, savedInstanceState)
        // Cells are added after super.onCreateView has built the base view. A value is marked
        // selected when it equals pair.second.
        addCells(pair.first.item_option_values.map {
            ItemOptionCell(Pair(pair.first,it), it == pair.second)
        })
        return view
    }

    override fun getTitle(): String {
        return pair.first.title.parse()
    }

}
