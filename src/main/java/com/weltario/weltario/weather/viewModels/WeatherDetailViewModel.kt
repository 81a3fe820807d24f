/*
 * Backs a weather detail screen with a paged data pool of weather records, filtered by an optional
 * city id. The caller must call init before any other member, since they all go through the
 * lateinit repository. setCityId then swaps the filter and reloads, and weatherObs exposes the
 * pool's event stream.
 */
package com.weltario.weltario.weather.viewModels

import androidx.lifecycle.ViewModel
import com.weltario.weltario.main.data.ReturnQuery
import com.weltario.weltario.repositories.EventWithPayload
import com.weltario.weltario.repositories.GeneralDataPool
import com.weltario.weltario.repositories.MainRepository
import com.weltario.weltario.repositories.Resource
import com.weltario.weltario.repositories.Resource.Companion.Status
import com.weltario.weltario.repositories.Resource.Companion.error
import com.weltario.weltario.repositories.Resource.Companion.loading
import com.weltario.weltario.repositories.Resource.Companion.success
import com.weltario.weltario.weather.data.DataWeather
import io.reactivex.Observable

class WeatherDetailViewModel :
    ViewModel() {

    private class WeatherRepos : GeneralDataPool<DataWeather>(){

        var cityId: String? = null

        override fun createDataCall(
            cursor: Int,
            hit: Int
        ): Observable<Resource<ReturnQuery<DataWeather>>> {
            // cityId is read when each call is built, so a changed id affects only later pages.
            return MainRepository.listWeather(cursor, hit, cityId)
                .map {
                    when (it.status) {
                        Status.LOADING -> loading(
                            null
                        )
                        // A SUCCESS response must carry data; its paging fields and a mutable copy
                        // of its results form the ReturnQuery.
                        Status.SUCCESS -> success(
                            ReturnQuery(
                                it.data!!.cursor,
                                it.data.results.toMutableList(),
                                it.data.num_returned,
                                it.data.num_results
                            )
                        )
                        Status.ERROR -> error(
                            it.message ?: "unexpected error", null
                        )
                    }
                }
        }
    }

    private lateinit var repos: WeatherRepos

    fun init(cityId: String? = null){
        repos = WeatherRepos().apply {
            this.cityId = cityId
        }
    }

    /**
     * Read through repos on every access, so subscribe after init; calling init again makes a new
     * pool, and this returns that pool's stream.
     */
    val weatherObs: Observable<EventWithPayload<DataWeather>> get() = repos.dataObservalbe

    fun getMore(){
        repos.getMore()
    }

    fun setCityId(cityId: String){
        repos.cityId = cityId
        repos.reload()
    }

    fun getCityId() = repos.cityId

}
