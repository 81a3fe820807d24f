/*
 * Converts an amount between currencies using HKD-based rates read synchronously from
 * RateRepository by currency code. The amount is multiplied by the target rate over the source
 * rate. Identical currencies and zero amounts return early, and a missing rate table or an
 * unlisted code yields NaN.
 */
package com.weltario.weltario.utility

import com.weltario.weltario.repositories.RateRepository

import java.util.Currency

class CurrencyHelper {

    companion object {

        fun getExchangedCurrency(toCurrency: Currency, value: Float, fromCurrency: Currency ) : Double {
            if( toCurrency == fromCurrency) return value.toDouble()
            if( value == 0f ) return 0.0
            // convert through the HKD based rates of both currencies

            val toHKDRate = getHKDBasedRate(toCurrency.currencyCode)
            val fromHKDRate = getHKDBasedRate(fromCurrency.currencyCode)

            if( toHKDRate < 0 || fromHKDRate < 0 ) return Double.NaN
            // With a target rate of 2.0 and a source rate of 0.5, an amount of 10 converts to 10 *
            // 4.0 = 40.0.
            return value * ( toHKDRate / fromHKDRate )

        }

        // the argument is a currency code, all rates in HKD
        private fun getHKDBasedRate(currencyCode: String): Double {
            val r = RateRepository.rateSync
            if( r != null) {
                return when( currencyCode ) {
                    "AUD" -> r.AUD
                    "CAD" -> r.CAD
                    "CHF" -> r.CHF
                    "CNY" -> r.CNY
                    "EUR" -> r.EUR
                    "GBP" -> r.GBP
                    "HKD" -> r.HKD
                    "JPY" -> r.JPY
                    "KRW" -> r.KRW
                    "NZD" -> r.NZD
                    "SGD" -> r.SGD
                    "TWD" -> r.TWD
                    "USD" -> r.USD
                    else -> -1.0
                }
            }
            // Reached when no rate table is loaded; -1.0 marks the rate as unavailable for the NaN
            // check.
            return -1.0

        }

        /**
         * The value is widened to Float first, so integers above 16,777,216 may be rounded.
         */
        fun getExchangedCurrency(toCurrency: Currency, value: Int, fromCurrency: Currency ) : Double {
            return getExchangedCurrency(toCurrency, value.toFloat(), fromCurrency)
        }
    }
}
