/*
 * Holds the search parameters for a hotel list screen and feeds them to a paging data pool. init
 * must run first, since every other member reads lateinit fields. It gives the pool the same
 * params object, so later edits to its meta reach the next data call. Each setter edits meta,
 * emits the params, then reloads the pool.
 */
package com.weltario.weltario.hotel.viewModels

import androidx.lifecycle.ViewModel

import com.weltario.weltario.hotel.dataclasses.Hotel
import com.weltario.weltario.hotel.dataclasses.HotelListingParams
import com.weltario.weltario.main.data.ReturnQuery
import com.weltario.weltario.repositories.EventWithPayload
import com.weltario.weltario.repositories.GeneralDataPool
import com.weltario.weltario.repositories.NewHotelRepository
import com.weltario.weltario.repositories.Resource
import com.weltario.weltario.repositories.mapToReturnQurey

import io.reactivex.Observable
import io.reactivex.subjects.PublishSubject

class HotelListIngViewModel : ViewModel() {

    private lateinit var hotelListingParams: HotelListingParams

    private lateinit var repos: HotelRepos

    private lateinit var hotelParamsObs: PublishSubject<HotelListingParams>

    /**
     * Each call creates a new pool and subject, so observables obtained before a repeated call
     * stay bound to the old ones.
     */
    fun init(hotelListingParams: HotelListingParams) {
        this.hotelListingParams = hotelListingParams
        repos = HotelRepos()
        repos.hotelListingParams = hotelListingParams

        hotelParamsObs = PublishSubject.create()
    }


    fun getHotelObs(): Observable<EventWithPayload<Hotel>> = repos.dataObservalbe

    /**
     * startWith takes the params reference when this is called, so a new subscriber first gets the
     * shared object as edited so far, then every later setter emission.
     */
    fun getHotelPramsObs(): Observable<HotelListingParams> = hotelParamsObs.startWith(hotelListingParams)

    fun getMore() = repos.getMore()

    fun setGuestCounter(adult: Int, child: Int, room: Int) {
        hotelListingParams.meta.adult = adult
        hotelListingParams.meta.child = child
        hotelListingParams.meta.rooms = room
        // Emitting before reload lets params observers update before new pages are requested; the
        // emitted value is the same mutated object each time.
        hotelParamsObs.onNext(hotelListingParams)
        repos.reload()
    }

    fun setDate(startDate: String, endDate: String) {
        hotelListingParams.meta.startDate = startDate
        hotelListingParams.meta.endDate = endDate
        hotelParamsObs.onNext(hotelListingParams)
        repos.reload()
    }

    fun getStartDate() = hotelListingParams.meta.startDate
    fun getEndDate() = hotelListingParams.meta.endDate

    fun getHotelListingParms() = hotelListingParams


    /**
     * Pages hotels from NewHotelRepository with the cursor and hit count that the pool passes in.
     */
    private class HotelRepos : GeneralDataPool<Hotel>() {

        var hotelListingParams: HotelListingParams? = null

        override fun createDataCall(cursor: Int, hit: Int): Observable<Resource<ReturnQuery<Hotel>>> {
            // The !! throws if the params were never set; init assigns them right after creating
            // the pool.
            return NewHotelRepository.listHotel(cursor, hit, hotelListingParams!!).mapToReturnQurey()
        }

    }

}
