/*
 * Pages through two itinerary lists from MainRepository using offset cursors: other users'
 * itineraries, filtered by city when one is set and by tagForItineraryId, and the user's own
 * itineraries in the city. Callers set the city with init, request a page, then add the number of
 * results received to the matching cursor so the next request continues from there. Each reset
 * method restarts its list at offset zero. Page size is hit (default 10) for others' itineraries
 * and a fixed 10 for the user's own.
 */
package com.weltario.weltario.itin.viewModels

import android.util.Log

import androidx.lifecycle.ViewModel

import com.weltario.weltario.main.data.DataUserItin
import com.weltario.weltario.main.data.ReturnQuery
import com.weltario.weltario.repositories.CityRepository
import com.weltario.weltario.repositories.GeneralDataPool
import com.weltario.weltario.repositories.MainRepository
import com.weltario.weltario.repositories.Resource

import io.reactivex.Observable

class ItinEntryActivityViewModel : ViewModel() {
    var tagForItineraryId: String? = null
    private var cityId = ""

    lateinit var otherItinRepository: GeneralDataPool<DataUserItin>
    lateinit var myItineraryRepos : GeneralDataPool<DataUserItin>

    fun init(cityId : String) {
        this.cityId = cityId
    }

    fun setHit(hit : Int) {
        this.hit = hit
    }

    fun getOthersItinMore(): Observable<Resource<ReturnQuery<DataUserItin>>> {
        Log.d("ItineraryList", "otherItineraryCursor: "+otherItineraryCursor)
        // No city filter when no city is set or the "all cities" entry is selected
        if(this.cityId == "" || this.cityId == CityRepository.ALL_CITY.city_id) {
            return MainRepository.listItin(otherItineraryCursor,hit,null,tagForItineraryId)
        }
        else return MainRepository.listItin(otherItineraryCursor,hit,this.cityId,tagForItineraryId)
    }
    /**
     * Page size for getOthersItinMore, changed only through setHit.
     */
    private var hit = 10
    var otherItineraryCursor = 0
    /**
     * The cursor is an offset, not a page index: after a first page of 10 results it goes from 0
     * to 10, and the next call starts there.
     */
    fun updateOtherItineraryCursor(num_of_result: Int) {
        otherItineraryCursor+=num_of_result
    }
    fun resetOtherItineraryCursor() {
        otherItineraryCursor=0
    }
    var myItineraryCursor = 0
    fun getMyItineraryMore() : Observable<Resource<ReturnQuery<DataUserItin>>>{
        // Uses a fixed page size of 10 rather than hit, and passes cityId as stored, even when it
        // is empty.
        return MainRepository.listMyItin(myItineraryCursor,10,cityId)
    }
    fun updateMyItineraryCursor(num_of_result: Int) {
        myItineraryCursor += num_of_result
    }
    fun resetMyItineraryCursor() {
        myItineraryCursor = 0
    }

}
