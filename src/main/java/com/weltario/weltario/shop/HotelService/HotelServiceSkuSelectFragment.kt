/*
 * A picker dialog that lists every value of one item option as a cell, with the cell equal to the
 * current choice marked. Callers must set pair before the view is created or the title is read.
 * Both onCreateView and getTitle read pair, and the dialog title is the option's parsed title.
 */
package com.weltario.weltario.shop.HotelService

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup

import com.weltario.weltario.main.fragments.PickerDialogFragment
import com.weltario.weltario.shop.HotelService.Cells.HotelServiceItemOptionCell
import com.weltario.weltario.shop.HotelService.data.HotelServiceItem

class HotelServiceSkuSelectFragment : PickerDialogFragment() {
    private lateinit var selectedSku: Pair<HotelServiceItem.HotelServiceItemOption, HotelServiceItem.HotelServiceItemOption.HotelServiceItemOptionValue>
    lateinit var pair: Pair<HotelServiceItem.HotelServiceItemOption, HotelServiceItem.HotelServiceItemOption.HotelServiceItemOptionValue>

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        selectedSku = pair
        val view = super.onCreateView(inflater, container, savedInstanceState)
        // Each cell gets the option together with one of its values, and only the value equal to
        // pair.second is flagged as selected.
        addCells(pair.first.hotel_service_item_option_values.map { HotelServiceItemOptionCell(Pair(pair.first, it), it == pair.second) })
        return view
    }

    override fun getTitle(): String {
        return pair.first.title.parse()
    }
}
