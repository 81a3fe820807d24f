/*
 * Stores and reads app-wide user settings in the default SharedPreferences: preferred currency, UI
 * language, a tutorial flag, a shop flag, an auth token and capped search histories. Reads fall
 * back to values derived from the device locale when nothing is stored or the stored value is not
 * recognised. Language is saved as Locale.toLanguageTag and compared against the four supported
 * locales when read back, so getCurrentLocale, getServerNeededLocale and the text-picking
 * parseLanguage depend on setLocale writing those same tags. The preferences are opened when the
 * object is first touched, so WeltarioApplication must be able to supply a context before any
 * member is used.
 */
package com.weltario.weltario.app

import android.annotation.SuppressLint
import android.content.SharedPreferences
import android.os.Build
import android.preference.PreferenceManager
import android.util.Log
import com.google.gson.Gson
import com.google.gson.reflect.TypeToken
import com.weltario.weltario.hotel.dataclasses.HotelSearchHistory
import com.weltario.weltario.main.data.Address
import com.weltario.weltario.main.data.MultiLangAddress
import com.weltario.weltario.main.data.MultipleLanguage
import java.util.Currency
import java.util.Locale

/**
 * The object keeps a Context in a field for its whole lifetime; the annotation silences the lint
 * warning about that.
 */
@SuppressLint("StaticFieldLeak")
object PrefenceManager {

    //Locale
    val LANG_ZH_HANT = Locale.TRADITIONAL_CHINESE
    val LANG_ZH_HANS = Locale.SIMPLIFIED_CHINESE
    val LANG_EN = Locale.ENGLISH
    val LANG_JA = Locale.JAPAN

    //Currency
    val CURRENCY_CNY = Currency.getInstance("CNY")
    val CURRENCY_HKD = Currency.getInstance("HKD")
    val CURRENCY_USD = Currency.getInstance("USD")
    val CURRENCY_EUR = Currency.getInstance("EUR")
    val CURRENCY_CAD = Currency.getInstance("CAD")
    val CURRENCY_AUD = Currency.getInstance("AUD")
    val CURRENCY_GBP = Currency.getInstance("GBP")
    val CURRENCY_NZD = Currency.getInstance("NZD")
    val CURRENCY_JPY = Currency.getInstance("JPY")
    val CURRENCY_KRW = Currency.getInstance("KRW")
    val CURRENCY_SGD = Currency.getInstance("SGD")
    val CURRENCY_CHF = Currency.getInstance("CHF")
    val CURRENCY_TWD = Currency.getInstance("TWD")

    /**
     * Lookups use find, which returns the first element whose code matches; any code not in this
     * list is treated as unsupported.
     */
    private val SUPPORTED_CURRENCIES = listOf( CURRENCY_CNY, CURRENCY_HKD, CURRENCY_USD , CURRENCY_EUR , CURRENCY_CAD , CURRENCY_AUD , CURRENCY_GBP , CURRENCY_NZD , CURRENCY_JPY , CURRENCY_KRW , CURRENCY_SGD , CURRENCY_CHF , CURRENCY_CHF , CURRENCY_TWD )

    fun getActiveCurrencyCode(): String = getActiveCurrency().currencyCode

    fun getActiveCurrency() : Currency {
        // An unset key gives the empty default and falls to getDefaultCurrency; a stored code
        // outside the list also falls back, e.g. a saved "THB" yields the locale-based currency.
        val code = sharedPreference.getString(CURRENCY_PREFENCE_TAG, "")

        if(!code.isNullOrEmpty()) {
            return SUPPORTED_CURRENCIES.find { it.currencyCode == code } ?: getDefaultCurrency()
        } else {
            return getDefaultCurrency()
        }
    }

    private fun getDefaultCurrency(): Currency {
        // From API 24 the configuration holds a locale list and index 0 is the primary one; older
        // versions expose a single deprecated locale.
        val locale = if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            WeltarioApplication.getApplicationContext().resources.configuration.locales[0]
        } else {
            @Suppress("DEPRECATION")
            WeltarioApplication.getApplicationContext().resources.configuration.locale
        }

