/*
 * Forwards wish or unwish toggles for an item straight to `ItemRepository`, returning its result
 * stream.
 */
package com.weltario.weltario.shop.ViewModel

import androidx.lifecycle.ViewModel

import com.weltario.weltario.repositories.Resource
import com.weltario.weltario.shop.Repository.ItemRepository

import io.reactivex.Observable

class WishViewModel : ViewModel() {

    fun wishUnwishItem(itemId : Int, wish : Boolean) : Observable<Resource<Any>> = ItemRepository.wishUnwishItem(itemId, wish)
}
