/*
 * Exposes a paged stream of DataUser entries for one itinerary through a private GeneralDataPool
 * subclass that fetches through MainRepository.listCollaborate. The itineraryId property, the
 * observable and getMore all forward to that pool. init must therefore run before any of them, or
 * the lateinit access throws.
 */
package com.weltario.weltario.itin.viewModels

import androidx.lifecycle.ViewModel

import com.weltario.weltario.main.data.DataUser
import com.weltario.weltario.main.data.ReturnQuery
import com.weltario.weltario.repositories.EventWithPayload
import com.weltario.weltario.repositories.GeneralDataPool
import com.weltario.weltario.repositories.MainRepository
import com.weltario.weltario.repositories.Resource

import io.reactivex.Observable

class CollaborateListingViewModel: ViewModel() {
    private lateinit var repos: CollaborateListingViewModel.UserRepos;

    fun init(itineraryId:Int) {
        repos = CollaborateListingViewModel.UserRepos();
        // Assigned on the pool directly, so unlike the itineraryId setter, init does not call
        // reload.
        repos.itineraryId = itineraryId;
    }

    var itineraryId: Int
        get() {
            return repos.itineraryId;
        }
        set(value) {
            // Stored before reload, since createDataCall reads itineraryId each time it builds a
            // request.
            repos.itineraryId = value;
            repos.reload();
        };

    val collaborateObs: Observable<EventWithPayload<DataUser>> get() {
        return repos.dataObservalbe;
    }

    fun getMore() {
        repos.getMore();
    }


    private class UserRepos: GeneralDataPool<DataUser>() {
        override val PAGE_HIT: Int
            get() = 20;

        /**
         * Stays -1 until init assigns the real id.
         */
        var itineraryId: Int = -1;

        override fun createDataCall(
            cursor: Int,
            hit: Int
        ): Observable<Resource<ReturnQuery<DataUser>>> {
            // Forwards cursor and hit unchanged. LOADING and ERROR are rewrapped without data, and
            // ERROR gets a fixed message when it has none. SUCCESS is copied into a new
            // ReturnQuery whose results become a mutable list, and the !! requires data on
            // SUCCESS.
            return MainRepository.listCollaborate(cursor, hit, itineraryId)
                .map { resource->
                    when(resource.status) {
                        Resource.Companion.Status.LOADING -> Resource.loading(null);
                        Resource.Companion.Status.ERROR -> Resource.error(resource.message ?: "unexpected error", null);
                        Resource.Companion.Status.SUCCESS -> {
                            Resource.success(ReturnQuery<DataUser>(
                                resource.data!!.cursor,
                                resource.data.results.toMutableList(),
                                resource.data.num_returned,
                                resource.data.num_results
                            ))
                        }
                    }
                };
        }
    }
}
