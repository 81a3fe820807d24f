/*
 * A location category that can serve as a WeltarioPicker item. Its label comes from the localized
 * name, and its icon is chosen from category_id.
 */
package com.weltario.weltario.main.data

import com.weltario.weltario.R
import com.weltario.weltario.views.WeltarioPicker

class DataLocationCategory (val id: Int?, val order: Int?, val image: DataFile?, val image_itinerary: DataFile?,
                            val category_id: String?, val name: MultipleLanguage,
                            val tags: List<DataLocationTypeTag>?) : WeltarioPicker.PickerItem
{

    // Recomputed by calling name.parse() on every read, so nothing is cached.
    override val itemString: String get() {
        return name.parse()
    }

    // Maps the string category_id to a drawable, so "7" gives icon_location_drink. Id "6", any
    // unlisted id and a null id all fall through to icon_location_all.
    fun getIconRes(): Int {
        return when (category_id) {
            "1" -> R.drawable.icon_location_shop
            "2" -> R.drawable.icon_location_mountain
            "3" -> R.drawable.icon_location_bed
            "4" -> R.drawable.icon_location_airport
            "5" -> R.drawable.icon_location_food
            "7" -> R.drawable.icon_location_drink
            else -> R.drawable.icon_location_all
        }
    }
}
