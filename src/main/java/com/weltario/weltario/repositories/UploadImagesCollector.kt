/*
 * Combines per-image upload results into one success resource listing their files in array order.
 */
package com.weltario.weltario.repositories

import com.weltario.weltario.main.data.DataFile

import io.reactivex.functions.Function

object UploadImagesCollector : Function<Array<Any>, Resource<List<DataFile>>>{
    override fun apply(t: Array<Any>): Resource<List<DataFile>> {
        // Throws if any element's data is null.
        return Resource.success(t.map {
            (it as Resource<DataFile>).data!!
        })
    }
}
