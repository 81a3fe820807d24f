/*
 * Persists user settings in the app's default SharedPreferences and reads them back with
 * fallbacks: the tutorial and shop flags, the preferred currency, the UI language, the auth token,
 * the itinerary auto-save flag and search histories. The currency and language getters read the
 * stored string on every access and derive a default from the device locale when it is missing or
 * not recognized. The chosen language then decides which translation `parseLanguage` picks and
 * which code `getServerNeededLocale` returns. Search histories are stored as Gson JSON lists, and
 * each add is a read, modify and rewrite of the whole list.
 */
package com.weltario.weltario.app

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

object WeltarioPreferenceManager {
    /**
     * Captured once, when the object is first touched, so `WeltarioApplication` must already be
     * able to supply its context before any member here is used.
     */
    private val context = WeltarioApplication.getApplicationContext()
    private val sharedPreference = PreferenceManager.getDefaultSharedPreferences(context)

    private const val CURRENCY_PREFENCE_TAG = "currency_prefence_tag"
    private const val LANGUAGE_PREFERENCE_TAG = "LANGUAGE_PREFERENCE_TAG"
    private const val MAP_PREFENCE_TAG = "map_prefence_tag"
    private const val TOKEN_TAG = "token_tag"
    private const val ITINERARY_AUTO_SAVE_TAG = "itinerary_auto_save_tag"

    // tags of search history
    private const val HOTEL_SEARCH_TAG = "hotel_search_tag"
    private const val ITEM_SEARCH_TAG = "item_search_tag"
    private const val SHOP_SEARCH_TAG = "shop_search_tag"

    // should show main block tutor
    private const val SHOULD_SHOULD_MAIN_TUTOR_TAG = "should_show_main_tutor_tag"
    private const val SHOW_SHOP = "show_shop"

    /**
     * Defaults to true, so the tutorial keeps showing until `setMainTutorShown` stores false.
     */
    fun shouldShouldMainTutor(): Boolean = sharedPreference.getBoolean(SHOULD_SHOULD_MAIN_TUTOR_TAG, true)
    fun setMainTutorShown() {
        sharedPreference.edit().putBoolean(SHOULD_SHOULD_MAIN_TUTOR_TAG, false).apply()
    }

    /**
     * `SHOW_SHOP` is shared by three members: this one writes false, `showShopBefore` writes true,
     * and `shouldNotifyCheckOut` reads it, with true when nothing has been written.
     */
    fun checkInBefore() {
        sharedPreference.edit().putBoolean(SHOW_SHOP, false).apply()
    }

    fun showShopBefore() {
        sharedPreference.edit().putBoolean(SHOW_SHOP, true).apply()
    }

    fun shouldNotifyCheckOut(): Boolean = sharedPreference.getBoolean(SHOW_SHOP, true)

    //---------------------CURRENCY-----------------------------------
    val CURRENCY_CNY: Currency = Currency.getInstance("CNY")
    val CURRENCY_HKD: Currency = Currency.getInstance("HKD")
    val CURRENCY_USD:  Currency = Currency.getInstance("USD")
    val CURRENCY_EUR:  Currency = Currency.getInstance("EUR")
    val CURRENCY_CAD:  Currency = Currency.getInstance("CAD")
    val CURRENCY_AUD:  Currency = Currency.getInstance("AUD")
    val CURRENCY_GBP:  Currency = Currency.getInstance("GBP")
    val CURRENCY_NZD:  Currency = Currency.getInstance("NZD")
    val CURRENCY_JPY:  Currency = Currency.getInstance("JPY")
    val CURRENCY_KRW:  Currency = Currency.getInstance("KRW")
    val CURRENCY_SGD:  Currency = Currency.getInstance("SGD")
    val CURRENCY_CHF:  Currency = Currency.getInstance("CHF")
    val CURRENCY_TWD: Currency = Currency.getInstance("TWD")

    /**
     * Goes through `activeCurrency` on each read, so it reflects the latest
     * `setUserPreferCurrency` call.
     */
    val activeCurrencyCode: String
    get() = activeCurrency.currencyCode

