/*
 * Predicate that passes only Resource values whose status is SUCCESS, for filtering upload
 * results.
 */
package com.weltario.weltario.repositories

import com.weltario.weltario.main.data.DataFile

import io.reactivex.functions.Predicate

object IsUploadSuccess : Predicate<Resource<DataFile>> {

    override fun test(t: Resource<DataFile>): Boolean = t.status == Resource.Companion.Status.SUCCESS
}
