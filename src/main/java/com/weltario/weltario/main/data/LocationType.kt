/*
 * Resolves location category ids into icons and localized names. Category data comes from
 * LocationCateRepository and is searched by getTypeWithID, which every remote icon and name lookup
 * goes through. The two res-id mappers skip the repository and map ids "1" to "5" to bundled
 * drawables. Remote icon loads pass the category's image URL to Glide, either straight into an
 * ImageView or as a Bitmap handed to a callback.
 */
package com.weltario.weltario.main.data

import android.content.Context
import android.graphics.Bitmap
import android.util.Log
import android.widget.ImageView
import com.bumptech.glide.Glide
import com.bumptech.glide.request.target.SimpleTarget
import com.bumptech.glide.request.transition.Transition
import com.weltario.weltario.R
import com.weltario.weltario.app.WeltarioPreferenceManager
import com.weltario.weltario.repositories.LocationCateRepository

class LocationType {
    companion object {
        private const val TYPE_PINNED_ID = "type_pinned" // 本地顯示用的id
        private const val TYPE_ALL_ID = "type_all" // 本地顯示用的id
        private val TYPE_ALL_RES_ID = R.drawable.icon_type_all // 本地顯示用的id
        const val LOCATION_TYPE_SHOPPING = "1"
        const val LOCATION_TYPE_ATTRACTION = "2"
        const val LOCATION_TYPE_HOTEL = "3"
        const val LOCATION_TYPE_TRANSPORTATION = "4"
        const val LOCATION_TYPE_RESTAURANT = "5"
        const val LOCATION_TYPE_VENDING_MACHINE = "6"
        const val LOCATION_TYPE_NIGHTLIFE = "7"

        /**
         * The categories that LocationCateRepository holds; until they arrive, every id lookup
         * returns null, so icons load nothing and names come back empty.
         */
        private val locationCategories get() = LocationCateRepository.getLocationTypeSync()

        fun loadIcon(id: String?, imageView: ImageView) {
            id ?: return

            // The "all" pseudo-type has no repository entry, so it shows a bundled drawable
            // instead of a category URL.
            if (id == TYPE_ALL_ID) {
                Glide.with(imageView.context).load(TYPE_ALL_RES_ID).into(imageView)
            } else {
                Glide.with(imageView.context).load(getTypeWithID(id)?.image?.url).into(imageView)
            }
        }

        fun loadItinIcon(id: String?, imageView: ImageView) {
            id ?: return
            // Picks image_itinerary rather than image, which is the only difference from
            // loadIcon's remote branch.
            Glide.with(imageView.context).load(getTypeWithID(id)?.image_itinerary?.url).into(imageView)
        }

        fun getTypeNameWithId(id: String?): String {
            // A null id returns "" without logging, while an unknown id logs an error first;
            // either way the caller gets the same "" as for an empty name.
            id ?: return ""
            return getTypeWithID(id)?.let { WeltarioPreferenceManager.parseLanguage(it.name) } ?: run {
                Log.e("LocationType", "Location id not Found")
                ""
            }
        }

        fun lodeIconBitMapWithCallBack(context: Context, id: String, callBack: (Bitmap) -> Unit) {
            // The callback runs only when the category is found and Glide finishes loading; an
            // unknown id or a failed load never invokes it.
            getTypeWithID(id)?.let {
                Glide.with(context).asBitmap().load(it.image?.url).into(object : SimpleTarget<Bitmap>() {
                    override fun onResourceReady(resource: Bitmap, transition: Transition<in Bitmap>?) {
                        callBack(resource)
                    }
                })
            }
        }

        fun getItinIconResIdWithId(id: String?): Int? {
            // Covers ids "1" to "5" only, matching LOCATION_TYPE_SHOPPING through
            // LOCATION_TYPE_RESTAURANT; "6", "7", null or any other id return null.
            return when (id) {
                "1" -> R.drawable.itin_icon_shopping
                "2" -> R.drawable.itin_icon_view
                "3" -> R.drawable.itin_icon_hotel
                "4" -> R.drawable.itin_icon_transport
                "5" -> R.drawable.itin_icon_food
                else -> {
                    null
                }
            }
        }

        fun getIconResIdWithID(id: String?): Int? {
            // Same id set as getItinIconResIdWithId but with map drawables, so "6" returns null
            // here too.
            return when (id) {
                "1" -> R.drawable.map_icon_shopping
                "2" -> R.drawable.map_icon_view
                "3" -> R.drawable.map_icon_hotel
                "4" -> R.drawable.map_icon_transport
                "5" -> R.drawable.map_icon_food
                else -> {
                    null
                }
            }
        }

        private fun getTypeWithID(id: String): DataLocationCategory? {
            // Linear scan in list order: with duplicate category_id values the first match wins,
            // and a null list gives null.
            locationCategories?.let {
                for (type in it) {
                    if (type.category_id == id) {
                        return type
                    }
                }
            }
            return null
        }
    }
}
