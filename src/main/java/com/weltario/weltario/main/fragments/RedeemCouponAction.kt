/*
 * Sends the redeem request for a coupon, blocks the screen with loading while it runs, and reloads
 * the coupon list on success.
 */
package com.weltario.weltario.main.fragments

import com.weltario.weltario.coupon.data.DataCoupon
import com.weltario.weltario.repositories.showBlockLoading
import com.weltario.weltario.repositories.subscribeSuccess
import com.weltario.weltario.utility.uiThread
import com.uber.autodispose.AutoDispose

class RedeemCouponAction(private val listener:CouponListener):Function2<DataCoupon, Int, Unit>{
    override fun invoke(dataCoupon: DataCoupon, position:Int) {
        // AutoDispose ties the subscription to the fragment's scope, so it stops when that scope
        // ends.
        listener.fragment.couponVm.redeemCoupon(dataCoupon.id).uiThread()
            .showBlockLoading(listener.fragment.requireActivity())
            .`as`(AutoDispose.autoDisposable(listener.fragment.scopeProvider))
            .subscribeSuccess{
                listener.fragment.couponVm.reload()
            }
    }
}
