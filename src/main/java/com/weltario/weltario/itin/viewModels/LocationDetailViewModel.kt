/*
 * Holds the state behind a location detail screen: the selected itinerary entry, the active tab
 * and a nearby-location pool. Calling newLocation pushes the entry into a BehaviorSubject that
 * drives both the post feed and the nearby feed, and resets the pool's keyword, category, city and
 * tab. Category changes go to the pool and are echoed on a separate subject. Visible nearby items
 * are relayed through another subject.
 */
package com.weltario.weltario.itin.viewModels

import androidx.lifecycle.ViewModel

import com.weltario.weltario.itin.data.ItinMainData
import com.weltario.weltario.itin.data.SuggestionLocationIndexPack
import com.weltario.weltario.itin.repository.ItinSuggestionLocationDataPool
import com.weltario.weltario.main.data.DataLocation
import com.weltario.weltario.main.data.DataPost
import com.weltario.weltario.repositories.EventWithPayload
import com.weltario.weltario.repositories.MainRepository
import com.weltario.weltario.repositories.Resource
import com.weltario.weltario.repositories.mapUnWrap

import io.reactivex.Observable
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.rxkotlin.switchOnNext
import io.reactivex.subjects.BehaviorSubject
import io.reactivex.subjects.PublishSubject

class LocationDetailViewModel : ViewModel(), ActiveCateProvider {

    /**
     * A BehaviorSubject, so getLatestLocation and late subscribers see the last selected entry; it
     * is empty until newLocation is first called.
     */
    val locationSource : BehaviorSubject<ItinMainData> = BehaviorSubject.create()
    val tabSource : BehaviorSubject<TAB> = BehaviorSubject.createDefault(TAB.MAIN)
    val repostory : ItinSuggestionLocationDataPool = ItinSuggestionLocationDataPool()
    val nearLocationSource : PublishSubject<List<SuggestionLocationIndexPack>> = PublishSubject.create()
    /**
     * Stays -1 until the first newLocation call.
     */
    var lastposition = -1

    /**
     * Subscribers to locationSource react to the new entry before the keyword, category, city id
     * and tab are reset below.
     */
    fun newLocation(position:Int, data : ItinMainData) {
        locationSource.onNext(data)
        repostory.setKeyword(null)
        // Each new location starts on the first category; cateList must not be empty, since
        // first() throws on an empty list.
        setNearRepositoryFilter(ItinSuggestionLocationDataPool.cateList.first())
        lastposition = position
        repostory.cityId = data.location?.city_id
        setTab(TAB.MAIN)
    }

    fun getLatestLocation() : ItinMainData? {
        return locationSource.value
    }

    val locationObservable: Observable<ItinMainData> get() {
        return locationSource
    }

    val tabObservable: Observable<TAB> get() {
        return tabSource
    }

    fun setTab(tab : TAB) {
        tabSource.onNext(tab)
    }

    val postObservable: Observable<Resource<List<Observable<DataPost>>>> get() {
        // switchOnNext drops the previous location's request when a new location arrives, so only
        // the latest location's posts reach the main thread.
        return locationSource
            .map { MainRepository.listPostWithObservable(0, 5, locationId = it.location?.location_id) }
            .switchOnNext()
            .observeOn(AndroidSchedulers.mainThread())
            .mapUnWrap()
    }

    val nearLocationObserbale: Observable<Observable<EventWithPayload<DataLocation>>> get() {
        // For every location this moves the pool's centre and emits the same pool observable; an
        // entry with a null location keeps the previous centre.
        return locationSource.map { t ->
            // Re-centre the nearby search on the newly selected location
            t.location?.let{
                repostory.setCenter(it.lat, it.lng)
            }
            repostory.dataObservalbe
        }
    }

    fun getMoreNearLocation() {
        repostory.getMore()
    }

    val nearLocationTabChangeSource : PublishSubject<ItinSuggestionLocationDataPool.ItinSuggestionLocationCate> = PublishSubject.create<ItinSuggestionLocationDataPool.ItinSuggestionLocationCate>()
    val nearTabChangeObservable: Observable<ItinSuggestionLocationDataPool.ItinSuggestionLocationCate> get() {
        return nearLocationTabChangeSource
    }

    /**
     * The category change is sent on a PublishSubject, so only current subscribers see it and
     * nothing is replayed.
     */
    fun setNearRepositoryFilter(cate: ItinSuggestionLocationDataPool.ItinSuggestionLocationCate) {
        repostory.setCate(cate)
        nearLocationTabChangeSource.onNext(cate)
    }

    override fun isCateActive(cate: ItinSuggestionLocationDataPool.ItinSuggestionLocationCate): Boolean {
        return repostory.isCateActive(cate)
    }


    fun getNewVisibleLocationObservable() : Observable<List<SuggestionLocationIndexPack>> {
        return nearLocationSource
    }

    fun newVisibleNearLocation(list : List<SuggestionLocationIndexPack>) {
        nearLocationSource.onNext(list)
    }



    companion object {
        enum class TAB { MAIN, DETAIL, NEAR }
    }
}