        // Currency.getInstance(Locale) throws for a locale with no country, such as plain "en",
        // hence the catch; en_GB gives GBP, ja_JP gives JPY, th_TH gives THB, which is not listed,
        // so USD.
        return try {
            val currency = Currency.getInstance(locale)
            SUPPORTED_CURRENCIES.find { it.currencyCode == currency.currencyCode } ?: CURRENCY_USD
        } catch (e: Exception) {
            e.printStackTrace()
            CURRENCY_USD
        }
    }

    private val context = WeltarioApplication.getApplicationContext()
    //Share preference keys
    private const val MAP_PREFENCE_TAG = "map_prefence_tag"
    private const val CURRENCY_PREFENCE_TAG = "currency_prefence_tag"
    private const val TOKEN_TAG = "token_tag"

    private const val LANGUAGE_PREFERENCE_TAG = "LANGUAGE_PREFERENCE_TAG"

    private const val HOTEL_SEARCH_TAG = "hotel_search_tag"
    private const val SHOP_SEARCH_TAG = "shop_search_tag"
    private const val ITEM_SEARCH_TAG = "item_search_tag"

    private const val SHOULD_SHOULD_MAIN_TUTOR_TAG = "should_show_main_tutor_tag"

    private const val SHOW_SHOP = "show_shop"

    /**
     * Must stay below context: object properties initialise top to bottom, so declaring this
     * earlier would read context before it is set.
     */
    private val sharedPreference: SharedPreferences = PreferenceManager.getDefaultSharedPreferences(context)

    /**
     * Defaults to true, so the tutorial counts as unseen until setMainTutorShown stores false.
     */
    fun shouldShouldMainTutor() = sharedPreference.getBoolean(SHOULD_SHOULD_MAIN_TUTOR_TAG, true)

    fun setMainTutorShown() = sharedPreference.edit().putBoolean(SHOULD_SHOULD_MAIN_TUTOR_TAG,false).apply()


    /**
     * These three share the SHOW_SHOP key: the first writes false, the second writes true, and the
     * reader defaults to true when neither has run.
     */
    fun checkInBefore() = sharedPreference.edit().putBoolean(SHOW_SHOP, false).apply()
    fun showShopBefore() = sharedPreference.edit().putBoolean(SHOW_SHOP, true).apply()
    fun shouldNotifyCheckOut() = sharedPreference.getBoolean(SHOW_SHOP, true)

    /**
     * The code is stored unchecked; getActiveCurrency ignores any value not in
     * SUPPORTED_CURRENCIES. Inside the scope block, apply() resolves to Editor.apply, which writes
     * asynchronously.
     */
    fun setUserPreferCurrency(currency: String) {
        sharedPreference.edit()
            .apply {
                putString(CURRENCY_PREFENCE_TAG, currency)
                apply()
            }
    }

    /**
     * Each branch writes the same tag; the when only limits input to the four locales. Equality is
     * Locale.equals, so Locale("en", "US") is not LANG_EN and throws without writing anything.
     */
    fun setLocale(locale: Locale) {


        when {
            locale == LANG_ZH_HANT -> {
                sharedPreference.edit().putString(LANGUAGE_PREFERENCE_TAG, locale.toLanguageTag()).apply()
            }
            locale == LANG_ZH_HANS -> {
                sharedPreference.edit().putString(LANGUAGE_PREFERENCE_TAG, locale.toLanguageTag()).apply()
            }
            locale == LANG_EN -> {
                sharedPreference.edit().putString(LANGUAGE_PREFERENCE_TAG, locale.toLanguageTag()).apply()
            }
            locale == LANG_JA -> {
                sharedPreference.edit().putString(LANGUAGE_PREFERENCE_TAG, locale.toLanguageTag()).apply()
            }
            else -> throw IllegalArgumentException("Setting locale which is not supported")
        }


    }

    fun getCurrentLocale(): Locale {
        val language = sharedPreference.getString(LANGUAGE_PREFERENCE_TAG, "")

        if(language.isNullOrBlank()) {
            //Fall back to the device's default locale
            return getDefaultLocale()
        }

        // Tags are compared exactly: ENGLISH is "en", JAPAN is "ja-JP", the Chinese constants are
        // "zh-TW" and "zh-CN", so a stored "ja" matches nothing and falls to the device default.
        return try {
            when {
                language == LANG_ZH_HANT.toLanguageTag() -> LANG_ZH_HANT
                language == LANG_ZH_HANS.toLanguageTag() -> LANG_ZH_HANS
                language == LANG_EN.toLanguageTag() -> LANG_EN
                language == LANG_JA.toLanguageTag() -> LANG_JA
                else -> getDefaultLocale()
            }
        } catch (e : Exception) {
            getDefaultLocale()
        }

    }

    private fun getDefaultLocale() : Locale {
        val locale = Locale.getDefault()
        val language = locale.language
        val country = locale.country


        // Chinese with country CN maps to simplified; Chinese with any other country, including
        // none or SG, maps to traditional. Every other language maps to English.
        return when (language) {
            "zh" -> {
                when(country) {
                    "CN" -> LANG_ZH_HANS
                    else -> LANG_ZH_HANT
                }
            }
            "ja" -> LANG_JA
            "en" -> LANG_EN
            else -> LANG_EN
        }


    }

    //Maps the current locale to the language code the server expects
    fun getServerNeededLocale(): String {
        val locale = getCurrentLocale()

        // Turns the resolved locale into the server's language codes, e.g. LANG_ZH_HANS becomes
        // "zh_hans".
        return when {
            locale == LANG_ZH_HANT -> "zh_hant"
            locale == LANG_ZH_HANS -> "zh_hans"
            locale == LANG_EN -> "en"
            locale == LANG_JA -> "ja"

            else -> "en"
        }
    }

    /**
     * A null container and a missing translation both yield an empty string; unlike the address
     * overload there is no English fallback.
     */
    fun parseLanguage(multipleLanguage : MultipleLanguage?): String {
        multipleLanguage ?: return ""

        val locale = PrefenceManager.getCurrentLocale()

        val textInterested = if(locale == LANG_ZH_HANT) {
            multipleLanguage.zh_hant
        } else if(locale == LANG_EN) {
            multipleLanguage.en
        } else if (locale == LANG_ZH_HANS) {
            multipleLanguage.zh_hans
        } else if(locale == LANG_JA) {
            multipleLanguage.ja
        } else {
            multipleLanguage.en
        }

        return textInterested ?: ""
    }
    fun parseLanguage(multipleLanguageAddress : MultiLangAddress?): String {
        multipleLanguageAddress ?: return ""

        // Reads the stored tag directly instead of using getCurrentLocale, so with nothing stored
        // the choice rests on the device country alone.
        val lan =    sharedPreference.getString(LANGUAGE_PREFERENCE_TAG, "")
        Log.d("locale debug", Locale.getDefault().toString())

        if (lan == ""){

            // CN picks simplified, HK or TW traditional, anything else English; a zh_SG device
            // therefore gets English here while getDefaultLocale would pick traditional.
            return when(Locale.getDefault().getCountry()){
                "CN" -> pharseAddress(multipleLanguageAddress.zh_hans)?:""
                "HK", "TW" -> pharseAddress(multipleLanguageAddress.zh_hant)?:""
                else  ->pharseAddress(multipleLanguageAddress.en)?:""

            }

        }

        // Chinese addresses fall back to the English address when the requested one is null; a
        // stored Japanese tag reaches the final branch and uses English.
        if (lan == LANG_ZH_HANT.toLanguageTag()){
            return pharseAddress(multipleLanguageAddress.zh_hant ?: multipleLanguageAddress.en)?:""
        }

        if (lan == LANG_ZH_HANS.toLanguageTag()){
            return pharseAddress(multipleLanguageAddress.zh_hans ?: multipleLanguageAddress.en)?:""
        }

        if (lan == LANG_EN.toLanguageTag()){
            return pharseAddress(multipleLanguageAddress.en)?:""
        }
        else {
            return pharseAddress(multipleLanguageAddress.en)?:""
        }


    }

    private fun pharseAddress( address : Address?): String? {

        if (address == null){
            return null
        }
        // Formats as country, comma, locality, space, street: "Japan", "Tokyo", "1-1 Ginza" gives
        // "Japan, Tokyo 1-1 Ginza".
        return "${address.country}, ${address.locality} ${address.street}"
    }


    fun getHotelSearchHistory(): MutableList<HotelSearchHistory> {
        val hotelSearchListString = sharedPreference.getString(HOTEL_SEARCH_TAG, null)
        if (hotelSearchListString != null) {
            val gson = Gson()
            // An unset key or any parse failure, such as corrupted JSON, returns a fresh empty
            // list, so callers can always mutate the result.
            return try {
                gson.fromJson(
                        hotelSearchListString,
                        object : TypeToken<MutableList<HotelSearchHistory>>() {}.type
                ) as MutableList<HotelSearchHistory>
            } catch (e: Exception) {
                mutableListOf<HotelSearchHistory>()
            }
        }
        return mutableListOf<HotelSearchHistory>()
    }

    fun addToHotelSearchHistory(p: HotelSearchHistory) {
        val pinList = getHotelSearchHistory()
        // Capped at 10: when full, the oldest entry at index 0 is dropped and p appended, keeping
        // size 10 without the last-entry check. Below the cap p is skipped only if it equals the
        // last entry by HotelSearchHistory's equals, e.g. [a,b] plus b stays [a,b], plus c becomes
        // [a,b,c].
        if (pinList.size >= 10) {
            //Remove first one
            pinList.removeAt(0)

            //Put newest to bottom
            pinList.add(p)
        } else {

            if (pinList.isEmpty() || pinList.lastOrNull() != p)
                pinList.add(p)
        }
        val gson = Gson()
        sharedPreference.edit().apply {
            putString(HOTEL_SEARCH_TAG, gson.toJson(pinList))
            apply()
        }
    }


    fun addToItemSearchHistory(keyword: String) {
        // Copied to a mutable list because the getter returns a read-only List.
        val pinList = getItemSearchHistory().toMutableList()
        // Same scheme with a cap of 2: [x,y] plus z becomes [y,z].
        if (pinList.size >= 2) {
            //Remove first one
            pinList.removeAt(0)

            //Put newest to bottom
            pinList.add(keyword)
        } else {

            if (pinList.isEmpty() || pinList.lastOrNull() != keyword)
                pinList.add(keyword)
        }
        val gson = Gson()
        sharedPreference.edit().apply {
            putString(ITEM_SEARCH_TAG, gson.toJson(pinList))
            apply()
        }
    }

    fun getItemSearchHistory(): List<String> {
        val pinListString = sharedPreference.getString(ITEM_SEARCH_TAG, null)
        if (pinListString != null) {
            val gson = Gson()
            return try {
                // fromJson can return null, for example for an empty string, so the Elvis supplies
                // an empty list.
                gson.fromJson(pinListString, object : TypeToken<List<String>>() {}.type)
                    ?: listOf<String>()
            } catch (e: Exception) {
                listOf<String>()
            }
        }
        return listOf<String>()
    }
    /**
     * Parses the same way as getItemSearchHistory but from SHOP_SEARCH_TAG.
     */
    fun getShopSearchHistory(): List<String> {
        val pinListString = sharedPreference.getString(SHOP_SEARCH_TAG, null)
        if (pinListString != null) {
            val gson = Gson()
            return try {
                gson.fromJson(pinListString, object : TypeToken<List<String>>() {}.type)
                    ?: listOf<String>()
            } catch (e: Exception) {
                listOf<String>()
            }
        }
        return listOf<String>()
    }

    fun saveToken(token: String) {
        // commit writes synchronously, so the token is persisted when saveToken returns; the other
        // setters use asynchronous apply.
        sharedPreference.edit().putString(TOKEN_TAG, token).commit()
    }



    /**
     * Returns null when no token has been saved or after removeToken.
     */
    fun getToken(): String? = sharedPreference.getString(TOKEN_TAG, null)



    fun removeToken() {
        sharedPreference.edit().remove(TOKEN_TAG).apply()
    }



}
