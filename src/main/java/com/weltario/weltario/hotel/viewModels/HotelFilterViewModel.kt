/*
 * Keeps one HotelAPIParams instance and republishes it after every filter change. Subscribers get
 * the current params first, then the same object again after each mutation.
 */
package com.weltario.weltario.hotel.viewModels

import androidx.lifecycle.ViewModel

import com.weltario.weltario.hotel.dataclasses.HotelAPIParams

import io.reactivex.Observable
import io.reactivex.subjects.PublishSubject

class HotelFilterViewModel() : ViewModel() {

    private val obs = PublishSubject.create<HotelAPIParams>()
    private lateinit var params : HotelAPIParams

    fun init(params: HotelAPIParams) {
        this.params = params
    }

    fun getFilterObs() : Observable<HotelAPIParams> {
        return obs.startWith(params)
    }

    private fun push() {
        obs.onNext(params)
    }

    /**
     * A zero minimum becomes null, and a maximum at or above PRICE_RANGE_MAX becomes null. For
     * example, (0, PRICE_RANGE_MAX) clears both bounds.
     */
    fun setPriceFilter(min : Int, max : Int) {
        params.priceMin = if (min == 0) null else min
        params.priceMax = if (max < HotelAPIParams.PRICE_RANGE_MAX) max else null
        push()
    }

    /**
     * Uses the same null rules as the price filter, with RATING_RANGE_MAX as the upper limit.
     */
    fun setRatingFilter(min : Int, max : Int) {
        params.ratingMin = if (min == 0) null else min
        params.ratingMax = if (max < HotelAPIParams.RATING_RANGE_MAX) max else null
        push()
    }

    /**
     * Adds the star if it is absent and removes it if present.
     */
    fun toggleStar(star : Int) {
        if (params.filterStar.contains(star)) params.removefilterStar(star)
        else params.addFilterStar(star)
        push()
    }

    fun setOrder(order : String?) {
        params.order = order
        push()
    }

    fun getParams() : HotelAPIParams {
        return params
    }

}
