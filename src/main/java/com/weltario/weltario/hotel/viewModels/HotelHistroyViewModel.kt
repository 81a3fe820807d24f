/*
 * Exposes the hotel search history stream, fetched once when the view model is created.
 */
package com.weltario.weltario.hotel.viewModels

import androidx.lifecycle.ViewModel

import com.weltario.weltario.hotel.dataclasses.HotelSearchHistory
import com.weltario.weltario.repositories.HotelHistoryRepositories

import io.reactivex.Observable

class HotelHistroyViewModel: ViewModel() {
    private  val hotelHistories: Observable<List<HotelSearchHistory>>
    init {
        // The observable is built once, so every caller shares the same instance.
        hotelHistories = HotelHistoryRepositories.getHotelSearchHistory()
    }

    fun getHotelHistories(): Observable<List<HotelSearchHistory>> {
        return hotelHistories
    }


}
