/*
 * Drives a hotel detail screen from one mutable HotelMeta (guests, rooms and dates) held by the
 * view model. init must run before any other call, since it sets the meta and the subject. Each
 * update method mutates that same meta instance and pushes it through the subject. getHotelObs
 * turns every pushed meta into a cached lookup and, once a lookup succeeds, a follow-up update
 * lookup, tagging each emission with a Status.
 */
package com.weltario.weltario.hotel.viewModels

import androidx.lifecycle.ViewModel

import com.weltario.weltario.hotel.HotelRepository
import com.weltario.weltario.hotel.dataclasses.Hotel
import com.weltario.weltario.hotel.dataclasses.HotelMeta
import com.weltario.weltario.repositories.Resource

import io.reactivex.Observable
import io.reactivex.subjects.PublishSubject

class HotelDetailViewModel : ViewModel() {
    var hotel_id = ""
    lateinit var hotelMeta: HotelMeta
    /**
     * PublishSubject does not replay, so readers prepend the current hotelMeta with startWith.
     */
    private lateinit var metaOBs : PublishSubject<HotelMeta>
    enum class Status{
        INIT,
        CACHE,
        UPDATED
    }

    /**
     * Becomes true after the first emission from a successful branch, so INIT is emitted only once
     * per view model.
     */
    private var inited = false

    fun init(hotel_id: String, hotelMeta: HotelMeta) {
        this.hotel_id = hotel_id
        this.hotelMeta = hotelMeta
        this.metaOBs = PublishSubject.create()
    }


    /**
     * A failed or loading cache result passes through as CACHE. For a success, the first time
     * emits INIT, CACHE and then UPDATED items; later successes emit CACHE, CACHE and then
     * UPDATED. switchMap drops a pending update when a newer cache result arrives.
     */
    fun getHotelObs(): Observable<StatusContainedResource> {
        return metaOBs
                .startWith(hotelMeta)
                .flatMap { createCacheObs(it) }
                .map { StatusContainedResource(Status.CACHE, it) }
                .switchMap { container ->
                    if (container.resource.status != Resource.Companion.Status.SUCCESS) {
                        Observable.just(container)
                    } else {
                        createUpdateObs()
                                .map { StatusContainedResource(Status.UPDATED, it) }
                                .startWithArray(
                                        if (inited) StatusContainedResource(Status.CACHE, container.resource)
                                        else StatusContainedResource(Status.INIT, container.resource),
                                        StatusContainedResource(Status.CACHE, container.resource)
                                )
                                .doOnNext {
                                    inited = true
                                }
                    }
                }

    }


    private fun createUpdateObs(): Observable<Resource<Hotel>> {
        // Reads the hotelMeta field, not the emitted meta; they are the same object because
        // updates mutate it in place.
        return HotelRepository.getHotelDetail(hotel_id, hotelMeta.child, hotelMeta.adult, hotelMeta.rooms, hotelMeta.startDate, hotelMeta.endDate, true)
    }

    private fun createCacheObs(meta: HotelMeta): Observable<Resource<Hotel>> {
        return HotelRepository.getHotelDetail(hotel_id, meta.child, meta.adult, meta.rooms, meta.startDate, meta.endDate, false)
    }


    fun updateStartdate(startDate: String, endDate: String){
        hotelMeta.startDate = startDate
        hotelMeta.endDate = endDate
        metaOBs.onNext(hotelMeta)
    }

    fun updatePerson(adult: Int, child: Int, room: Int){
        hotelMeta.child = child
        hotelMeta.adult = adult
        hotelMeta.rooms = room
        metaOBs.onNext(hotelMeta)
    }


    fun getMetaObs() : Observable<HotelMeta>{
        return  metaOBs.startWith(hotelMeta)
    }

    override fun onCleared() {

    }

    class StatusContainedResource(val status: Status, val resource: Resource<Hotel>)
}