    val activeCurrency: Currency
    get() {
        // An empty default means nothing is saved. A saved code that is not in
        // `SUPPORTED_CURRENCIES`, such as "THB", also falls back to `defaultCurrency`.
        val savedCurrency = sharedPreference.getString(CURRENCY_PREFENCE_TAG, "")
        return if (savedCurrency.isNullOrEmpty()) {
            defaultCurrency
        } else {
            SUPPORTED_CURRENCIES.find { it.currencyCode == savedCurrency } ?: defaultCurrency
        }
    }

    /**
     * The code is stored as given, with no check here; codes that are not supported are only
     * filtered out when `activeCurrency` reads them.
     */
    fun setUserPreferCurrency(currency: String) {
        val editor = sharedPreference.edit()
        editor.putString(CURRENCY_PREFENCE_TAG, currency)
        editor.apply()
    }

    /**
     * Lookup table for both the saved codes and the device-locale match; a currency must appear
     * here to ever be returned.
     */
    private val SUPPORTED_CURRENCIES = listOf(
        CURRENCY_CNY,
        CURRENCY_HKD,
        CURRENCY_USD,
        CURRENCY_EUR,
        CURRENCY_CAD,
        CURRENCY_AUD,
        CURRENCY_GBP,
        CURRENCY_NZD,
        CURRENCY_JPY,
        CURRENCY_KRW,
        CURRENCY_SGD,
        CURRENCY_CHF,
        CURRENCY_CHF,
        CURRENCY_TWD
    )

    /**
     * Recomputed on each access from the app configuration's primary locale. For example, ja_JP
     * gives JPY, fr_FR gives EUR, and th_TH gives THB, which is not listed, so USD. A locale with
     * no country makes `Currency.getInstance` throw, which is caught and also gives USD.
     */
    private val defaultCurrency: Currency
    get() {
        val locale =
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                    WeltarioApplication.getApplicationContext().resources.configuration.locales[0]
                } else {
                    WeltarioApplication.getApplicationContext().resources.configuration.locale
                }

