/*
 * Gives a screen a paged, keyword-filtered city list. It wraps a private `GeneralDataPool`
 * subclass that turns `MainRepository.listCity` pages into `ReturnQuery` results. `init` must run
 * first to create the pool. `cityObs` then streams pool events, `getMore` requests the next page,
 * and `setKeyword` changes the filter and reloads.
 */
package com.weltario.weltario.viewModels

import androidx.lifecycle.ViewModel

import com.weltario.weltario.main.data.DataCity
import com.weltario.weltario.main.data.ReturnQuery
import com.weltario.weltario.repositories.EventWithPayload
import com.weltario.weltario.repositories.GeneralDataPool
import com.weltario.weltario.repositories.MainRepository
import com.weltario.weltario.repositories.Resource

import io.reactivex.Observable

class CityListingViewModel: ViewModel() {


    /**
     * Because this is lateinit, reading `cityObs` or calling `getMore` or `setKeyword` before
     * `init` throws `UninitializedPropertyAccessException`.
     */
    private lateinit var repos: CityRepos


    /**
     * Every call replaces the pool. Observers that already took `cityObs` stay attached to the old
     * pool's observable.
     */
    fun init(keyword: String? = null) {
        repos = CityRepos().apply { this.keyword = keyword }
    }

    val cityObs: Observable<EventWithPayload<DataCity>> get() = repos.dataObservalbe


    fun getMore() {
        repos.getMore()
    }


    /**
     * The keyword is stored before `reload`, so the reloaded page calls are built with the new
     * filter.
     */
    fun setKeyword(keyword: String?) {
        repos.keyword = keyword
        repos.reload()
    }

    private class CityRepos: GeneralDataPool<DataCity>() {

        var keyword: String? = null

        /**
         * `keyword` is read at each page call, not when the pool is created. For SUCCESS, `data!!`
         * assumes the data is present, and the results are copied into a mutable list. For ERROR,
         * a null message becomes "unexpected error".
         */
        override fun createDataCall(cursor: Int, hit: Int): Observable<Resource<ReturnQuery<DataCity>>> {
            return MainRepository.listCity(cursor, hit, keyword)
                    .map {
                        when(it.status) {
                            Resource.Companion.Status.LOADING -> Resource.loading(null)
                            Resource.Companion.Status.SUCCESS -> Resource.success(it.data!!.let { data ->
                                ReturnQuery(data.cursor, data.results.toMutableList(), data.num_returned, data.num_results)
                            })
                            Resource.Companion.Status.ERROR -> Resource.error(it.message ?: "unexpected error", null)
                        }
                    }
        }

    }

}
