/*
 * Converts a stream of hotel-list resources into the generic ReturnQuery shape used by cursor
 * pagers, copying cursor, results and counts on success; loading and error states carry no data,
 * and a missing error message becomes "unexpected error".
 */
@file:JvmName("NewHotelRepositoryKt")

package com.weltario.weltario.repositories

import com.weltario.weltario.hotel.dataclasses.Hotel
import com.weltario.weltario.hotel.dataclasses.HotelReturquery
import com.weltario.weltario.main.data.ReturnQuery

import io.reactivex.Observable

fun Observable<Resource<HotelReturquery>>.mapToReturnQurey(): Observable<Resource<ReturnQuery<Hotel>>> =
    map {
when (it.status){
    Resource.Companion.Status.LOADING -> Resource.loading(null)
    Resource.Companion.Status.SUCCESS ->
        Resource.success(
            ReturnQuery(it.data!!.cursor, it.data!!.results.toMutableList(), it.data!!.num_returned, it.data!!.num_results)
        )
    Resource.Companion.Status.ERROR -> Resource.error(it.message?: "unexpected error",null)
}
    }
