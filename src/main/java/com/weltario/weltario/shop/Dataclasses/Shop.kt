package com.weltario.weltario.shop.Dataclasses

import com.weltario.weltario.app.WeltarioPreferenceManager
import com.weltario.weltario.main.data.DataCity
import com.weltario.weltario.main.data.DataFile
import com.weltario.weltario.main.data.DataLocation
import com.weltario.weltario.main.data.MultipleLanguage
import java.util.Currency
import java.util.Date
import java.util.Locale

data class Shop(
    /**
     * The city which the shop belongs to.
     */
    val city: DataCity?,
    /**
     * The date of created.
     */
    val ctime: Date?,
    /**
     * The name of the shop.
     */
    val name: MultipleLanguage,
    /**
     * The currency of the shop.
     */
    val currency: Currency?,
    /**
     * The ID of the city which the shop belongs to.
     */
    val city_id: String?,
    /**
     * Is the shop recommended?
     */
    val is_recommend: Boolean,
    /**
     * An order number to indicate the order.
     */
    val order: Int,
    /**
     * The minimum price to get free shipping.
     */
    val free_delivery_min_price: Int?,
    /**
     * The wechat.
     */
    val wechat: String?,
    /**
     * The geo location of shop.
     */
    val location: DataLocation?,
    /**
     * The date of last modification.
     */
    val mtime: Date?,
    /**
     * The images of shop.
     */
    val images: MultiLangugeImages?,
    /**
     * The price range.
     */
    val price_range: Int?,
    val is_b_and_m: Boolean,
    /**
     * THe ID of the geo location.
     */
    val location_id: String?,
    /**
     * The id of shop.
     */
    val id: Int,
    /**
     * The description of shop.
     */
    val description: MultipleLanguage?,
    /**
     * The whatsapp.
     */
    val whatsapp: String?,
    /**
     * The review score of shop.
     */
    val review_score: Float?
)
{
    /**
     * Holds one optional image list per language; phase() picks among them for the current app
     * locale.
     */
    class MultiLangugeImages(
        val fr: List<DataFile>?,
        val en: List<DataFile>?,
        val zh_hans: List<DataFile>?,
        val ko: List<DataFile>?,
        val zh_hant: List<DataFile>?,
        val ja: List<DataFile>?,
        val es: List<DataFile>?
    )
    {
        /**
         * Picks the images for the current locale, falling back to English.
         */
        fun phase(): List<DataFile>? {
            // The when branches use equals, so language and country must match exactly. zh_HK, ko,
            // fr or es all fall through to en.
            return when (WeltarioPreferenceManager.currentLocale)
            {
                Locale.SIMPLIFIED_CHINESE ->
                    zh_hans ?: en
                // A missing language list falls back to en. The result is null only when en is
                // null as well.
                Locale.TRADITIONAL_CHINESE ->
                    zh_hant ?: en
                Locale.JAPANESE ->
                    ja ?: en
                Locale.CHINA ->
                    zh_hans ?: en
                Locale.JAPAN ->
                    ja ?: en
                else ->
                    en
            }
        }
    }
}
