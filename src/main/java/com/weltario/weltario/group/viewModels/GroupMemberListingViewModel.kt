/*
 * Pages through the members of one group as an observable stream, optionally narrowed by a status
 * value. A private pool subclass holds the group id, status and page size. It builds each
 * repository request from a cursor and hit and rewraps the returned Resource. The view model
 * forwards paging to the pool, and it must be initialised with init before any member is read.
 */
package com.weltario.weltario.group.viewModels

import androidx.lifecycle.ViewModel

import com.weltario.weltario.group.data.DataGroupMember
import com.weltario.weltario.main.data.ReturnQuery
import com.weltario.weltario.repositories.EventWithPayload
import com.weltario.weltario.repositories.GeneralDataPool
import com.weltario.weltario.repositories.MainRepository
import com.weltario.weltario.repositories.Resource

import io.reactivex.Observable

class GroupMemberListingViewModel : ViewModel(){
    private class GroupMemberListing : GeneralDataPool<DataGroupMember>(){
        var groupId: Int = -1
        /**
         * Null is the default and is passed to listGroupMember unchanged.
         */
        var status: Int? = null
        var hits: Int = 20
        override val PAGE_HIT: Int
            get() = hits

        override fun createDataCall(cursor: Int, hit: Int): Observable<Resource<ReturnQuery<DataGroupMember>>> {
            // LOADING and ERROR drop any data. SUCCESS asserts data is non-null and copies the
            // results into a new mutable list.
            return MainRepository.listGroupMember(cursor, hit, groupId, status).map out@{
                return@out when(it.status){
                    Resource.Companion.Status.LOADING -> {
                        Resource.loading(null)
                    }
                    Resource.Companion.Status.SUCCESS -> {
                        Resource.success(ReturnQuery(it.data!!.cursor, it.data.results.toMutableList(), it.data.num_returned, it.data.num_results))
                    }
                    Resource.Companion.Status.ERROR -> {
                        Resource.error(it.message ?: "unexpected error", null)
                    }
                }

            }
        }

    }
    private lateinit var repos: GroupMemberListing

    /**
     * Builds a new pool and only stores the parameters; the first load comes from a later call on
     * the pool.
     */
    fun init(groupId:Int, status: Int? = null,  hits: Int = 20){
        repos = GroupMemberListing()
        repos.groupId =groupId
        repos.status = status
        repos.hits = hits
    }
    val groupMemberListingObs: Observable<EventWithPayload<DataGroupMember>>
        get() = repos.dataObservalbe


    fun getMore(){
        repos.getMore()
    }
    fun reload(){
        repos.reload()
    }

    fun setHits(hits: Int){
        repos.hits = hits
        repos.reload()
    }
    /**
     * Setting the status reloads at once, so pages already delivered never mix two status values.
     */
    var status: Int?
        get() = repos.status
        set(value) {
            repos.status = value
            repos.reload()
        }
}
