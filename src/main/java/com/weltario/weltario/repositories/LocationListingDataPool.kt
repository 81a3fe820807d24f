/*
 * Feeds GeneralDataPool with location pages, narrowed by optional keyword, category and city
 * values that are passed to MainRepository.listLocations.
 */
package com.weltario.weltario.repositories

import com.weltario.weltario.main.data.DataLocation
import com.weltario.weltario.main.data.ReturnQuery
import io.reactivex.Observable

class LocationListingDataPool() : GeneralDataPool<DataLocation>() {
    /**
     * Each setter reloads right away, so setting all three filters in a row starts three reloads.
     */
    var keyword: String? = null
        set(value) {
            field = value
            reload()
        }


    var cateId: String? = null
        set(value) {
            field = value
            reload()
        }


    var cityId: String? = null
        set(value) {
            field = value
            reload()
        }


    override fun createDataCall(
        cursor: Int,
        hit: Int
    ): Observable<Resource<ReturnQuery<DataLocation>>> = MainRepository.listLocations(cursor = cursor, hit = hit, keyword = keyword, cityId = cityId , categoryId = cateId)



}
