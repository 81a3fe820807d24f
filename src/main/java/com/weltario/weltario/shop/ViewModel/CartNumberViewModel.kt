/*
 * Exposes the repository's cart count stream to the screen, delivering each value on the Android
 * main thread.
 */
package com.weltario.weltario.shop.ViewModel

import androidx.lifecycle.ViewModel
import com.weltario.weltario.shop.Repository.CartNumberRepository
import io.reactivex.Observable
import io.reactivex.android.schedulers.AndroidSchedulers

class CartNumberViewModel: ViewModel() {

    fun getCartNumberObservable(): Observable<Int> {
        // observeOn only moves downstream delivery; the repository's own work keeps its own
        // scheduler.
        return CartNumberRepository.getCartNumberObservable().observeOn(AndroidSchedulers.mainThread())
    }

}
