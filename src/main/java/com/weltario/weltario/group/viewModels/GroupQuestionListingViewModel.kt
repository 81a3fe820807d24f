/*
 * Pages through the questions of one group. init builds a GeneralDataPool subclass whose
 * createDataCall loads one page from MainRepository by cursor, page size and group id. The view
 * model forwards paging and reload requests to that pool. init must run before any other member
 * because repos is lateinit. Setting groupId or calling setHits reloads the pool.
 */
package com.weltario.weltario.group.viewModels

import androidx.lifecycle.ViewModel

import com.weltario.weltario.group.data.DataGroupQuestion
import com.weltario.weltario.main.data.ReturnQuery
import com.weltario.weltario.repositories.EventWithPayload
import com.weltario.weltario.repositories.GeneralDataPool
import com.weltario.weltario.repositories.MainRepository
import com.weltario.weltario.repositories.Resource

import io.reactivex.Observable

class GroupQuestionListingViewModel : ViewModel() {
    /**
     * Any access before init throws UninitializedPropertyAccessException.
     */
    private lateinit var repos: GroupQuestionRepos
    fun init(
        groupId: Int,
        hits: Int = 20
    ) {
        // apply sets the group id and page size before anything uses the pool.
        repos = GroupQuestionRepos().apply { this.groupId = groupId; this.hits = hits }
    }

    fun getObs(): Observable<EventWithPayload<DataGroupQuestion>> = repos.dataObservalbe

    fun getMore() {
        repos.getMore()
    }

    fun reload() = repos.reload()

    fun setHits(hits: Int) {
        repos.hits = hits
        repos.reload()
    }

    /**
     * The setter stores the new id and then reloads, so the pool fetches using the new group. The
     * getter reads the id back from the pool.
     */
    var groupId: Int
        set(value) {
            repos.groupId = value
            repos.reload()
        }
        get() = repos.groupId

    private class GroupQuestionRepos : GeneralDataPool<DataGroupQuestion>() {

        /**
         * Stays -1 until init sets it.
         */
        var groupId: Int = -1
        var hits: Int = 20

        override fun createDataCall(
            cursor: Int,
            hit: Int
        ): Observable<Resource<ReturnQuery<DataGroupQuestion>>> {
            // groupId is read when each call is made, so a changed id affects every later page
            // request.
            return MainRepository.listGroupQuestion(cursor, hit, groupId).map {
                when (it.status) {
                    // Each status becomes a new Resource. Loading and error results carry no data,
                    // and an error with a null message gets "unexpected error".
                    Resource.Companion.Status.LOADING -> Resource.loading(null)
                    Resource.Companion.Status.ERROR -> Resource.error(
                        it.message ?: "unexpected error", null
                    )
                    Resource.Companion.Status.SUCCESS -> {
                        // A SUCCESS result is assumed to carry data. A null here throws inside map
                        // and ends the stream with an error.
                        val data = it.data!!
                        val cursor = data.cursor
                        // The results are copied into a mutable list. The cursor and both counts
                        // pass through unchanged.
                        val list = data.results.toMutableList()
                        val num_returned = data.num_returned
                        val num_results = data.num_results
                        Resource.success(ReturnQuery(cursor, list, num_returned, num_results))
                    }
                }
            }
        }

        /**
         * The pool's page size comes from hits, which is 20 unless init or setHits changes it.
         */
        override val PAGE_HIT: Int
            get() = hits

    }
}
