/*
 * Turns any RxJava error into a Resource.error for DataItin with null data, using the throwable's
 * message or, when it has none, its string.
 */
package com.weltario.weltario.itin.viewModels

import com.weltario.weltario.main.data.DataItin
import com.weltario.weltario.repositories.Resource
import io.reactivex.functions.Function

internal object AutoRearrangeErrorMapper : Function<Throwable, Resource<DataItin>> {
    override fun apply(t: Throwable) = Resource.error<DataItin>(t.message ?: t.toString(), null)
}
