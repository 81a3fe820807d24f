/*
 * Shows a confirmation screen for a hotel booking and, when the pay button is pressed, hands the
 * transaction to a payment screen. onCreate reads the booking request and the payment method from
 * the intent, initialises HotelConfirmViewModel with the request, and subscribes to its observable
 * on the UI thread. When the third subscription handler receives data, it passes the
 * DataTransaction to rederView. rederView fills the views, works out per-night price and tax,
 * shows point and reward deductions, and attaches the pay button's listener. The first handler
 * disables the pay button, and the third re-enables it before rendering.
 */
package com.weltario.weltario.hotel.activities

import android.content.Intent
import android.os.Bundle
import android.view.View
import android.widget.Button
import android.widget.ProgressBar
import android.widget.TextView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.lifecycle.ViewModelProviders
import com.bumptech.glide.Glide
import com.makeramen.roundedimageview.RoundedImageView
import com.weltario.weltario.R
import com.weltario.weltario.hotel.HOTEL_DEFAULT_CURRENCY
import com.weltario.weltario.hotel.dataclasses.HotelBookRequest
import com.weltario.weltario.hotel.viewModels.HotelConfirmViewModel
import com.weltario.weltario.hotel.viewModels.HotelPaymentViewModel
import com.weltario.weltario.main.activities.LanguageSupportActivity
import com.weltario.weltario.main.data.DataTransaction
import com.weltario.weltario.shop.TRANSACTION_ID_TAG
import com.weltario.weltario.transcation.AliPayActivity
import com.weltario.weltario.transcation.PayPalActivity
import com.weltario.weltario.utility.convertToUserCurrencyString
import com.weltario.weltario.utility.subscribeOnSituation
import com.weltario.weltario.utility.toddmmyyyyy
import com.weltario.weltario.utility.uiThread
import com.weltario.weltario.wxapi.WXPayEntryActivity
import com.uber.autodispose.AutoDispose

class HotelConfirmActivity : LanguageSupportActivity() {
    companion object {
        /**
         * Intent extra keys: callers put a HotelBookRequest under REQUEST_TAG and a PaymentMethod
         * under PAY_BY_TAG.
         */
        val REQUEST_TAG = "request"
        val PAY_BY_TAG = "pay_by_tag"
    }

