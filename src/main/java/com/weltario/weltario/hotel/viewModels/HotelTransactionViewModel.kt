/*
 * Shows one of three booking lists, pending, outdated or cancelled, each held in its own
 * HotelBookingDataPool. switchCol stores and emits a column index, getObs maps that index to the
 * matching pool's stream, and getMore forwards paging to the pool for the stored index.
 */
package com.weltario.weltario.hotel.viewModels

import androidx.lifecycle.ViewModel
import com.weltario.weltario.main.data.DataTransaction
import com.weltario.weltario.repositories.EventWithPayload
import com.weltario.weltario.repositories.HotelBookingDataPool
import com.weltario.weltario.repositories.NewHotelRepository
import io.reactivex.Observable
import io.reactivex.subjects.PublishSubject

class HotelTransactionViewModel: ViewModel() {
    private val columnSource = PublishSubject.create<Int>()
    private val bookingRepository = HotelBookingDataPool(NewHotelRepository.TRANSACTION_TYPE.PENDING)
    private val expiredRepository = HotelBookingDataPool(NewHotelRepository.TRANSACTION_TYPE.OUTDATED)
    private val cancelledRepository = HotelBookingDataPool(NewHotelRepository.TRANSACTION_TYPE.CANCELLED)
    private var currentCol = 0
    fun getObs(): Observable<EventWithPayload<DataTransaction>> {

        // startWith supplies the stored column because the PublishSubject keeps no value of its
        // own; switchMap drops the previous pool's stream on each switch, and any index other than
        // 0 or 1 falls to the cancelled pool.
        return columnSource.startWith(currentCol).switchMap {
            when(it){
                0 -> {
                    bookingRepository.dataObservalbe
                }
                1 -> {
                    expiredRepository.dataObservalbe
                }
                else -> {
                    cancelledRepository.dataObservalbe
                }
            }
        }
    }


    fun switchCol(col:Int){
        // Stored before emitting so that getMore and later subscribers use the new column.
        currentCol = col
        columnSource.onNext(col)
    }

    fun getMore(){
        when(currentCol){
            0 -> {
                bookingRepository.getMore()
            }
            1 ->{
                expiredRepository.getMore()
            }
            else ->{
                cancelledRepository.getMore()
            }
        }
    }
}
