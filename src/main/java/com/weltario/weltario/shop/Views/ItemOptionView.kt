/*
 * A LinearLayout row that shows one title and value pair, taken from a shop item option, a hotel
 * service option or a date. Its only constructor takes an AttributeSet, so it is built from XML.
 * Both text views are looked up once after inflation.
 */
package com.weltario.weltario.shop.Views

import android.content.Context
import android.util.AttributeSet
import android.view.LayoutInflater
import android.widget.LinearLayout
import android.widget.TextView

import com.weltario.weltario.R
import com.weltario.weltario.shop.Dataclasses.ShopItem
import com.weltario.weltario.shop.HotelService.data.HotelServiceItem
import com.weltario.weltario.utility.toddmmyyyyy

import java.util.Date

class ItemOptionView : LinearLayout {
    private val titleText: TextView
    private val valueText: TextView

    constructor(context: Context, attributeSet: AttributeSet) : super(context, attributeSet) {
        // attachToRoot true adds the inflated children to this layout, so the findViewById calls
        // below can find them.
        LayoutInflater.from(context).inflate(R.layout.item_option_layout, this, true)
        titleText = findViewById(R.id.title)
        valueText = findViewById(R.id.option_value)
    }

    /**
     * The key supplies the option name and the value supplies the chosen value. Both titles go
     * through parse() before display.
     */
    fun setUpWithShopItemOption(mutableEntry: Map.Entry<ShopItem.ItemOption, ShopItem.ItemOption.ItemOptionValue>) {
        titleText.text = mutableEntry.key.title.parse()
        valueText.text = mutableEntry.value.title.parse()
    }

    fun setupWithHotelServiceOption(mutableEntry: MutableMap.MutableEntry<HotelServiceItem.HotelServiceItemOption, HotelServiceItem.HotelServiceItemOption.HotelServiceItemOptionValue>) {
        titleText.text = mutableEntry.key.title.parse()
        valueText.text = mutableEntry.value.title.parse()
    }

    fun setupWithDate(date: Date?) {
        // A null date leaves whatever text the row already shows.
        if (date == null)
            return

        titleText.text = context.getString(R.string.date)
        valueText.text = date.toddmmyyyyy()
    }
}
