/*
 * Holds fixed lookup tables as companion-object values shared across the app. They pair currency
 * codes with string resources, language labels with preference constants, and price and point sort
 * keys with an icon and a label.
 */
package com.weltario.weltario.app

import com.weltario.weltario.R
import com.weltario.weltario.main.data.DataInternalCurrency
import com.weltario.weltario.main.data.DataInternalLanguage
import com.weltario.weltario.main.data.DataInternalPriceOrder

/**
 * Marked deprecated, so every use compiles with a warning.
 */
@Deprecated("stop using this")
class DataManager {
    companion object {
        val currencyList = arrayOf(
                DataInternalCurrency("CNY",  R.string.currency_cny),
                DataInternalCurrency("HKD",  R.string.currency_hkd),
                DataInternalCurrency("USD",  R.string.currency_usd),
                DataInternalCurrency("EUR",  R.string.currency_eur),
                DataInternalCurrency("CAD",  R.string.currency_cad),
                DataInternalCurrency("AUD",  R.string.currency_aud),
                DataInternalCurrency("GBP",  R.string.currency_gbp),
                DataInternalCurrency("NZD",  R.string.currency_nzd),
                DataInternalCurrency("JPY",  R.string.currency_jpy),
                DataInternalCurrency("KRW",  R.string.currency_krw),
                DataInternalCurrency("SGD",  R.string.currency_gsd),
                DataInternalCurrency("CHF",  R.string.currency_chf),
                DataInternalCurrency("TWD",  R.string.currency_twd))


        /**
         * Labels are literal text in their own language rather than string resources, so each
         * stays readable whatever language is active.
         */
        val LANGUAGES = arrayListOf(
                DataInternalLanguage("繁體中文", WeltarioPreferenceManager.LANG_ZH_HANT),
                DataInternalLanguage("简体中文", WeltarioPreferenceManager.LANG_ZH_HANS),
                DataInternalLanguage("ENGLISH", WeltarioPreferenceManager.LANG_EN)
        )

        /**
         * A leading minus marks descending order on the same field, matching the up/down label
         * pairs; for example, "-point" pairs with point_down.
         */
        val priceOrder = arrayOf(
                DataInternalPriceOrder("price", R.drawable.icon_payment_black, R.string.price_up),
                DataInternalPriceOrder("-price", R.drawable.icon_payment_black, R.string.price_down),
                DataInternalPriceOrder("point", R.drawable.icon_coin_black, R.string.point_up),
                DataInternalPriceOrder("-point", R.drawable.icon_coin_black, R.string.point_down)
        )


    }

}
