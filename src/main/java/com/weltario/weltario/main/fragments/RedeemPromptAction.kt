/*
 * Fetches the user's point balance once, via take(1), and passes it with the coupon to the
 * confirmation consumer.
 */
package com.weltario.weltario.main.fragments

import com.weltario.weltario.coupon.data.DataCoupon

class RedeemPromptAction(val owner:CouponListener, val redeem:RedeemCouponAction):Function2<DataCoupon, Int, Unit>{
    override fun invoke(dataCoupon: DataCoupon, position:Int) {
        owner.fragment.userVm.getUserPointObservable().take(1).subscribe(
            RedeemConfirmConsumer(this, dataCoupon, position)
        )
    }
}
