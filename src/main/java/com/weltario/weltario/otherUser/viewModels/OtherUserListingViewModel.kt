/*
 * Supplies a paged stream of top-user entries for one top-category id. A private pool subclass
 * builds each page request from a cursor and page size and maps repository results into
 * ReturnQuery values. The view model wraps that pool, and init must run before any other method
 * because the pool is created there.
 */
package com.weltario.weltario.otherUser.viewModels

import androidx.lifecycle.ViewModel
import com.weltario.weltario.main.data.DataUserTopSubcategory
import com.weltario.weltario.main.data.ReturnQuery
import com.weltario.weltario.repositories.EventWithPayload
import com.weltario.weltario.repositories.GeneralDataPool
import com.weltario.weltario.repositories.MainRepository
import com.weltario.weltario.repositories.Resource
import io.reactivex.Observable

class OtherUserListingViewModel : ViewModel() {
    private class OtherUserRepos : GeneralDataPool<DataUserTopSubcategory>() {

        override val PAGE_HIT = 10

        /**
         * This is read on every createDataCall, so a change only affects requests made afterwards;
         * it stays 0 until init sets it.
         */
        var userTopCategoryId = 0

        override fun createDataCall(cursor: Int, hit: Int): Observable<Resource<ReturnQuery<DataUserTopSubcategory>>>{
            return MainRepository.listTopUser(cursor,hit,userTopCategoryId)
                .map {
                    when (it.status) {
                        Resource.Companion.Status.LOADING -> Resource.loading(null)
                        // SUCCESS dereferences data with !!, and its results are copied into a new
                        // mutable list for the ReturnQuery.
                        Resource.Companion.Status.SUCCESS -> Resource.success(it.data!!.let {
                            ReturnQuery(it.cursor, it.results.toMutableList(), it.num_returned, it.num_results)
                        })
                        // A null error message falls back to a fixed text, so the error status
                        // always carries a message.
                        Resource.Companion.Status.ERROR -> Resource.error(it.message ?: "unexpected error", null)
                    }
                }
        }

    }

    /**
     * This is unset until init runs; every other method here reads it and throws
     * UninitializedPropertyAccessException if called first.
     */
    private lateinit var repos: OtherUserRepos

    fun init(userTopCategoryId: Int) {
        repos =  OtherUserRepos()
        repos.userTopCategoryId = userTopCategoryId
    }

    fun setUserTopCategoryId(userTopCategoryId: Int){
        // The id is set before reload so the reloaded requests already use the new category.
        repos.userTopCategoryId = userTopCategoryId
        repos.reload()
    }

    fun getUserTopCategoryId(): Int{
        return repos.userTopCategoryId
    }

    fun getOtherUserObs(): Observable<EventWithPayload<DataUserTopSubcategory>> = repos.dataObservalbe

    fun getMore(){
        repos.getMore()
    }
}
