package com.weltario.weltario.shop.Dataclasses

import android.content.Context
import com.weltario.weltario.R
import com.weltario.weltario.main.data.DataFile
import com.weltario.weltario.main.data.MultipleLanguage

class ShopCategory(
    /**
     * The id of category.
     */
    val id: Int,
    /**
     * The image of the category.
     */
    val image: DataFile?,
    /**
     * The layout id.
     */
    val layout_id: Int,
    /**
     * Whether the products must belong to the city.
     */
    val product_must_belong_city: Boolean?,
    /**
     * The banners of the category.
     */
    val shop_category_banner: List<ShopBanner>,
    /**
     * Parent id of this category
     */
    val parent_id: Int,
    /**
     * The children categories
     */
    val children: List<ShopCategory>,
    /**
     * The name of category.
     */
    val name: MultipleLanguage?,
)
{
    companion object
    {
        /**
         * ID of the category which displays all items.
         */
        val ALL_CAT_ID = 0

        // Only code inside ShopCategory can change this. -999 keeps the hotel entry distinct from
        // ALL_CAT_ID.
        var HOTEL_CAT_ID = -999
            private set

        fun buildHotelCate(context: Context): ShopCategory
        {
            // This category is built locally, with -1 for layout_id and parent_id, and no image,
            // banners or children.
            return ShopCategory(
                HOTEL_CAT_ID,
                null,
                -1,
                null,
                listOf(),
                -1,
                listOf(),
                MultipleLanguage.fromContext(context, R.string.hotel)
            )
        }

        fun buildShopAllCate(context: Context): ShopCategory
        {
            // Uses the same -1 placeholders as the hotel entry, but with a fixed default image.
            return ShopCategory(
                ALL_CAT_ID,
                DataFile("https://oss.storefront.example/app/image/shop/default_shop.jpg", null, null, null),
                -1,
                null,
                listOf(),
                -1,
                listOf(),
                MultipleLanguage.fromContext(context, R.string.check_shop_product)
            )
        }
    }
}
