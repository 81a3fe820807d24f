/*
 * Pages through the discussions of one group as an observable stream. A private pool subclass
 * holds the group id and page size, turns each cursor and hit pair into a repository request and
 * rewraps the returned Resource statuses. The view model forwards paging calls to that pool. init
 * must run before any other member, because every member reads the lateinit pool and would throw
 * if it were still unset.
 */
package com.weltario.weltario.group.viewModels

import androidx.lifecycle.ViewModel

import com.weltario.weltario.group.data.DataGroupDiscussion
import com.weltario.weltario.main.data.ReturnQuery
import com.weltario.weltario.repositories.EventWithPayload
import com.weltario.weltario.repositories.GeneralDataPool
import com.weltario.weltario.repositories.MainRepository
import com.weltario.weltario.repositories.Resource

import io.reactivex.Observable

class GroupDiscussionListingViewModel : ViewModel() {
    private class GroupDiscussionRepos : GeneralDataPool<DataGroupDiscussion>() {
        /**
         * Stays -1 until init or the groupId setter assigns an id.
         */
        var groupId: Int = -1
        var hits:Int = 20
        /**
         * This getter reads hits on every access, so a new hits value reaches the pool's later
         * requests without rebuilding the pool.
         */
        override val PAGE_HIT: Int
            get() = hits

        override fun createDataCall(
            cursor: Int,
            hit: Int
        ): Observable<Resource<ReturnQuery<DataGroupDiscussion>>> {
            return MainRepository.listGroupDiscussion(cursor, hit, groupId).map outer@{
                return@outer when (it.status) {
                    Resource.Companion.Status.LOADING -> {
                        Resource.loading(null)
                    }
                    Resource.Companion.Status.SUCCESS -> {
                        // Data is asserted non-null here. The results are copied into a new
                        // mutable list, while the cursor and both counts pass through unchanged.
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
                        // A missing message falls back to a fixed text, so the error Resource
                        // never carries a null message.
                        Resource.error(it.message ?: "unexpected error", null)
                    }
                }
            }
        }

    }

    private lateinit var repos: GroupDiscussionRepos
    /**
     * Each call builds a fresh pool, so an observable read from obs before a second init belongs
     * to the replaced pool. No load is started here.
     */
    fun init(groupId: Int, hits: Int = 20) {
        repos = GroupDiscussionRepos()
        repos.groupId = groupId
        repos.hits = hits
    }

    val obs: Observable<EventWithPayload<DataGroupDiscussion>>
        get() = repos.dataObservalbe

    fun getMore() {
        repos.getMore()
    }

    fun reload() {
        repos.reload()
    }

    /**
     * Unlike init, changing hits triggers a reload right away.
     */
    fun setHits(hits: Int) {
        repos.hits = hits
        repos.reload()
    }
    var groupId: Int
        get() = repos.groupId
        set(value) {
            // Changing the group reloads at once, so the next pages come from the new group id.
            repos.groupId = value
            repos.reload()
        }
}
