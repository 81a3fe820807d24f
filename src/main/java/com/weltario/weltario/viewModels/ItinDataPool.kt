/*
 * Pages the itinerary list from MainRepository.listMyItin, using the cursor and hit values the
 * shared GeneralDataPool hands to createDataCall.
 */
package com.weltario.weltario.viewModels

import com.weltario.weltario.main.data.DataUserItin
import com.weltario.weltario.main.data.ReturnQuery
import com.weltario.weltario.repositories.GeneralDataPool
import com.weltario.weltario.repositories.MainRepository
import com.weltario.weltario.repositories.Resource
import io.reactivex.Observable

internal class ItinDataPool : GeneralDataPool<DataUserItin>() {
    override fun createDataCall(cursor: Int, hit: Int): Observable<Resource<ReturnQuery<DataUserItin>>> {
        return MainRepository.listMyItin(cursor, hit)
    }

    /**
     * Sets this pool's page size to five itineraries, replacing the base pool's PAGE_HIT.
     */
    override val PAGE_HIT: Int
        get() = 5
}
