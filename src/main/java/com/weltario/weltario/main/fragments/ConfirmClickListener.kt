/*
 * Handles the confirm button of the redeem dialog: closes the dialog, then hands the coupon and
 * its position to the redeem action.
 */
package com.weltario.weltario.main.fragments

import android.view.View
import com.weltario.weltario.main.dialog.GeneralConfirmCancelDialogFragment

class ConfirmClickListener(val owner: RedeemConfirmConsumer, private val dialog: GeneralConfirmCancelDialogFragment):
    View.OnClickListener{
    override fun onClick(view: View?) {
        dialog.dismiss()
        owner.owner.redeem.invoke(owner.dataCoupon, owner.position)
    }
}
