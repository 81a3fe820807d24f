/*
 * One page of country results, with its cursor and returned count.
 */
package com.weltario.weltario.main.data

data class DataCountryQuery (val cursor: Int, val results: List<DataCountry>, val num_returned: Int)
