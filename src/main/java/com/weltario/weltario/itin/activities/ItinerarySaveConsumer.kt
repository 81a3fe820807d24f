/*
 * An RxJava Consumer for the result of saving an itinerary; its accept does nothing.
 */
package com.weltario.weltario.itin.activities

import com.weltario.weltario.main.data.DataUserItin
import com.weltario.weltario.repositories.Resource
import io.reactivex.functions.Consumer

object ItinerarySaveConsumer : Consumer<Resource<DataUserItin>> {
    override fun accept(t: Resource<DataUserItin>) {
    }
}
