/*
 * Each getter builds its own getContents request through getNetWorkObservable and keeps one
 * section's content. The result is null when that section or its content is absent.
 */
package com.weltario.weltario.repositories

import com.weltario.weltario.app.NewWeltarioAPIConnect
import com.weltario.weltario.main.data.DataContentResponse
import com.weltario.weltario.main.data.MultipleLanguage
import io.reactivex.Observable

object ContentRepository {
    private fun getNetWorkObservable(): Observable<Resource<DataContentResponse>> =NewWeltarioAPIConnect.connect.getContents().mapToResource()
    fun getTerms():Observable<Resource<MultipleLanguage?>>{
      return  getNetWorkObservable().mapToOther {
            it.terms?.content
        }
    }
    fun getPrivacy():Observable<Resource<MultipleLanguage?>>{
        return  getNetWorkObservable().mapToOther {
            it.privacy?.content
        }
    }
    fun getAboutUs():Observable<Resource<MultipleLanguage?>>{
        return  getNetWorkObservable().mapToOther {
            it.aboutus?.content
        }
    }
}
