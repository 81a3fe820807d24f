/*
 * Groups two lists of RxJava observables, one emitting hotel-service cell data, the other item
 * cell data.
 */
package com.weltario.weltario.shop.Dataclasses

import io.reactivex.Observable

class TransactionConfirmList(
    val hotelServiceList : List<Observable<TransactionHotelServiceCellData>>,
    val itemList : List<Observable<TransactionItemCellData>>
)
