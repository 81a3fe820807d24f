/*
 * Supplies GeneralDataPool with pages of hotel transactions of one fixed type by passing each
 * cursor and hit to NewHotelRepository.listHotelTransaction, and exposes the pool's events.
 */
package com.weltario.weltario.repositories

import com.weltario.weltario.main.data.DataTransaction
import com.weltario.weltario.main.data.ReturnQuery
import io.reactivex.Observable

class HotelBookingDataPool(val type:NewHotelRepository.TRANSACTION_TYPE ) : GeneralDataPool<DataTransaction> () {


    override fun createDataCall(
        cursor: Int,
        hit: Int
    ): Observable<Resource<ReturnQuery<DataTransaction>>> = NewHotelRepository.listHotelTransaction(cursor, hit , type)

    val obs: Observable<EventWithPayload<DataTransaction>> get() = this.dataObservalbe
}
