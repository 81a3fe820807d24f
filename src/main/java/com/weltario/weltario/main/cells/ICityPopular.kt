/*
 * Lets a caller ask whether a city, given by its id string, is selected.
 */
package com.weltario.weltario.main.cells

interface ICityPopular {
    fun isCitySelected(city_id: String): Boolean
}
