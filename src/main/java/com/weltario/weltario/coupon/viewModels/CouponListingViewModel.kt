/*
 * Pages coupons for a list screen: init builds a private CouponRepos pool, and the other methods
 * change its city filter, page size or mode and then reload it or fetch more. createDataCall, the
 * pool's data source, calls listMyCoupon or listCoupon depending on isMyCoupon and turns each
 * Resource into a ReturnQuery page. Redeeming goes straight to MainRepository and leaves the pool
 * alone.
 */
package com.weltario.weltario.coupon.viewModels

import androidx.lifecycle.ViewModel
import com.weltario.weltario.coupon.data.DataCoupon
import com.weltario.weltario.main.data.ReturnQuery
import com.weltario.weltario.repositories.CityRepository
import com.weltario.weltario.repositories.EventWithPayload
import com.weltario.weltario.repositories.GeneralDataPool
import com.weltario.weltario.repositories.MainRepository
import com.weltario.weltario.repositories.Resource
import io.reactivex.Observable

class CouponListingViewModel :ViewModel(){
    private lateinit var repos:CouponRepos
    /**
     * Call this before any other method, because repos is lateinit. Calling it again replaces the
     * pool, so observables taken earlier from getCouponObs stay tied to the old one.
     */
    fun init(cityId:String?=null,hits:Int = 20,isMyCoupon:Boolean = false){
        repos  = CouponRepos()
        repos.cityId =cityId
        repos.hits = hits
        repos.isMyCoupon =isMyCoupon

    }
    fun getCouponObs():Observable<EventWithPayload<DataCoupon>> = repos.dataObservalbe
    fun getMore(){
        repos.getMore()
    }
    fun reload(){
        repos.reload()
    }
    fun setHits(hits:Int){
        repos.hits = hits
        repos.reload()
    }
    fun setCityId(cityId:String){
       // the "all cities" entry means no city filter
       if(cityId==CityRepository.ALL_CITY.city_id)
           repos.cityId=null
        else
           repos.cityId = cityId
        repos.reload()
    }
    fun getCityId() = repos.cityId

    fun redeemCoupon(couponId: Int):Observable<Resource<DataCoupon>>{
        return MainRepository.redeemCoupon(couponId)
    }

    private class CouponRepos:GeneralDataPool<DataCoupon>(){
        var isMyCoupon =false
        var cityId:String? = null
        var hits = 20
        /**
         * PAGE_HIT reads hits on each access, so setHits takes effect without rebuilding the pool.
         */
        override val PAGE_HIT: Int
            get() = hits

        override fun createDataCall(cursor: Int,hit: Int): Observable<Resource<ReturnQuery<DataCoupon>>> {
            return (if(isMyCoupon)
                        MainRepository.listMyCoupon(cursor,hit,cityId)
                    else MainRepository.listCoupon(cursor,hit,cityId))
                    .map {
                        when (it.status) {
                            Resource.Companion.Status.LOADING -> Resource.loading(null)
                            // A success must carry data, or the !! throws. results is copied into
                            // a mutable list, while cursor and both counts pass through unchanged.
                            Resource.Companion.Status.SUCCESS -> {
                                Resource.success(
                                        ReturnQuery(
                                                it.data!!.cursor,
                                                it.data.results.toMutableList(),
                                                it.data.num_returned,
                                                it.data.num_results
                                        )
                                )
                            }
                            // A null message becomes "unexpected error", so every error carries
                            // text.
                            Resource.Companion.Status.ERROR -> Resource.error(it.message ?: "unexpected error", null)

                        }
                    }
        }
    }
}
