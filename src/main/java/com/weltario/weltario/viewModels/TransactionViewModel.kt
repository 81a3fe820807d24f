/*
 * Keeps a transaction id set by init and fetches that transaction from ShopRepository when obs is
 * called; without init, obs requests id -1.
 */
package com.weltario.weltario.viewModels

import androidx.lifecycle.ViewModel
import com.weltario.weltario.main.data.DataTransaction
import com.weltario.weltario.repositories.Resource
import com.weltario.weltario.shop.Repository.ShopRepository
import io.reactivex.Observable

class TransactionViewModel : ViewModel() {

    private var transactionID = -1

    fun init(id: Int) {
        transactionID = id
    }

    fun obs(): Observable<Resource<DataTransaction>> {
        return ShopRepository.getTransation(transactionID)
    }
}
