/*
 * Writes each shop item to the database through MainRepository before returning the observable
 * that MainRepository makes for it.
 */
package com.weltario.weltario.repositories

import com.weltario.weltario.shop.Dataclasses.ShopItem

import io.reactivex.Observable

object ListItemMapper : (ShopItem) -> Observable<ShopItem> {
    override fun invoke(item: ShopItem): Observable<ShopItem> {
        MainRepository.putItemToDB(item)
        return MainRepository.convertItemToObservable(item)
    }
}
