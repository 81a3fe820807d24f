/*
 * Exposes a paged stream of exchange rates through a private data pool, and forwards the page
 * size, base and currency filter to that pool. init must run first, because every other method
 * reads the lateinit pool; calling init again replaces the pool. Each setter stores its new value
 * and reloads, while getMore requests the next page.
 */
package com.weltario.weltario.fxRate.viewModels

import androidx.lifecycle.ViewModel

import com.weltario.weltario.fxRate.datacalsses.DataFxRate
import com.weltario.weltario.main.data.ReturnQuery
import com.weltario.weltario.repositories.EventWithPayload
import com.weltario.weltario.repositories.GeneralDataPool
import com.weltario.weltario.repositories.MainRepository
import com.weltario.weltario.repositories.Resource

import io.reactivex.Observable

class FxRateListingViewModel : ViewModel(){


    private lateinit var repos : FxRateRepos

    fun init(base : String? = null, hits : Int = 20, currencyId: String? = null) {
        repos = FxRateRepos()
        repos.base = base
        repos.hits = hits
        repos.currencyId = currencyId
    }

    fun getFxRateObs() : Observable<EventWithPayload<DataFxRate>> = repos.dataObservalbe

    fun getMore() {
        repos.getMore()
    }

    fun setHits(hits: Int) {
        repos.hits = hits
        repos.reload()
    }

    fun getBase() : String? = repos.base
    fun setBase(base: String) {
        repos.base = base
        repos.reload()
    }

    fun getCurrencyId() : String? = repos.currencyId
    fun setCurrencyId(currencyId: String?) {
        // Empty and null both clear the currency filter, so the repository never receives an empty
        // string.
        repos.currencyId = if(currencyId.isNullOrEmpty()) null else currencyId
        repos.reload()
    }


    private class FxRateRepos : GeneralDataPool<DataFxRate>(){

        var base : String? = null
        var currencyId : String? = null
        var hits = 20
        /**
         * Page size follows hits, so setHits changes how many results each later request asks for.
         */
        override val PAGE_HIT: Int
            get() = hits


        override fun createDataCall(
            cursor: Int,
            hit: Int
        ): Observable<Resource<ReturnQuery<DataFxRate>>> {
            // Maps each repository status one-to-one and copies successful results into a mutable
            // list. An error without a message gets a generic text.
            return MainRepository.listFxRate(cursor, hit, base, currencyId)
                .map{
                    when(it.status){
                        Resource.Companion.Status.LOADING -> Resource.loading(null)
                        Resource.Companion.Status.SUCCESS -> {
                            val data = it.data!!
                            Resource.success(ReturnQuery(data.cursor, data.results.toMutableList(), data.num_returned, data.num_results))
                        }
                        Resource.Companion.Status.ERROR -> Resource.error(it.message ?: "unexpected error", null)
                    }
                }
        }

    }
}
