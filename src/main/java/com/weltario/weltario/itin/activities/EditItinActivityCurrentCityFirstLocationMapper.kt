/*
 * Takes the first location from a location query's results; first() throws if the results list is
 * empty.
 */
package com.weltario.weltario.itin.activities

import com.weltario.weltario.main.data.DataLocation
import com.weltario.weltario.main.data.ReturnQuery

object EditItinActivityCurrentCityFirstLocationMapper : (ReturnQuery<DataLocation>) -> DataLocation {
    override fun invoke(it: ReturnQuery<DataLocation>): DataLocation =
            it.results.first()

}
