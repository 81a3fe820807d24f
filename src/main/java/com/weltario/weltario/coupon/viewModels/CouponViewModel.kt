/*
 * Holds one coupon for a detail screen in a BehaviorSubject, which replays the latest value to
 * each new subscriber. getCoupon and redeemCoupon push their successful results into it through
 * setCoupon.
 */
package com.weltario.weltario.coupon.viewModels

import androidx.lifecycle.ViewModel
import com.weltario.weltario.coupon.data.DataCoupon
import com.weltario.weltario.repositories.MainRepository
import com.weltario.weltario.repositories.Resource
import com.weltario.weltario.repositories.doOnResourceSuccess
import com.weltario.weltario.utility.uiThread
import io.reactivex.Observable
import io.reactivex.subjects.BehaviorSubject

class CouponViewModel :ViewModel(){
    private val couponSource: BehaviorSubject<DataCoupon> = BehaviorSubject.create<DataCoupon>()
    fun getCouponObservable():Observable<DataCoupon>{
        return couponSource
    }

    fun getCoupon(couponId: Int): Observable<Resource<DataCoupon>> = MainRepository.getCoupon(couponId).uiThread()
            .doOnResourceSuccess { setCoupon(it) }


    fun setCoupon(dataCoupon: DataCoupon){
        couponSource.onNext(dataCoupon)
    }
    fun redeemCoupon(couponId: Int): Observable<Resource<DataCoupon>> =  MainRepository.redeemCoupon(couponId).uiThread()
            .doOnResourceSuccess { setCoupon(it) }
    /**
     * blockingFirst blocks the calling thread until a coupon has been set, then returns the latest
     * one.
     */
    val couponSync: DataCoupon get() = couponSource.blockingFirst()

}
