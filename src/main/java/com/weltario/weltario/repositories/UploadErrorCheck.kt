/*
 * Turns an ERROR upload resource into a thrown exception so the stream fails; other resources pass
 * through unchanged.
 */
package com.weltario.weltario.repositories

import com.weltario.weltario.main.data.DataFile

import io.reactivex.functions.Function

object UploadErrorCheck : Function<Resource<DataFile>, Resource<DataFile>>{
    override fun apply(t: Resource<DataFile>): Resource<DataFile> {
        if(t.status == Resource.Companion.Status.ERROR){
            throw Exception(t.message?:"unexpected error")
        }else{
            return t
        }
    }
}
