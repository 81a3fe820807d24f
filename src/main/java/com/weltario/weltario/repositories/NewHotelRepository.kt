/*
 * Wraps the hotel endpoints of NewWeltarioAPIConnect.connect, each turning the API observable into
 * a Resource stream with mapToResource. Transaction listing maps the enum to the server's type
 * string through a fixed table, and hotel listing flattens the meta and filter parts of
 * HotelListingParams into separate query arguments.
 */
package com.weltario.weltario.repositories

import com.weltario.weltario.app.NewWeltarioAPIConnect
import com.weltario.weltario.hotel.dataclasses.HotelListingParams
import com.weltario.weltario.hotel.dataclasses.HotelReturquery
import com.weltario.weltario.hotel.dataclasses.HotelReview
import com.weltario.weltario.main.data.DataTransaction
import com.weltario.weltario.main.data.ReturnQuery

import io.reactivex.Observable

object NewHotelRepository {

    /**
     * Every TRANSACTION_TYPE value has an entry here, so the !! lookup in listHotelTransaction
     * finds a string for each of the three types.
     */
    private val map = mapOf(
        TRANSACTION_TYPE.PENDING to "pending",
        TRANSACTION_TYPE.OUTDATED to "outdated",
        TRANSACTION_TYPE.CANCELLED to "cancelled"
        )

    enum class TRANSACTION_TYPE{PENDING,OUTDATED,CANCELLED}
    fun listHotelTransaction(cursor : Int,hit :Int, type: TRANSACTION_TYPE) : Observable<Resource<ReturnQuery<DataTransaction>>>{
        return NewWeltarioAPIConnect.connect
            .getHotelTransaction(cursor,hit, map[type]!!)
            .mapToResource()
    }

    /**
     * The star filter is joined into a comma list, e.g. [3, 5] becomes "3,5"; an empty filter
     * passes null rather than an empty string.
     */
    fun listHotel(cursor : Int,hit :Int, params: HotelListingParams) : Observable<Resource<HotelReturquery>>{
        return NewWeltarioAPIConnect.connect.listHotel(
            cursor = cursor
            , hits = hit
            , adult = params.meta.adult
            , child = params.meta.child,
            city_id = params.city_id,
            rooms = params.meta.rooms,
            poi_id = params.poi_id,
            startDate = params.meta.startDate,
            endDate = params.meta.endDate,
            max = params.filter.priceMax,
            min = params.filter.priceMin,
            rMin = params.filter.ratingMin,
            rMax = params.filter.ratingMax,
            order = params.filter.order,
            stars = params.filter.filterStar.joinToString(",").let { if (it.isEmpty()) null else it }
        ).mapToResource()
    }

    fun listHotelReview(hotelId : String, cursor: Int, hit: Int, lang: String): Observable<Resource<ReturnQuery<HotelReview>>>{
        return NewWeltarioAPIConnect.connect.getHotelReview(hotelId,cursor, hit, lang).mapToResource()
    }

}
