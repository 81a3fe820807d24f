/*
 * A paged pool of self-pickup locations filtered by an optional keyword, which every page request
 * passes on to MainRepository.
 */
package com.weltario.weltario.shop.Repository

import com.weltario.weltario.main.data.ReturnQuery
import com.weltario.weltario.repositories.GeneralDataPool
import com.weltario.weltario.repositories.MainRepository
import com.weltario.weltario.repositories.Resource
import com.weltario.weltario.shop.Dataclasses.SelfPickupLocation
import io.reactivex.Observable

class SelfPickupDataPool: GeneralDataPool<SelfPickupLocation> {

    constructor(): super()

    private var keyWord : String? = null

    override fun createDataCall(cursor: Int, hit: Int): Observable<Resource<ReturnQuery<SelfPickupLocation>>> = MainRepository.listSelfPickUpLocation(cursor,hit,keyWord)

    /**
     * An empty string clears the filter by storing null. Every call then runs reload, so later
     * page requests use the new keyword.
     */
    fun setKeyWord(string: String){
        keyWord = if(string.isEmpty()) null else string
        reload()
    }
}
