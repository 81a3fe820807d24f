/*
 * Backs a weather listing with a paged pool of weather records, optionally filtered to one city.
 * init must run first to create the lateinit pool. setCityId maps the all-cities entry to a null
 * filter, stores it and reloads, while weatherObs and getMore pass straight through to the pool.
 */
package com.weltario.weltario.weather.viewModels

import androidx.lifecycle.ViewModel
import com.weltario.weltario.main.data.ReturnQuery
import com.weltario.weltario.repositories.CityRepository
import com.weltario.weltario.repositories.GeneralDataPool
import com.weltario.weltario.repositories.MainRepository
import com.weltario.weltario.repositories.Resource
import com.weltario.weltario.repositories.Resource.Companion.Status
import com.weltario.weltario.repositories.Resource.Companion.error
import com.weltario.weltario.repositories.Resource.Companion.loading
import com.weltario.weltario.repositories.Resource.Companion.success
import com.weltario.weltario.weather.data.DataWeather
import io.reactivex.Observable

class WeatherListingViewModel :
    ViewModel() {

    private class WeatherRepos : GeneralDataPool<DataWeather>(){
        var cityId: String? = null

        override fun createDataCall(
            cursor: Int,
            hit: Int
        ): Observable<Resource<ReturnQuery<DataWeather>>> {
            // Built on each page request from the current cityId, which is null when listing all
            // cities.
            return MainRepository.listWeather(cursor, hit, cityId)
                .map {
                    when(it.status){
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
                        Status.ERROR -> error(it.message ?: "unexpected error", null)
                    }
                }
        }
    }

    private lateinit var repos: WeatherRepos

    fun init(cityId: String? = null){
        repos = WeatherRepos().apply { this.cityId = cityId }
    }

    val weatherObs get() = repos.dataObservalbe

    fun getMore() = repos.getMore()

    fun setCityId(cityId: String){
        // the "all cities" entry means no city filter
        if(cityId == CityRepository.ALL_CITY.city_id){
            repos.cityId = null
        }
        else{
            repos.cityId = cityId
        }
        // The filter is set before reload so any page fetched by the reload uses the new city; for
        // example, passing ALL_CITY's id leaves getCityId returning null.
        repos.reload()
    }

    fun getCityId() = repos.cityId

}
