/*
 * Saves each wished shop item to the local database before returning it as an observable.
 */
package com.weltario.weltario.repositories

import com.weltario.weltario.shop.Dataclasses.ShopItem
import io.reactivex.Observable

object WishedItemToObservable : (ShopItem) -> Observable<ShopItem>{

    override fun invoke(t: ShopItem): Observable<ShopItem> {
        MainRepository.putItemToDB(t)
        return MainRepository.convertItemToObservable(t)
    }
}
