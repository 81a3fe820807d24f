/*
 * Accepts a list of locations and does nothing with it, so the emission is dropped.
 */
package com.weltario.weltario.itin.activities

import com.weltario.weltario.main.data.DataLocation
import io.reactivex.functions.Consumer

object EmptyLocationsConsumer : Consumer<List<DataLocation>> {
    override fun accept(list: List<DataLocation>) {}
}
