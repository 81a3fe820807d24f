/*
 * Turns a stream of keywords into hotel search results, and switchMap drops an older search's
 * results once a newer keyword arrives.
 */
package com.weltario.weltario.hotel.viewModels

import androidx.lifecycle.ViewModel
import com.weltario.weltario.hotel.HotelRepository
import io.reactivex.subjects.PublishSubject

class HotelQueryViewModel: ViewModel(){
    private val source: PublishSubject<String> = PublishSubject.create()

    fun getHotelQueryReturn() = source.switchMap { buildObs(it) }

    fun newKeyword(s: String){
        source.onNext(s)
    }

    private fun buildObs(keyword: String) = HotelRepository.searchHotel(keyword)
}
