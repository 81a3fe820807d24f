/*
 * Opens the coupon detail screen for a tapped coupon, passing the coupon, its list position and
 * the current city id as intent extras.
 */
package com.weltario.weltario.main.fragments

import android.content.Intent
import android.view.View
import com.weltario.weltario.Constants
import com.weltario.weltario.MainActivity
import com.weltario.weltario.coupon.activities.CouponDetailActivity
import com.weltario.weltario.coupon.data.DataCoupon
import java.io.Serializable

class CouponDetailOpener(
        private val owner:CouponListener,
        private val item:DataCoupon,
        private val position:Int
):View.OnClickListener{
    override fun onClick(view: View?) {
        val activity = owner.fragment.context as MainActivity
        val intent = Intent(owner.fragment.context, CouponDetailActivity::class.java)
        intent.putExtra(Constants.COUPON_TAG, item as Serializable)
        intent.putExtra(Constants.POSITION, position)
        intent.putExtra(Constants.CITY_ID_TAG, owner.fragment.couponVm.getCityId())
        // Started from the host activity with request code 100, so the result goes to the
        // activity's onActivityResult, not the fragment's.
        activity.startActivityForResult(intent, 100)
    }
}
