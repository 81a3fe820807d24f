/*
 * Converts a stream error into an error resource carrying the throwable's message and no data.
 */
package com.weltario.weltario.repositories

import com.weltario.weltario.main.data.DataFile

import io.reactivex.functions.Function

object UploadErrorMapper : Function<Throwable, Resource<List<DataFile>>> {
    override fun apply(t: Throwable): Resource<List<DataFile>> = Resource.error<List<DataFile>>(t.message?:"unexpected error", null)
}
