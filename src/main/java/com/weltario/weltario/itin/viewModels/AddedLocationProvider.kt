/*
 * Declares one check: whether a location id is already in the itinerary.
 */
package com.weltario.weltario.itin.viewModels

interface AddedLocationProvider {
    fun isLocationInItin(locationId: String): Boolean
}
