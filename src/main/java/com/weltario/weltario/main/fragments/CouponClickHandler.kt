/*
 * Routes a coupon tap: coupons that cost points go through the confirmation prompt first, while
 * free ones (point zero or less) are redeemed straight away.
 */
package com.weltario.weltario.main.fragments

import android.view.View
import com.weltario.weltario.coupon.data.DataCoupon

class CouponClickHandler(
        private val item:DataCoupon,
        private val showRedeemConfirmation:RedeemPromptAction,
        private val position:Int,
        private val redeem:RedeemCouponAction
):View.OnClickListener{
    override fun onClick(view: View?) {
        if(item.point > 0){
            showRedeemConfirmation.invoke(item, position)
        }
        else{
            redeem.invoke(item, position)
        }
    }
}
