/*
 * Pages shop items for one search keyword. init builds a GeneralDataPool whose data call passes
 * cursor, hit and the keyword to MainRepository.listItem, and the item observable and getMore both
 * delegate to that pool. init must run before either one, or the lateinit pool throws.
 */
package com.weltario.weltario.shop

import androidx.lifecycle.ViewModel
import com.weltario.weltario.main.data.ReturnQuery
import com.weltario.weltario.repositories.GeneralDataPool
import com.weltario.weltario.repositories.MainRepository
import com.weltario.weltario.repositories.Resource
import com.weltario.weltario.shop.Dataclasses.ShopItem
import io.reactivex.Observable

class ShopSearchResultViewModel : ViewModel() {

    private lateinit var itemRepository : GeneralDataPool<Observable<ShopItem>>

    fun init(keyword: String){
        itemRepository = object : GeneralDataPool<Observable<ShopItem>>(){
            override fun createDataCall(cursor: Int, hit: Int) : Observable<Resource<ReturnQuery<Observable<ShopItem>>>>{
                // The two arguments before the keyword are passed as null.
                return MainRepository.listItem(cursor, hit, null, null, keyword)
            }
        }
    }

    fun getItemObservable() = itemRepository.dataObservalbe

    fun getMore() = itemRepository.getMore()

}
