/*
 * Holds a booking request and turns it into a repository booking call whose result is exposed as
 * an observable of a transaction resource.
 */
package com.weltario.weltario.hotel.viewModels

import androidx.lifecycle.ViewModel

import com.weltario.weltario.hotel.HotelRepository
import com.weltario.weltario.hotel.dataclasses.HotelBookRequest
import com.weltario.weltario.main.data.DataTransaction
import com.weltario.weltario.repositories.Resource

import io.reactivex.Observable

class HotelConfirmViewModel : ViewModel() {
    lateinit var request: HotelBookRequest

    fun init(request: HotelBookRequest){
        this.request = request
    }

    /**
     * Calling this before init throws, because the lateinit request is still unset.
     */
    fun getObs(): Observable<Resource<DataTransaction>> {
        return HotelRepository.bootHotel(request)
    }

}