        return try {
            SUPPORTED_CURRENCIES.find { it.currencyCode == Currency.getInstance(locale).currencyCode }
                    ?: CURRENCY_USD
        } catch (e: Exception) {
            e.printStackTrace()
            CURRENCY_USD
        }
    }

    //---------------------LOCALE-----------------------------------
    val LANG_ZH_HANT: Locale = Locale.TRADITIONAL_CHINESE    // zh_TW
    /**
     * Only these four locales are accepted by `setLocale`. They are stored as `toLanguageTag()`
     * strings ("zh-TW", "zh-CN", "en", "ja-JP") and matched by that string on read.
     */
    val LANG_ZH_HANS: Locale = Locale.SIMPLIFIED_CHINESE        //zh_CN
    val LANG_EN: Locale = Locale.ENGLISH                     //en
    val LANG_JA: Locale = Locale.JAPAN                       //ja_JP

    /**
     * Matching uses `Locale` equality, so `Locale.JAPANESE` ("ja" with no country) does not equal
     * `LANG_JA` and throws `IllegalArgumentException`, as any other locale does.
     */
    fun setLocale(locale: Locale) {
        when (locale) {
            LANG_ZH_HANT, LANG_ZH_HANS, LANG_EN, LANG_JA -> {
                sharedPreference.edit().putString(LANGUAGE_PREFERENCE_TAG, locale.toLanguageTag())
                        .apply()
            }
            else -> {
                throw IllegalArgumentException("Setting locale which is not supported")
            }
        }
    }

    val currentLocale: Locale
    get() {
        // A blank or unrecognized saved tag falls back to `getDefaultLocale`, which is
        // re-evaluated against the current device default on every read.
        val savedLang = sharedPreference.getString(LANGUAGE_PREFERENCE_TAG, "")
        if (savedLang.isNullOrBlank()) {
            return getDefaultLocale()
        }

        return try {
            when (savedLang) {
                LANG_ZH_HANT.toLanguageTag() -> {
                    LANG_ZH_HANT
                }
                LANG_ZH_HANS.toLanguageTag() -> {
                    LANG_ZH_HANS
                }
                LANG_EN.toLanguageTag() -> {
                    LANG_EN
                }
                LANG_JA.toLanguageTag() -> {
                    LANG_JA
                }
                else -> {
                    getDefaultLocale()
                }
            }
        } catch (e: Exception) {
            getDefaultLocale()
        }
    }

    /**
     * Uses the JVM default locale, not the resources configuration that `defaultCurrency` uses.
     * "zh" with country "CN" gives Simplified Chinese, and any other "zh" (TW, HK, none) gives
     * Traditional Chinese. "ja" gives `LANG_JA`, and every other language gives English.
     */
    private fun getDefaultLocale(): Locale {
        val currentLang = Locale.getDefault().language
        val country = Locale.getDefault().country
        return when (currentLang) {
            "zh" -> {
                if (country == "CN") {
                    LANG_ZH_HANS
                } else {
                    LANG_ZH_HANT
                }
            }
            "ja" -> LANG_JA
            "en" -> LANG_EN
            else -> {
                LANG_EN
            }
        }
    }

    /**
     * Translates the resolved language into the string form expected by the server, for example
     * `LANG_ZH_HANT` to "zh_hant".
     */
    fun getServerNeededLocale(): String {
        return when (currentLocale) {
            LANG_ZH_HANT -> "zh_hant"
            LANG_ZH_HANS -> "zh_hans"
            LANG_EN -> "en"
            LANG_JA -> "ja"
            else -> "en"
        }
    }

    /**
     * A null argument returns "". If the translation for the active language is null, the result
     * is also "", with no fallback to another language.
     */
    fun parseLanguage(multipleLanguage: MultipleLanguage?): String {
        multipleLanguage ?: run {
            return ""
        }
        return when (currentLocale) {
            LANG_ZH_HANT -> multipleLanguage.zh_hant
            LANG_EN -> multipleLanguage.en
            LANG_ZH_HANS -> multipleLanguage.zh_hans
            LANG_JA -> multipleLanguage.ja
            else -> {
                multipleLanguage.en
            }
        } ?: ""
    }

    /**
     * Unlike the `MultipleLanguage` overload, this reads the saved tag directly instead of going
     * through `currentLocale`. With nothing saved, it picks by device country: TW or HK gives
     * Traditional, CN gives Simplified, anything else gives English, with no English fallback.
     * With a saved tag, a missing Chinese address falls back to `en`. A "ja-JP" tag has no case of
     * its own and uses `en`.
     */
    fun parseLanguage(multipleLanguageAddress: MultiLangAddress?): String {
        multipleLanguageAddress ?: run {
            return ""
        }
        val savedLang = sharedPreference.getString(LANGUAGE_PREFERENCE_TAG, "")

        Log.d("locale debug", Locale.getDefault().toString())

        if (savedLang == "") {
            val country = Locale.getDefault().country
            val address = when (country) {
                "TW", "HK" -> multipleLanguageAddress.zh_hant
                "CN" -> multipleLanguageAddress.zh_hans
                else -> multipleLanguageAddress.en
            }
            return pharseAddress(address) ?: ""
        } else {
            return when (savedLang) {
                LANG_ZH_HANT.toLanguageTag() -> {
                    pharseAddress(multipleLanguageAddress.zh_hant ?: multipleLanguageAddress.en)
                }
                LANG_ZH_HANS.toLanguageTag() -> {
                    pharseAddress(multipleLanguageAddress.zh_hans ?: multipleLanguageAddress.en)
                }
                LANG_EN.toLanguageTag() -> {
                    pharseAddress(multipleLanguageAddress.en)
                }
                else -> {
                    pharseAddress(multipleLanguageAddress.en)
                }
            } ?: ""
        }
    }

    /**
     * Formats the address as "country, locality street". Returns null only for a null address;
     * null fields are rendered as "null" by the string template.
     */
    private fun pharseAddress(address: Address?): String? {
        address ?: run {
            return null
        }
        return "${address.country}, ${address.locality} ${address.street}"
    }

    //---------------------HOTEL SEARCH HISTORY-----------------------------------
    fun getHotelSearchHistory(): MutableList<HotelSearchHistory> {
        // Null means the list was never saved. Malformed JSON is treated as an empty list, so the
        // next add overwrites it.
        val json = sharedPreference.getString(HOTEL_SEARCH_TAG, null)
        return if (json != null) {
            val gson = Gson()
            try {
                gson.fromJson(json, object: TypeToken<MutableList<HotelSearchHistory>>(){}.type)
            } catch (e: Exception) {
                mutableListOf()
            }
        } else {
            mutableListOf()
        }
    }

    /**
     * Read, modify and write of the whole list. At 10 or more entries, it drops index 0 and always
     * appends, even a repeat of the last entry. Below 10, it appends only when `p` differs from
     * the last entry by `equals`. Example: [a..j] plus j gives [b..j, j].
     */
    fun addToHotelSearchHistory(p: HotelSearchHistory) {
        val oldList = getHotelSearchHistory()
        if (oldList.size >= 10) {
            oldList.removeAt(0)
            oldList.add(p)
        } else {
            if (oldList.isEmpty() || oldList.lastOrNull() != p) {
                oldList.add(p)
            }
        }
        val gson = Gson()
        val json = gson.toJson(oldList)
        val editor = sharedPreference.edit()
        editor.putString(HOTEL_SEARCH_TAG, json)
        editor.apply()
    }

    /**
     * Same scheme as the hotel history with a cap of 2: ["a","b"] plus "c" gives ["b","c"], and
     * ["a"] plus "a" stays ["a"].
     */
    fun addToItemSearchHistory(keyword: String) {
        // Copied because `getItemSearchHistory` returns a read-only `List`.
        val oldList = getItemSearchHistory().toMutableList()
        if (oldList.size >= 2) {
            oldList.removeAt(0)
            oldList.add(keyword)
        } else {
            if (oldList.isEmpty() || oldList.lastOrNull() != keyword) {
                oldList.add(keyword)
            }
        }
        val gson = Gson()
        val json = gson.toJson(oldList)
        val editor = sharedPreference.edit()
        editor.putString(ITEM_SEARCH_TAG, json)
        editor.apply()
    }

    /**
     * The anonymous `TypeToken` subclass keeps the `List<String>` element type available to Gson
     * at runtime. Missing or unparsable data gives an empty list.
     */
    fun getItemSearchHistory(): List<String> {
        val json = sharedPreference.getString(ITEM_SEARCH_TAG, null)
        return if (json != null) {
            val gson = Gson()
            try {
                gson.fromJson(json, object: TypeToken<List<String>>(){}.type)
            } catch (e: Exception) {
                listOf<String>()
            }
        } else {
            listOf<String>()
        }
    }

    /**
     * Reads `SHOP_SEARCH_TAG` with the same empty-list fallbacks; no member here writes that key.
     */
    fun getShopSearchHistory(): List<String> {
        val json = sharedPreference.getString(SHOP_SEARCH_TAG, null)
        return if (json != null) {
            val gson = Gson()
            try {
                gson.fromJson(json, object: TypeToken<List<String>>(){}.type)
            } catch (e: Exception) {
                listOf<String>()
            }
        } else {
            listOf<String>()
        }
    }

    /**
     * Token save
     */
    fun saveToken(token: String) {
        // `commit` writes synchronously, so the token is persisted before this returns; most other
        // setters here use asynchronous `apply`.
        sharedPreference.edit().putString(TOKEN_TAG, token).commit()
    }

    /**
     * Token get
     */
    fun getToken() = sharedPreference.getString(TOKEN_TAG, null)

    /**
     * After `apply`, `getToken` returns null at once, even before the change reaches disk.
     */
    fun removeToken(){
        sharedPreference.edit().remove(TOKEN_TAG).apply()
    }

    /**
     * Itinerary isAutoSave state
     */
    fun setItineraryIsAutoSave(isAutoSave: Boolean) {
        // Written synchronously with `commit`; when nothing has been stored, the getter below
        // returns true.
        sharedPreference.edit().putBoolean(ITINERARY_AUTO_SAVE_TAG, isAutoSave).commit()
    }

    /**
     * Itinerary get isAutoSave state
     */
    fun getItineraryIsAutoSave() = sharedPreference.getBoolean(ITINERARY_AUTO_SAVE_TAG, true)
}
