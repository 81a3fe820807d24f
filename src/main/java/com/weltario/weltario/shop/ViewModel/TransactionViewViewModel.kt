/*
 * Loads one transaction by id: `init` creates a cached repository stream, and
 * `getTransactionObservable` returns it, so `init` must run first.
 */
package com.weltario.weltario.shop.ViewModel

import androidx.lifecycle.ViewModel

import com.weltario.weltario.main.data.DataTransaction
import com.weltario.weltario.repositories.Resource
import com.weltario.weltario.shop.Repository.ShopRepository

import io.reactivex.Observable

class TransactionViewViewModel () : ViewModel() {

    private var transactionId : Int = -1
    private lateinit var observable : Observable<Resource<DataTransaction>>
    fun init(transactionId : Int)
    {
        this.transactionId = transactionId
        // `cache()` lets every subscriber share one request and replay its results.
        observable = ShopRepository.getTransation(transactionId).cache()
    }

    fun getTransactionObservable() : Observable<Resource<DataTransaction>>
    {
        return observable
    }
}
