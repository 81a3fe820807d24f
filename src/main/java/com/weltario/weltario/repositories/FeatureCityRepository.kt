/*
 * Fetches featured cities from the network and maps the response with mapToResource.
 */
package com.weltario.weltario.repositories

import com.weltario.weltario.app.NewWeltarioAPIConnect
import com.weltario.weltario.main.data.DataCity
import com.weltario.weltario.main.data.ReturnQuery
import io.reactivex.Observable

object FeatureCityRepository {
    fun getFeatueCity(): Observable<Resource<ReturnQuery<DataCity>>> =NewWeltarioAPIConnect.connect.getFeaturedCities().mapToResource()
}
