/*
 * Pages through group lists as an observable stream. A private pool subclass keeps the list type,
 * an optional city id and the page size. It picks one of the repository listing calls per request
 * and rewraps the returned Resource statuses. The view model forwards paging calls to the pool,
 * and its city and hits setters reload after changing a value. init must run first, since every
 * member reads the lateinit pool.
 */
package com.weltario.weltario.group.viewModels

import androidx.lifecycle.ViewModel

import com.weltario.weltario.group.activities.GroupListingActivity
import com.weltario.weltario.group.data.DataGroup
import com.weltario.weltario.main.data.ReturnQuery
import com.weltario.weltario.repositories.CityRepository
import com.weltario.weltario.repositories.EventWithPayload
import com.weltario.weltario.repositories.GeneralDataPool
import com.weltario.weltario.repositories.MainRepository
import com.weltario.weltario.repositories.Resource

import io.reactivex.Observable

class GroupListingViewModel : ViewModel() {
    private class GroupRepos : GeneralDataPool<DataGroup>() {
        var groupListType: Int = GroupListingActivity.GROUP_LIST
        /**
         * Null means the repository call receives null instead of a city id. setCityId stores null
         * when the all-cities entry is chosen.
         */
        var cityId: String? = null
        var hits: Int = 20
        override val PAGE_HIT: Int
            get() = hits

        override fun createDataCall(
            cursor: Int,
            hit: Int
        ): Observable<Resource<ReturnQuery<DataGroup>>> {
            // an unknown list type leaves result unset and fails on first use
            lateinit var result: Observable<Resource<ReturnQuery<DataGroup>>>
            // GROUP_LIST and GROUP_JOINED_LIST both use listGroup, and the joined variant adds
            // GROUP_MY_STATUS_JOINED as a fourth argument. MY_GROUP_LIST calls listMyGroup
            // instead.
            when (groupListType) {
                GroupListingActivity.GROUP_LIST -> result = MainRepository.listGroup(cursor, hit, cityId)
                GroupListingActivity.GROUP_JOINED_LIST -> result = MainRepository.listGroup(cursor, hit, cityId, GroupListingActivity.GROUP_MY_STATUS_JOINED)
                GroupListingActivity.MY_GROUP_LIST -> result = MainRepository.listMyGroup(cursor, hit, cityId)
            }
            return result.map out@{
                return@out when (it.status) {
                    Resource.Companion.Status.LOADING -> {
                        Resource.loading(null)
                    }
                    Resource.Companion.Status.SUCCESS -> {
                        // Data is asserted non-null. The results are copied into a new mutable
                        // list, and the cursor and counts are kept as they are.
                        Resource.success(
                            ReturnQuery(
                                it.data!!.cursor,
                                it.data.results.toMutableList(),
                                it.data.num_returned,
                                it.data.num_results
                            )
                        )
                    }
                    Resource.Companion.Status.ERROR -> {
                        // A null message is replaced by a fixed text.
                        Resource.error(it.message ?: "unexpected error", null)
                    }
                }
            }
        }

    }

    private lateinit var repos: GroupRepos

    /**
     * groupListType has no default and comes last, so a caller relying on the defaults must pass
     * it by name. Calling init again replaces the pool, and an observable obtained earlier stays
     * tied to the old one.
     */
    fun init(cityId: String? = null, hits: Int = 20, groupListType: Int) {
        repos = GroupRepos()
        repos.cityId = cityId
        repos.hits = hits
        repos.groupListType = groupListType
    }

    fun getGroupObs(): Observable<EventWithPayload<DataGroup>> {
        return repos.dataObservalbe
    }

    fun getMore() {
        repos.getMore()
    }

    fun reload() {
        repos.reload()
    }

    fun setHits(hits: Int) {
        repos.hits = hits
        repos.reload()
    }
    /**
     * Returns null both before a city is set and after the all-cities entry was chosen.
     */
    fun getCityId() : String?{
        return repos.cityId
    }
    fun setCityId(cityId: String) {
        // For example, passing CityRepository.ALL_CITY.city_id stores null, so the following
        // listGroup call gets null as its city. Any other id is stored as given. Both paths then
        // reload.
        if (cityId == CityRepository.ALL_CITY.city_id)
            repos.cityId = null
        else
            repos.cityId = cityId
        repos.reload()
    }
}
