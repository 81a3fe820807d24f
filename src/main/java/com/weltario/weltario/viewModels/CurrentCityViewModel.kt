/*
 * Resolves the city for a coordinate by asking for a single location near it and taking that
 * location's city.
 */
package com.weltario.weltario.viewModels

import androidx.lifecycle.ViewModel

import com.weltario.weltario.main.data.DataCity
import com.weltario.weltario.repositories.MainRepository
import com.weltario.weltario.repositories.Resource
import com.weltario.weltario.repositories.mapToOther

import io.reactivex.Observable

class CurrentCityViewModel: ViewModel() {
    /**
     * Uses cursor 0 and hit 1, so at most one location is requested. An empty result makes
     * `first()` throw, and a null city makes `!!` throw. `onErrorReturn` replaces a stream error
     * with one "failed to get city" error Resource.
     */
    fun getCurrentCityObs(lat: Double, lng: Double): Observable<Resource<DataCity>> = MainRepository.listLocations(
            0, 1,
            centerLat = lat,
            canterLng = lng
    ).mapToOther { it.results.first().city!! }
            .onErrorReturn { Resource.error("failed to get city", null) }
}
