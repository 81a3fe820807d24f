/*
 * Maps any list of itinerary items to a new observable that ticks every 60 seconds; the list's
 * contents are not read.
 */
package com.weltario.weltario.itin.viewModels

import com.weltario.weltario.itin.data.ItinMainData
import io.reactivex.Observable
import io.reactivex.functions.Function
import java.util.concurrent.TimeUnit

internal object AutoSaveIntervalMapper: Function<MutableList<ItinMainData>, Observable<Long>> {
    override fun apply(t: MutableList<ItinMainData>): Observable<Long> {
        return Observable.interval(60, TimeUnit.SECONDS)
    }

}
