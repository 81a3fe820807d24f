/*
 * Pairs a list of hotel service selection Observables with a list of cart item selection
 * Observables.
 */
package com.weltario.weltario.shop.Dataclasses

import io.reactivex.Observable

class CartList(val hotelServiceList: List<Observable<HotelServiceCartSelect>>,
               val tiemSelectList: List<Observable<CartSelect>>)
