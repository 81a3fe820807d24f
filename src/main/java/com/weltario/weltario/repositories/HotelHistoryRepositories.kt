/*
 * Reads saved hotel search history and gives it back as a one-shot stream, keeping only future
 * searches, and saves new entries through the preference manager.
 */
package com.weltario.weltario.repositories

import com.weltario.weltario.app.WeltarioPreferenceManager
import com.weltario.weltario.hotel.dataclasses.HotelSearchHistory
import com.weltario.weltario.itin.viewModels.ddmmyyyyToCalendar
import io.reactivex.Observable
import java.util.Calendar

object HotelHistoryRepositories {

    fun getHotelSearchHistory(): Observable<List<HotelSearchHistory>> {

        val returnValue = WeltarioPreferenceManager.getHotelSearchHistory()

        return Observable.just(returnValue.filter {

            val date = it.listingParams?.meta?.startDate?.let {
                it.ddmmyyyyToCalendar()?.time
            }

            // Entries with a missing, unparseable or past start date are dropped, and the
            // surviving list is emitted in reversed order.
            return@filter date != null && date > Calendar.getInstance().time
        }.reversed())

    }

    fun putHotelSearchHistory(history: HotelSearchHistory) {

        WeltarioPreferenceManager.addToHotelSearchHistory(history)

    }


}
