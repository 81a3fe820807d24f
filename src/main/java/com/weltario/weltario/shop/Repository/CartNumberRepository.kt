/*
 * Keeps one shared count of cart baskets. Each update pushes a signal into a BehaviorSubject, and
 * each signal triggers a fresh listMyCart request; responses that are not successes are dropped.
 */
package com.weltario.weltario.shop.Repository

import android.util.Log
import com.weltario.weltario.app.ApiSuccessResponse
import com.weltario.weltario.app.NewWeltarioAPIConnect
import com.weltario.weltario.shop.Dataclasses.CartReturn
import io.reactivex.Observable
import io.reactivex.subjects.BehaviorSubject

object CartNumberRepository {
    private val updateObservable = BehaviorSubject.create<Int>()

    init { updateObservable.onNext(0) }

    /**
     * switchMap abandons an in-flight request when a newer signal arrives. replay(1).autoConnect
     * shares one upstream and hands late subscribers the last count, and every subscribe calls
     * update to refetch. Example: shops with 2 and 1 baskets plus 3 hotel baskets give 6.
     */
    fun getCartNumberObservable(): Observable<Int> = updateObservable.doOnNext { Log.d("CartNumberRepository","update on next $it") }.switchMap {
        NewWeltarioAPIConnect.connect.listMyCart()
    }.filter { it is ApiSuccessResponse<*> }.map {
        val carts = (it as ApiSuccessResponse<CartReturn>).body.cart
        val shopCartNumber = carts.fold(0){ acc, cartShop ->
            acc + cartShop.shop_baskets.size
        }
        shopCartNumber+it.body.hotel_cart.hotel_baskets.size
    }.replay(1).autoConnect().doOnSubscribe { update() }

    fun update(){
        updateObservable.onNext(0)
    }
}
