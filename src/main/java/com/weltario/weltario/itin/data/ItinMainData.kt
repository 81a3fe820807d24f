/*
 * Pairs an optional location with an observable of chain data.
 */
package com.weltario.weltario.itin.data

import com.weltario.weltario.main.data.DataLocation
import io.reactivex.Observable

class ItinMainData(var location: DataLocation?, val observable : Observable<ItinMainChaingData>) {


    fun isDragable() : Boolean {
        // A null location passes both checks, so it counts as draggable.
        return !(location?.tags?.map { it.category_tag_id }?.contains(54) ?: false) && location?.category_id != "3"
    }


}
