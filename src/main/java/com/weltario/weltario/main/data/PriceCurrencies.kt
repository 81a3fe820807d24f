/*
 * Holds one amount in each of thirteen currencies and picks the one matching the active currency
 * code in WeltarioPreferenceManager.
 */
package com.weltario.weltario.main.data

import com.weltario.weltario.app.WeltarioPreferenceManager

class PriceCurrencies(
        val USD: Float,
        val AUD: Float,
        val CNY:Float,
        val JPY:Float,
        val GBP:Float,
        val CAD:Float,
        val SGD:Float,
        val HKD:Float,
        val EUR:Float,
        val NZD:Float,
        val KRW:Float,
        val CHF:Float,
        val TWD:Float
){
    /**
     * Reads the active code on every access, so the result follows later changes. Matching is
     * exact: "EUR" returns EUR, but "eur" or any unlisted code returns -1.
     */
    val userCurriencePrice: Float get() {
        when(WeltarioPreferenceManager.activeCurrencyCode){
            "USD" -> {return USD}
            "AUD" -> {return AUD}
            "CNY" -> {return CNY}
            "JPY" -> {return JPY}
            "GBP" -> {return GBP}
            "CAD" -> {return CAD}
            "SGD" -> {return SGD}
            "HKD" -> {return HKD}
            "EUR" -> {return EUR}
            "NZD" -> {return NZD}
            "KRW" -> {return KRW}
            "CHF" -> {return CHF}
            "TWD" -> {return TWD}
        }
        // -1 marks an unsupported active currency
        return -1F
    }
}
