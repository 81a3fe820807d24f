/*
 * Wraps a paging data pool that fetches travel plans page by page, optionally filtered by city.
 * init must run first, because every other method reads the lateinit pool. After init, the screen
 * subscribes to getPlanObs, asks for later pages with getMore, and changes the page size or city
 * filter. A change to page size or city calls reload on the pool, and later page requests then
 * read the new settings.
 */
package com.weltario.weltario.plan.viewModels

import androidx.lifecycle.ViewModel

import com.weltario.weltario.main.data.DataPlan
import com.weltario.weltario.main.data.ReturnQuery
import com.weltario.weltario.repositories.CityRepository
import com.weltario.weltario.repositories.EventWithPayload
import com.weltario.weltario.repositories.GeneralDataPool
import com.weltario.weltario.repositories.MainRepository
import com.weltario.weltario.repositories.Resource

import io.reactivex.Observable

class PlanListingViewModel : ViewModel(){

    private lateinit var repos : PlanRepos

    /**
     * Each call builds a fresh pool, so any earlier pool and its settings are dropped.
     */
    fun init(cityId: String? = null, hits : Int = 20, get_location: Boolean = false, get_post: Boolean = false) {
        repos = PlanRepos()
        repos.cityId = cityId
        repos.hits = hits
        repos.get_location = get_location
        repos.get_post = get_post

    }

    fun getPlanObs(): Observable<EventWithPayload<DataPlan>> {
        return repos.dataObservalbe
    }

    fun getMore(){
        repos.getMore()
    }

    /**
     * The new size takes effect through PAGE_HIT on the reload that follows.
     */
    fun setHits(hits: Int){
        repos.hits = hits
        repos.reload()

    }


    fun setCityId(cityId: String) {
        // the "all cities" entry means no city filter
        if(cityId == CityRepository.ALL_CITY.city_id){
            repos.cityId = null
        } else {
            repos.cityId = cityId
        }
        repos.reload()
    }

    fun getCityId() = repos.cityId


    internal class PlanRepos() : GeneralDataPool<DataPlan>() {
        var cityId : String? = null
        var hits : Int = 20
        var get_location : Boolean = false
        var get_post : Boolean = false

        /**
         * This is a getter rather than a stored value, so a later change to hits is seen by the
         * next page request.
         */
        override val PAGE_HIT: Int
            get() = hits


        /**
         * Converts each status from listPlan into a Resource of ReturnQuery. On SUCCESS the
         * results are copied into a mutable list, and the cursor and counts are carried over. On
         * ERROR a null message becomes "unexpected error". A SUCCESS that has null data throws at
         * the !! check.
         */
        override fun createDataCall(cursor: Int, hit: Int): Observable<Resource<ReturnQuery<DataPlan>>> {
            return MainRepository.listPlan(cursor,hit,cityId,get_location,get_post).map {
                when(it.status){
                    Resource.Companion.Status.LOADING -> Resource.loading<ReturnQuery<DataPlan>>(null)
                    Resource.Companion.Status.SUCCESS -> Resource.success<ReturnQuery<DataPlan>>(ReturnQuery<DataPlan>(it.data!!.cursor, it.data.results.toMutableList(), it.data.num_returned, it.data.num_results))
                    Resource.Companion.Status.ERROR -> Resource.error<ReturnQuery<DataPlan>>(it.message?:"unexpected error",null)
                }
            }
        }

    }
}
