/*
 * Passes the check-in screen's requests straight to the repositories. Password and QR check-ins go
 * to SelfUserRepository and the hotel service lookup goes to ShopRepository, each returned
 * unchanged as an Observable of Resource states.
 */
package com.weltario.weltario.shop.HotelService

import androidx.lifecycle.ViewModel

import com.weltario.weltario.repositories.Resource
import com.weltario.weltario.repositories.SelfUserRepository
import com.weltario.weltario.shop.HotelService.data.HotelService
import com.weltario.weltario.shop.HotelService.data.UserHotelService
import com.weltario.weltario.shop.Repository.ShopRepository

import io.reactivex.Observable

class HotelCheckInViewModel : ViewModel() {
    fun passwordCheckIn(
        hotelServiceId: Int,
        room_number: String,
        password: String
    ): Observable<Resource<UserHotelService>> {
        // The room number is forwarded as given, including any underscore suffix.
        return SelfUserRepository.checkInWithPassword(hotelServiceId, room_number, password)
    }

    fun getHotelService(hotelServiceId: Int): Observable<Resource<HotelService>> {
        return ShopRepository.getHotelService(hotelServiceId)
    }

    fun qrCodeCheckIn(session: String, hotelCheckInId: String): Observable<Resource<UserHotelService>> {
        return SelfUserRepository.checkInWithQRCode(session, hotelCheckInId)
    }
}