    lateinit var vm: HotelConfirmViewModel
    /**
     * Read once in onCreate; the pay button uses it to choose which payment activity to start.
     */
    lateinit var payby: HotelPaymentViewModel.PaymentMethod
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_hotel_confirm)
        vm = ViewModelProviders.of(this).get(HotelConfirmViewModel::class.java)
        // Both casts are to non-null types, so starting this activity without either extra throws
        // here.
        payby = intent.getSerializableExtra(PAY_BY_TAG) as HotelPaymentViewModel.PaymentMethod
        vm.init(intent.getSerializableExtra(REQUEST_TAG) as HotelBookRequest)
        // AutoDispose disposes the subscription when the onDestroyScopeProvide scope ends, so no
        // view updates run after that.
        vm.getObs()
                .uiThread()
                .`as`(AutoDispose.autoDisposable(onDestroyScopeProvide))
                .subscribeOnSituation(
                        {
                            // Keeps the pay button from being pressed before a transaction has
                            // been rendered.
                            findViewById<Button>(R.id.textView139).isEnabled = false
                        },
                        {
                        },
                        {
                            // Only this handler hides the progress bar and re-enables the button;
                            // rendering is skipped when data is null.
                            findViewById<ProgressBar>(R.id.progressBar5).visibility = View.GONE
                            findViewById<Button>(R.id.textView139).isEnabled = true
                            it.data?.let {
                                rederView(it)
                            }
                        }
                )

    }

    private fun rederView(it: DataTransaction) {
        // Everything below depends on the hotel part, so a transaction without it leaves all
        // fields unset and attaches no click listener.
        it.hotel?.let { req ->
            Glide.with(this)
                    .load(req.hotel?.album?.firstOrNull()?.url)
                    .into(findViewById<RoundedImageView>(R.id.roundedImageView3))
            findViewById<TextView>(R.id.textView120).text = getString(R.string.hotel_payment_room, req.quantity)
            findViewById<TextView>(R.id.textView121).text = req.room.name.parse()
            // An empty separator sits between the entries, so two guests render as "A,
            // B\nC, D\n".
            findViewById<TextView>(R.id.textView132).text = req.pax_names.joinToString(separator = "") {
                it.firstName + ", " + it.secondName + "\n"
            }
            findViewById<TextView>(R.id.textView143).text = req.hotel!!.location.name.parse()
            findViewById<TextView>(R.id.textView133).text = it.email
            findViewById<TextView>(R.id.textView134).text = it.phone
            findViewById<TextView>(R.id.textView136).text = req.hotel_transaction_meta.startDate.toddmmyyyyy()
            findViewById<TextView>(R.id.textView137b).text = req.hotel_transaction_meta.endDate.toddmmyyyyy()
            findViewById<TextView>(R.id.textView125).text = getString(R.string.nights, req.hotel_transaction_meta.days)


            // nightly price per room before point and reward deductions
            var pricePerNight = req.pre_tax_price

            // The point discount is added back only when the transaction spent points.
            if (it.point > 0) {
                pricePerNight += req.total_discount_from_point!!
            }
            req.reward_to_use?.let {
                pricePerNight += it.value
            }

            // Example: pre-tax 500, point discount 100 and reward 60 give 660; over 3 nights that
            // is 220, and for 2 rooms it is 110 per room per night.
            pricePerNight /= req.hotel_transaction_meta.days
            pricePerNight /= req.quantity




            findViewById<TextView>(R.id.textView126).text = pricePerNight.convertToUserCurrencyString(HOTEL_DEFAULT_CURRENCY)
            // Tax is split the same way: tax 90 over 3 nights and 2 rooms gives 15.
            val taxPerNight = req.tax / req.hotel_transaction_meta.days / req.quantity
            findViewById<TextView>(R.id.textView128).text = taxPerNight.convertToUserCurrencyString(HOTEL_DEFAULT_CURRENCY)
            // The original total adds both deductions back onto the charged price, whatever the
            // point count. For example, 560 + 60 + 100 = 720, while textView140 shows the charged
            // 560.
            findViewById<TextView>(R.id.textView141).text = (it.price + (it.hotel.reward_to_use?.value ?: 0) + (it.hotel?.total_discount_from_point ?: 0)).convertToUserCurrencyString(HOTEL_DEFAULT_CURRENCY)
            findViewById<TextView>(R.id.textView140).text = it.price.convertToUserCurrencyString(HOTEL_DEFAULT_CURRENCY)
            // The deduction row and the point-count label appear only when points were used.
            if (it.point > 0) {
                findViewById<ConstraintLayout>(R.id.constraintLayout27).visibility = View.VISIBLE
                findViewById<TextView>(R.id.textView138).text = "- ${req.total_discount_from_point?.convertToUserCurrencyString(HOTEL_DEFAULT_CURRENCY)}"
                findViewById<TextView>(R.id.textView140).text = it.price.convertToUserCurrencyString(HOTEL_DEFAULT_CURRENCY)
                findViewById<TextView>(R.id.activity_hotel_confirm_total_point).apply {
                    this.visibility = View.VISIBLE
                    text = getString(R.string.much_point, it.point)
                }
            }

            // This runs after the point block and uses the same row, so when both apply,
            // textView138 shows the reward deduction plus the point discount.
            if (it.hotel.reward_to_use != null) {
                findViewById<ConstraintLayout>(R.id.constraintLayout27).visibility = View.VISIBLE
                // Example: a reward of 60 and a point discount of 100 with points used show "-"
                // followed by 160 in the user's currency.
                findViewById<TextView>(R.id.textView138).text = "-" + (it.hotel.reward_to_use!!.value + (if (it.point > 0) req.total_discount_from_point ?: 0 else 0)).convertToUserCurrencyString(HOTEL_DEFAULT_CURRENCY)
                findViewById<TextView>(R.id.textView140).text = it.price.convertToUserCurrencyString(HOTEL_DEFAULT_CURRENCY)
            }

            // The listener is set on each render and captures this transaction, so the payment
            // activity receives its id under TRANSACTION_ID_TAG.
            findViewById<Button>(R.id.textView139).setOnClickListener { _ ->
                when (payby) {
                    HotelPaymentViewModel.PaymentMethod.ALIPAY -> startActivity(Intent(this, AliPayActivity::class.java).apply {
                        this.putExtra(TRANSACTION_ID_TAG, it.id)
                    })
                    HotelPaymentViewModel.PaymentMethod.WECHAT -> startActivity(Intent(this, WXPayEntryActivity::class.java).apply {
                        this.putExtra(TRANSACTION_ID_TAG, it.id)
                    })
                    HotelPaymentViewModel.PaymentMethod.VISA -> startActivity(Intent(this, PayPalActivity::class.java).apply {
                        this.putExtra(TRANSACTION_ID_TAG, it.id)
                    })
                }
            }
        }
    }
}
