/*
 * Holds a Double rate for each of thirteen fixed currency codes, all required, with no defaults.
 */
package com.weltario.weltario.main.data

data class DataRates (
    val HKD:Double,
    val CNY:Double,
    val USD:Double,
    val EUR:Double,
    val CAD:Double,
    val AUD:Double,
    val GBP:Double,
    val NZD:Double,
    val JPY:Double,
    val KRW:Double,
    val SGD:Double,
    val CHF:Double,
    val TWD:Double
)
