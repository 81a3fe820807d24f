/*
 * Exposes hotel network calls as RxJava Observables, each delegating to the shared
 * NewWeltarioAPIConnect.connect client and passing its result through mapToResource so callers
 * receive a Resource wrapper. The object keeps no state of its own, and every call returns a fresh
 * Observable from the client.
 */
package com.weltario.weltario.hotel

import com.weltario.weltario.app.NewWeltarioAPIConnect
import com.weltario.weltario.hotel.dataclasses.Hotel
import com.weltario.weltario.hotel.dataclasses.HotelBookRequest
import com.weltario.weltario.hotel.dataclasses.HotelKeyWordReturn
import com.weltario.weltario.hotel.dataclasses.HotelReview
import com.weltario.weltario.hotel.dataclasses.HotelReviewRequest
import com.weltario.weltario.hotel.dataclasses.HotelReward
import com.weltario.weltario.main.data.DataTransaction
import com.weltario.weltario.main.data.ReturnQuery
import com.weltario.weltario.repositories.Resource
import com.weltario.weltario.repositories.mapToResource
import com.weltario.weltario.shop.Dataclasses.HotelBanner

import io.reactivex.Observable

object HotelRepository {
    fun getHotelBanner(): Observable<Resource<ReturnQuery<HotelBanner>>> =
        NewWeltarioAPIConnect.connect.getHotelBanner().mapToResource()

    fun bootHotel(request: HotelBookRequest): Observable<Resource<DataTransaction>> =
        NewWeltarioAPIConnect.connect.bookHotel(request).mapToResource()

    /**
     * Every query value is forwarded unchanged; the update flag goes straight to the client, which
     * decides what it means.
     */
    fun getHotelDetail(hotelId: String, child:Int, adult: Int, rooms: Int, startDate: String, endDate: String, update: Boolean): Observable<Resource<Hotel>> =
        NewWeltarioAPIConnect.connect.getHotelDetail(hotelId, child, adult, rooms, startDate, endDate, update).mapToResource()

    fun getHotelReward(): Observable<Resource<HotelReward>> = NewWeltarioAPIConnect.connect.getHotelReward().mapToResource()

    /**
     * A null keyword is sent as an empty string, and the search scope is always fixed to the
     * hotel, city and poi types in one comma-separated argument.
     */
    fun searchHotel(keyword: String?): Observable<Resource<HotelKeyWordReturn>> =
        NewWeltarioAPIConnect.connect.searchHotel(keyword ?: "", "hotel,city,poi").mapToResource()

    fun createHotelReview(hotelId: String, request: HotelReviewRequest): Observable<Resource<HotelReview>> =
        NewWeltarioAPIConnect.connect.createHotelReview(hotelId, request).mapToResource()

}
