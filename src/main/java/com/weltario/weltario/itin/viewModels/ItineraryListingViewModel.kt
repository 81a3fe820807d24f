/*
 * Supplies a paged stream of itineraries by wrapping a private GeneralDataPool subclass that holds
 * the current filters. init must run before any other member, since they all read the lateinit
 * repos. Setting cityId or tagForItineraryId writes into the pool and reloads it, and getMore
 * forwards to the pool.
 */
package com.weltario.weltario.itin.viewModels

import androidx.lifecycle.ViewModel

import com.weltario.weltario.main.data.DataUserItin
import com.weltario.weltario.main.data.ReturnQuery
import com.weltario.weltario.repositories.EventWithPayload
import com.weltario.weltario.repositories.GeneralDataPool
import com.weltario.weltario.repositories.MainRepository
import com.weltario.weltario.repositories.Resource

import io.reactivex.Observable

class ItineraryListingViewModel: ViewModel() {

  private lateinit var repos : ItineraryRepos

  /**
   * Calling init again replaces the pool, so subscribers of an earlier itineraryObs stay attached
   * to the old one.
   */
  fun init(cityId: String? = null, tag_for_itinerary_id: Int = 0, showMyItineraryOnly : Boolean = false ) {
    repos = ItineraryRepos().apply {
      this.cityId = cityId
      this.tagForItineraryIds = tag_for_itinerary_id
      this.showMyItineraryOnly = showMyItineraryOnly
    }
  }

  /**
   * The getter runs on every read, so it returns the pool from the latest init; reading it before
   * init throws UninitializedPropertyAccessException.
   */
  val itineraryObs : Observable<EventWithPayload<DataUserItin>> get() = repos.dataObservalbe

  fun getMore() {
    repos.getMore()
  }

  /**
   * Every assignment reloads, even when the value is unchanged.
   */
  var cityId : String? set(value) {
    repos.cityId = value
    repos.reload()
  }
  get() = repos.cityId

  var tagForItineraryId : Int set(value) {
    repos.tagForItineraryIds = value
    repos.reload()
  }
  get() = repos.tagForItineraryIds

  private class ItineraryRepos: GeneralDataPool<DataUserItin>(){
    var tagForItineraryIds: Int = 0
    var cityId: String? = null
    /**
     * Set only in init; unlike city and tag, nothing here reloads when it changes.
     */
    var showMyItineraryOnly: Boolean = false

    override fun createDataCall(
      nextCursor: Int,
      querySize: Int
    ): Observable<Resource<ReturnQuery<DataUserItin>>> {

      // Both branches build the same query and mapping; only the MainRepository call differs.
      if (showMyItineraryOnly){

        // A tag of 0 means no tag filter, because takeIf turns it into null, while a tag of 7 is
        // sent as "7".
        return MainRepository.listMyItin(
          cursor = nextCursor,
          hit = querySize,
          cityId = cityId,
          tag_for_itinerary_ids = tagForItineraryIds.takeIf { it != 0 }?.toString()
        ).map { response->
          return@map when (response.status) {
            // Any payload on a loading response is dropped.
            Resource.Companion.Status.LOADING -> Resource.loading(null)
            Resource.Companion.Status.SUCCESS -> {
              // A successful response must carry data, or the !! throws NullPointerException;
              // results are copied into a new mutable list.
              Resource.success(
                data = ReturnQuery(
                  cursor = response.data!!.cursor,
                  results = response.data!!.results.toMutableList(),
                  num_returned = response.data!!.num_returned,
                  num_results = response.data!!.num_results
                )
              )
            }
            // Missing error text falls back to "unexpected error", and any data is discarded.
            Resource.Companion.Status.ERROR -> Resource.error(
              msg = response.message ?: "unexpected error",
              data = null
            )
          }
        }
      } else {
        return MainRepository.listItin(
          cursor = nextCursor,
          hit = querySize,
          cityId = cityId,
          tag_for_itinerary_ids = tagForItineraryIds.takeIf { it != 0 }?.toString()
        ).map { response->
          return@map when (response.status) {
            Resource.Companion.Status.LOADING -> Resource.loading(null)
            Resource.Companion.Status.SUCCESS -> {
              Resource.success(
                data = ReturnQuery(
                  cursor = response.data!!.cursor,
                  results = response.data!!.results.toMutableList(),
                  num_returned = response.data!!.num_returned,
                  num_results = response.data!!.num_results
                )
              )
            }
            Resource.Companion.Status.ERROR -> Resource.error(
              msg = response.message ?: "unexpected error",
              data = null
            )
          }
        }
      }

    }
  }

}
