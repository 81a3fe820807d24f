/*
 * Receives the user's current point balance and picks the redeem prompt: either a confirm dialog
 * whose confirm button redeems the coupon, or a reminder that the points are not enough.
 */
package com.weltario.weltario.main.fragments

import com.weltario.weltario.R
import com.weltario.weltario.coupon.data.DataCoupon
import com.weltario.weltario.main.dialog.GeneralConfirmCancelDialogFragment
import com.weltario.weltario.main.dialog.GeneralDialogFragment
import io.reactivex.functions.Consumer

class RedeemConfirmConsumer(val owner:RedeemPromptAction, val dataCoupon: DataCoupon, val position:Int):Consumer<Int>{
    override fun accept(point: Int) {
        // An equal balance is enough: a 50-point coupon with 50 points confirms, while 49 points
        // shows the not-enough dialog.
        if(dataCoupon.point <= point){
            val dialog = GeneralConfirmCancelDialogFragment.newInstance("",
                owner.owner.fragment.getString(R.string.coupon_redeem_confirmation,
                    dataCoupon.point,
                    dataCoupon.name.parse()),
                R.drawable.ic_warning,
                owner.owner.fragment.getString(R.string.coupon_redeem_confirm)
            )
            // The listener gets this consumer so it can dismiss the dialog and reach the redeem
            // action through the prompt.
            dialog.setConfirmOnClickListener(ConfirmClickListener(this, dialog))
            dialog.show(owner.owner.fragment.requireFragmentManager(), "general_confirm_cancel_dialog")
        }
        else{
            GeneralDialogFragment.newInstance(
                owner.owner.fragment.getString(R.string.weltario_helper_reminder),
                owner.owner.fragment.getString(R.string.point_not_enough)
            ).show(owner.owner.fragment.requireFragmentManager(), "general_dialog")
        }
    }
}
