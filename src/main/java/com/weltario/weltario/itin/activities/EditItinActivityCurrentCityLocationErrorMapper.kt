/*
 * Turns any failure while fetching the current city's location into an error Resource with a fixed
 * message and no data.
 */
package com.weltario.weltario.itin.activities

import com.weltario.weltario.main.data.DataLocation
import com.weltario.weltario.repositories.Resource
import io.reactivex.functions.Function

object EditItinActivityCurrentCityLocationErrorMapper : Function<Throwable, Resource<out DataLocation>> {
    override fun apply(it: Throwable): Resource<out DataLocation> =
            Resource.error("failed to get location", null)
}
