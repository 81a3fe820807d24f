/*
 * Keeps the hotel search form state and decides whether it is ready to submit. The setters edit
 * one params object in place, and each pushes it through a subject that getObs starts with the
 * current value. A mode flag switches to detail when a hotel id is assigned and back to listing
 * when a city or point of interest is chosen. legit checks only the fields that the current mode
 * needs. It also stores search history and exposes banner and featured-city streams from the
 * repositories.
 */
package com.weltario.weltario.hotel.viewModels

import androidx.lifecycle.ViewModel

import com.weltario.weltario.hotel.HotelRepository
import com.weltario.weltario.hotel.dataclasses.HotelAPIParams
import com.weltario.weltario.hotel.dataclasses.HotelListingParams
import com.weltario.weltario.hotel.dataclasses.HotelSearchHistory
import com.weltario.weltario.main.data.DataCity
import com.weltario.weltario.repositories.HotelHistoryRepositories
import com.weltario.weltario.repositories.MainRepository
import com.weltario.weltario.repositories.Resource
import com.weltario.weltario.repositories.mapUnWrap
import com.weltario.weltario.shop.Dataclasses.HotelBanner

import io.reactivex.Observable
import io.reactivex.subjects.PublishSubject

class HotelMainViewModel : ViewModel() {

    companion object {
        enum class TYPE {
            TYPE_DETAIL, TYPE_LISTING
        }
    }

    /**
     * Assigning any value, null included, switches to detail mode; legit then stays false until
     * the id is non-null.
     */
    var hotel_id: String? = null
        set(value) {
            type = TYPE.TYPE_DETAIL
            field = value
        }

    /**
     * Replacing the whole object emits the new one, while the setters below emit the same edited
     * object again.
     */
    var hotelListingParams: HotelListingParams = HotelListingParams()
        set(value) {
            field = value
            hotelListingParamsObs.onNext(field)
        }

    private var type = TYPE.TYPE_LISTING

    /**
     * For example, after hotel_id = "5" legit is true whatever the listing params hold, until
     * setCity or setPoi switches back to listing.
     */
    fun legit() = when (type) {
        TYPE.TYPE_LISTING -> hotelListingParams.legit()
        TYPE.TYPE_DETAIL -> hotel_id != null
    }

    fun getCurrentType() = type

    private val hotelListingParamsObs by lazy {
        PublishSubject.create<HotelListingParams>()
    }

    fun getObs(): Observable<HotelListingParams> = hotelListingParamsObs.startWith(hotelListingParams)

    fun addToHotelSearchHistory(history: HotelListingParams) {
        HotelHistoryRepositories.putHotelSearchHistory(HotelSearchHistory(history))
    }

    fun setfilterDate(startDate: String, endDate: String) {
        hotelListingParams.meta.startDate = startDate
        hotelListingParams.meta.endDate = endDate
        hotelListingParamsObs.onNext(hotelListingParams)
    }

    fun setCounter(rooms: Int, child: Int, adult: Int) {
        hotelListingParams.meta.rooms = rooms
        hotelListingParams.meta.child = child
        hotelListingParams.meta.adult = adult
        hotelListingParamsObs.onNext(hotelListingParams)
    }

    fun setCity(hintsText: String, cityID: String) {
        hotelListingParams.hintsText = hintsText
        hotelListingParams.city_id = cityID
        // The type changes before the emit, so subscribers reading getCurrentType() during it
        // already see listing mode.
        type = TYPE.TYPE_LISTING
        hotelListingParamsObs.onNext(hotelListingParams)
    }

    /**
     * Unlike setCity(), the type changes after the emit, so subscribers reading getCurrentType()
     * during it still see the old mode.
     */
    fun setPoi(poiID: String) {
        hotelListingParams.poi_id = poiID
        hotelListingParamsObs.onNext(hotelListingParams)
        type = TYPE.TYPE_LISTING
    }

    /**
     * The mode is left as it is, so in detail mode the new filter is still emitted but legit
     * checks only hotel_id.
     */
    fun setFilter(filter: HotelAPIParams) {
        hotelListingParams.filter = filter
        hotelListingParamsObs.onNext(hotelListingParams)
    }

    fun getHotelBannerObservable(): Observable<Resource<List<HotelBanner>>> = HotelRepository.getHotelBanner().mapUnWrap()

    fun getHotelFeatureCity(): Observable<Resource<List<DataCity>>> = MainRepository.getFeatureCities().mapUnWrap()

}
