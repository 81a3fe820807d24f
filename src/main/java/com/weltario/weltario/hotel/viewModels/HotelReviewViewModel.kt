/*
 * Pages through the reviews of one hotel in the server locale. init must set hotel before the pool
 * asks for data, because createDataCall reads hotel.id. getMore requests the next page, and the
 * results arrive through getHotelObs.
 */
package com.weltario.weltario.hotel.viewModels

import androidx.lifecycle.ViewModel
import com.weltario.weltario.app.WeltarioPreferenceManager
import com.weltario.weltario.hotel.dataclasses.Hotel
import com.weltario.weltario.hotel.dataclasses.HotelReview
import com.weltario.weltario.main.data.ReturnQuery
import com.weltario.weltario.repositories.EventWithPayload
import com.weltario.weltario.repositories.GeneralDataPool
import com.weltario.weltario.repositories.NewHotelRepository
import com.weltario.weltario.repositories.Resource
import io.reactivex.Observable

class HotelReviewViewModel: ViewModel(){
    /**
     * The locale is read once when the view model is built, so later locale changes do not reach
     * its requests.
     */
    private val lang = WeltarioPreferenceManager.getServerNeededLocale()

    lateinit var hotel: Hotel

    fun init(hotel: Hotel){
        this.hotel = hotel
    }
    private val repos = object: GeneralDataPool<HotelReview>(){
        override fun createDataCall(cursor: Int, hit: Int): Observable<Resource<ReturnQuery<HotelReview>>> =
            NewHotelRepository.listHotelReview(hotel.id, cursor, hit, lang)
    }

    fun getHotelObs(): Observable<EventWithPayload<HotelReview>> = repos.dataObservalbe

    fun getMore(){
        repos.getMore()
    }

}
