/*
 * Serves a paged user list filtered by a keyword. init creates a private GeneralDataPool subclass
 * that holds the keyword; callers subscribe through getUserObs, ask for further pages with
 * getMore, and change the filter with setKeyword. Each page request goes to
 * MainRepository.listUser and is converted into the pool's Resource of ReturnQuery.
 */
package com.weltario.weltario.user.viewModels

import androidx.lifecycle.ViewModel

import com.weltario.weltario.main.data.DataUser
import com.weltario.weltario.main.data.ReturnQuery
import com.weltario.weltario.repositories.EventWithPayload
import com.weltario.weltario.repositories.GeneralDataPool
import com.weltario.weltario.repositories.MainRepository
import com.weltario.weltario.repositories.Resource
import com.weltario.weltario.repositories.Resource.Companion.Status.ERROR
import com.weltario.weltario.repositories.Resource.Companion.Status.LOADING
import com.weltario.weltario.repositories.Resource.Companion.Status.SUCCESS
import com.weltario.weltario.repositories.Resource.Companion.error
import com.weltario.weltario.repositories.Resource.Companion.loading
import com.weltario.weltario.repositories.Resource.Companion.success

import io.reactivex.Observable

class UserListingViewModel : ViewModel() {
    /**
     * Calling any method before init throws UninitializedPropertyAccessException, because this is
     * lateinit. A second init replaces the pool, and observables obtained earlier still belong to
     * the old one.
     */
    private lateinit var repos: UserRepos
    private var hasInit = false

    fun init(keyword: String) {
        repos = UserRepos()
        repos.keyword = keyword
    }

    fun getUserObs(): Observable<EventWithPayload<DataUser>> = repos.dataObservalbe

    fun getMore() {
        repos.getMore()
    }

    fun getKeyword() = repos.keyword

    fun setKeyword(keyword: String) {
        // createDataCall reads keyword each time it runs, so the keyword is set before reload.
        repos.keyword = keyword
        repos.reload()
    }

    private class UserRepos : GeneralDataPool<DataUser>() {

        var keyword = ""

        override fun createDataCall(cursor: Int, hit: Int): Observable<Resource<ReturnQuery<DataUser>>> {
            return MainRepository.listUser(cursor, hit, keyword)
                    .map { when(it.status) {
                            LOADING -> loading(null)
                            // A null error message becomes "unexpected error".
                            ERROR -> error<ReturnQuery<DataUser>>(it.message ?: "unexpected error", null)
                            SUCCESS -> {
                                // A SUCCESS result whose data is null throws a
                                // NullPointerException here.
                                val page = ( it.data!! )
                                success(ReturnQuery(page.cursor, page.results.toMutableList(), page.num_returned, page.num_results))
                            }
                        }
                    }
        }
    }
}
