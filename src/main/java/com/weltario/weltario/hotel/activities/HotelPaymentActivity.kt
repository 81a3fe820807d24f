/*
 * Runs the hotel booking payment screen. It reads the hotel, a room id and a point flag from the
 * launching intent and hands them to HotelPaymentViewModel, then redraws the discount and
 * payment-method selection whenever the view model's state stream emits. Taps on each icon and its
 * label forward to the same view model call, and a separate reward stream fills the eight
 * reward-day slots. Contact and guest fields are checked here before the view model builds a
 * HotelBookRequest, which goes to HotelConfirmActivity along with the pay-by value. Special
 * requests round-trip through HotelSpecialRequirmentActivity, and every subscription is bound
 * through AutoDispose to onDestroyScopeProvide.
 */
package com.weltario.weltario.hotel.activities

import android.content.Intent
import android.os.Bundle
import android.view.View
import android.widget.LinearLayout
import android.widget.TextView
import androidx.lifecycle.ViewModelProviders
import com.bumptech.glide.Glide
import com.jaychang.srv.SimpleCell
import com.weltario.weltario.R
import com.weltario.weltario.hotel.HOTEL_DEFAULT_CURRENCY
import com.weltario.weltario.hotel.cells.PhoneCodeCell
import com.weltario.weltario.hotel.dataclasses.Hotel
import com.weltario.weltario.hotel.dataclasses.HotelBookRequest
import com.weltario.weltario.hotel.dataclasses.HotelReward
import com.weltario.weltario.hotel.dataclasses.HotelRoom
import com.weltario.weltario.hotel.viewModels.HotelPaymentViewModel
import com.weltario.weltario.hotel.views.HotelPersonView
import com.weltario.weltario.main.activities.LanguageSupportActivity
import com.weltario.weltario.main.data.PhoneCodeFragment
import com.weltario.weltario.main.fragments.PickerDialogFragment
import com.weltario.weltario.repositories.Resource
import com.weltario.weltario.repositories.SelfUserRepository
import com.weltario.weltario.utility.Util
import com.weltario.weltario.utility.convertToUserCurrencyString
import com.weltario.weltario.utility.runIfNotNull
import com.weltario.weltario.utility.showErrorToast
import com.weltario.weltario.utility.toddmmyyyyy
import com.weltario.weltario.utility.uiThread
import com.weltario.weltario.viewModels.UserViewModel
import com.uber.autodispose.AutoDispose
import kotlinx.android.synthetic.main.activity_hotel_payment.*

class HotelPaymentActivity : LanguageSupportActivity() {

    // Intent extra keys: callers put a Serializable Hotel under HOTEL_TAG, the chosen room's id
    // string under ROOM_ID_TAG, and a boolean under USE_POINT_TAG.
    companion object {
        const val HOTEL_TAG = "hotel"
        const val ROOM_ID_TAG = "room"
        const val USE_POINT_TAG = "use_point"
    }

    lateinit var vm: HotelPaymentViewModel
    lateinit var vmUser: UserViewModel
    lateinit var hotel: Hotel
    lateinit var room: HotelRoom
    // Reward-day slots in display order; setRewardDay marks slots active by their index in this
    // list, so the order set in onCreate decides which slot lights first.
    lateinit var reward_day_list: List<LinearLayout>
    lateinit var container: LinearLayout
    lateinit var personView: HotelPersonView

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_hotel_payment)
        // The cast throws if the extra is missing or is not a Hotel.
        hotel = intent.getSerializableExtra(HOTEL_TAG) as Hotel
        val room_id = intent.getStringExtra(ROOM_ID_TAG)
        // Keeps the room whose id equals the extra; if several match, the last one wins. If none
        // match, room stays unset and the vm.init call below throws
        // UninitializedPropertyAccessException.
        hotel.rooms.forEach {
            if (it.id == room_id)
                room = it
        }
        val use_point = intent.getBooleanExtra(USE_POINT_TAG, false)
        // Index 0 is linearLayout20, so that slot is the first to turn active.
        reward_day_list = listOf(linearLayout20,linearLayout18,linearLayout17,linearLayout16,linearLayout14,
                linearLayout13,linearLayout12,linearLayout11)
        personView = hotel_name_view
        vm = ViewModelProviders.of(this).get(HotelPaymentViewModel::class.java)
        vmUser = ViewModelProviders.of(this).get(UserViewModel::class.java)
        // Runs before initOnclicks, initStaticView and the subscriptions, which all call into vm.
        vm.init(hotel, room, use_point)
        initOnclicks()
        initStaticView(hotel)
        // Each PaymentState is delivered on the UI thread and fully redraws the selection state
        // through updateView.
        vm.getOBs().uiThread().`as`(AutoDispose.autoDisposable(onDestroyScopeProvide)).subscribe {
            updateView(it)
        }
        // Only a SUCCESS status with non-null data hides the spinner and reveals the gift layout;
        // any other status leaves the spinner showing.
        vm.getRewardOBs().uiThread().`as`(AutoDispose.autoDisposable(onDestroyScopeProvide)).subscribe { reward ->
            if (reward.status == Resource.Companion.Status.SUCCESS && reward.data != null) {
                progressBar4.visibility = View.GONE
                activity_hotel_payment_gift_layout.visibility = View.VISIBLE
                setRewardDay(reward.data!!)
            }
        }
        // blockingFirst waits on the main thread until the self-user repository emits; a missing
        // user or point count shows 0.
        hint_text.text = getString(R.string.pcoin_description,
                SelfUserRepository.getSelfUser().blockingFirst().user?.point?:0)
        hint_text.visibility = View.GONE
        // Swaps the hint text and the hint button: tapping shows the description and hides the
        // button.
        hint_button.setOnClickListener {
            if(hint_text.visibility == View.VISIBLE) {
                hint_text.visibility = View.GONE
                hint_button.visibility = View.VISIBLE
            } else {
                hint_text.visibility = View.VISIBLE
                hint_button.visibility = View.GONE
            }
        }
    }

    // Each option is wired twice, once on its icon and once on its label, so either tap has the
    // same effect.
    private fun initOnclicks(){
        imageView95.setOnClickListener {
            vm.useFreedayProgram()
        }
        textView103.setOnClickListener {
            vm.useFreedayProgram()
        }

        imageView96.setOnClickListener {
            vm.usePoint()
        }
        textView112.setOnClickListener {
            vm.usePoint()
        }

        visa_image.setOnClickListener {
            vm.setPaymentMethod(HotelPaymentViewModel.PaymentMethod.VISA)
        }
        hotel_visa_text.setOnClickListener {
            vm.setPaymentMethod(HotelPaymentViewModel.PaymentMethod.VISA)
        }

        wechat_image.setOnClickListener {
            vm.setPaymentMethod(HotelPaymentViewModel.PaymentMethod.WECHAT)
        }
        hotel_wechat_text.setOnClickListener {
            vm.setPaymentMethod(HotelPaymentViewModel.PaymentMethod.WECHAT)
        }

        alipay_image.setOnClickListener {
            vm.setPaymentMethod(HotelPaymentViewModel.PaymentMethod.ALIPAY)
        }
        hotel_alipay_text.setOnClickListener {
            vm.setPaymentMethod(HotelPaymentViewModel.PaymentMethod.ALIPAY)
        }

        textView108.setOnClickListener {
            vm.toggleDiscountLayout()
        }
        imageView92.setOnClickListener {
            vm.toggleDiscountLayout()
        }

        // The current special request is passed in so the editor opens with it; the edited text
        // returns through onActivityResult with request code 0.
        special_needs_layout.setOnClickListener {
            val intent = Intent(this@HotelPaymentActivity,HotelSpecialRequirmentActivity::class.java)
            intent.putExtra(HotelSpecialRequirmentActivity.REQUIRMENT_TEXT, vm.getSpecialRequest())
            startActivityForResult(intent, 0)
        }

        // Contact fields are checked before guest names, so only the first failing check shows its
        // toast, and the request is built only when both pass.
        hotel_payment_next.setOnClickListener {
            if(!verify()) {
                this@HotelPaymentActivity.showErrorToast(R.string.please_check_contact_field)
                return@setOnClickListener
            }
            if(!personView.verify()) {
                this@HotelPaymentActivity.showErrorToast(R.string.please_check_name_field)
                return@setOnClickListener
            }
            gotoConfirmActivity(buildRequest())
        }

        // The phone-code field opens a picker preset to its current text; a cell click closes the
        // picker and writes that cell's code back into the field, while the other two callbacks do
        // nothing.
        editText4.setOnClickListener {
            val phoneCodeFragment = PhoneCodeFragment()
            phoneCodeFragment.pickerDialogFragmentInterface = object : PickerDialogFragment.PickerDialogFragmentInterface {
                override fun onConfrimClick() {
                }

                override fun onItemConfirm(pickerDialogFragment: PickerDialogFragment, cell: SimpleCell<*, *>) {

                }

                override fun onCellClick(pickerDialogFragment: PickerDialogFragment, cell: SimpleCell<*, *>) {
                    pickerDialogFragment.dismiss()
                    (it as TextView).text = (cell as PhoneCodeCell).item.code
                }
            }
            phoneCodeFragment.code = (it as TextView).text.toString()
            phoneCodeFragment.show(
                    supportFragmentManager, ""
            )
        }
    }

    private fun gotoConfirmActivity(request: HotelBookRequest) {
        val intent = Intent(this@HotelPaymentActivity,HotelConfirmActivity::class.java)
        intent.putExtra(HotelConfirmActivity.REQUEST_TAG, request)
        intent.putExtra(HotelConfirmActivity.PAY_BY_TAG, vm.getPayBy())
        startActivity(intent)
    }

    private fun buildRequest(): HotelBookRequest {
        val email = editText5.text.toString()
        // Code and number are joined by one space, e.g. "+1" and "5551234" give "+1 5551234".
        val phone = "${editText4.text} ${editText3.text}"
        return vm.buildRequest(email, phone, personView.packToPacks())
    }

    // Fails on a malformed email, an empty phone number or an empty phone code.
    private fun verify(): Boolean = Util.isEmail(editText5.text.toString()) &&
            editText3.text.toString().isNotEmpty() && editText4.text.isNotEmpty()

    // Both discount icons are cleared first, so at most the currently chosen discount ends up
    // selected.
    private fun updateView(state: HotelPaymentViewModel.PaymentState) {
        if(state.disCountLayoutActive) {
            imageView92.isSelected = true
            constraintLayout24.visibility = View.VISIBLE
        } else {
            constraintLayout24.visibility = View.GONE
            imageView92.isSelected = false
        }
        imageView95.isSelected = false
        imageView96.isSelected = false
        if(state.selectedDiscont == null) {
            textView109.visibility = View.GONE
            // With no discount chosen the line showing the deduction is hidden and the total is
            // shown without points; the !! throws if the room lacks that price.
            textView111.text = room.total_price_after_tax_without_point!!.convertToUserCurrencyString(HOTEL_DEFAULT_CURRENCY)
        } else {
            when(state.selectedDiscont) {
                HotelPaymentViewModel.SelectedDiscount.FreeDayProgram -> {
                    imageView95.isSelected = true
                    if(state.freeDayValue == null)
                        // While the free-day value is unknown the method returns here, which also
                        // skips the payment-method icons at the end until a later state carries
                        // the value.
                        return
                    textView109.visibility = View.VISIBLE
                    textView109.text = "- ${state.freeDayValue!!.convertToUserCurrencyString(HOTEL_DEFAULT_CURRENCY)}"
                    // The total is the room price minus the free-day value, e.g. 1000 minus 250
                    // shows "- 250" and 750.
                    textView111.text = (room.total_price_after_tax_without_point!! - state.freeDayValue!!)
                            .convertToUserCurrencyString(HOTEL_DEFAULT_CURRENCY)
                }
                // Unlike the free-day case, both the deduction and the total come ready-made from
                // the room's point fields rather than being computed here.
                HotelPaymentViewModel.SelectedDiscount.POINT -> {
                    imageView96.isSelected = true
                    textView109.visibility = View.VISIBLE
                    textView109.text = "- ${room.total_discount_from_point!!.convertToUserCurrencyString(HOTEL_DEFAULT_CURRENCY)}"
                    textView111.text = room.total_price_after_tax_with_point!!.convertToUserCurrencyString(HOTEL_DEFAULT_CURRENCY)
                }
            }
        }

        // At most one icon is selected; if activatePaymentMethod is null, none is.
        alipay_image.isSelected = state.activatePaymentMethod == HotelPaymentViewModel.PaymentMethod.ALIPAY
        wechat_image.isSelected = state.activatePaymentMethod == HotelPaymentViewModel.PaymentMethod.WECHAT
        visa_image.isSelected = state.activatePaymentMethod == HotelPaymentViewModel.PaymentMethod.VISA
    }

    private fun initStaticView(hotel: Hotel) {
        textView68.text = getString(R.string.hotel_payment_room, hotel.meta.rooms)
        textView74.text = room.name.parse()
        textView79.text = room.price_per_room_per_night_pre_tax_without_point?.convertToUserCurrencyString(HOTEL_DEFAULT_CURRENCY)
        textView107.text = room.tax_per_room_per_night?.convertToUserCurrencyString(HOTEL_DEFAULT_CURRENCY)
        textView78.text = room.total_price_after_tax_without_point?.convertToUserCurrencyString(HOTEL_DEFAULT_CURRENCY)
        textView142.text = hotel.location.name.parse()
        personView.setMinPersonCount(hotel.meta.rooms)
        // The !! throws if the room has no point requirement.
        val totalneeded = room.total_point_needed!!
        // A user with fewer points than needed gets greyed-out point text, a non-clickable point
        // label and the icon swapped for imageView97.
        vmUser.getUserObs().uiThread().`as`(AutoDispose.autoDisposable(onDestroyScopeProvide)).subscribe { status ->
            status.user?.run {
                // Greater or equal: a user holding exactly total_point_needed points, e.g. 500 of
                // 500, is treated as having enough.
                if(this.point >= totalneeded)
                    textView114.text = getString(R.string.hotel_booking_point_text, this.point.toString())
                else {
                    textView114.text = getString(R.string.not_enough_point)
                    textView114.setTextColor(resources.getColor(R.color.color_grey))
                    textView112.isClickable = false
                    textView112.setTextColor(resources.getColor(R.color.color_grey))
                    textView113.setTextColor(resources.getColor(R.color.color_grey))
                    imageView96.visibility = View.INVISIBLE
                    imageView97.visibility = View.VISIBLE
                    if(vm.getUsePoint()) {
                        vm.toggleDiscountLayout()
                    }
                }
            }
        }
        textView113.text = getString(R.string.can_use_point_for_price, totalneeded ,
                room.total_discount_from_point!!.convertToUserCurrencyString(HOTEL_DEFAULT_CURRENCY))
        // The whole point section is hidden when the hotel's point_to_exchange is 0.
        if(hotel.point_to_exchange == 0) {
            activity_hotel_payment_point_layout.visibility = View.GONE
        }
        textView76.text = hotel.meta.date.start.toddmmyyyyy()
        check_out_date.text = hotel.meta.date.end.toddmmyyyyy()
        textView104.text = getString(R.string.adultandChil, hotel.meta.adult, hotel.meta.child)
        textView105.text = getString(R.string.nights, hotel.meta.days)
        // True only when album is non-null and non-empty; the first image is loaded.
        if(!(hotel.album?.isEmpty() != false)) {
            Glide
                    .with(this)
                    .load(hotel.album!![0].url)
                    .into(roundedImageView2)
        }
        initPointLayout()
    }

    private fun initPointLayout() {

    }

    // Colours the reward slots and sets the free-night explanation from the reward data.
    private fun setRewardDay(reward: HotelReward) {
        // With a free day available every reward day is shown as collected
        val days = if(reward.reward_free_days.isNotEmpty())
            // With any free day available all eight slots count as collected; otherwise
            // reward_days decides, e.g. 3 lights slots 0 to 2 and hides their first child, while
            // slots 3 to 7 stay inactive with that child shown.
            8
        else
            reward.reward_days
        reward_day_list.forEachIndexed { index, linearLayout ->
            if (index < days) {
                linearLayout.setBackgroundResource(R.drawable.hotel_reward_day_active2)
                val view = linearLayout.getChildAt(0)
                view?.visibility = View.INVISIBLE
            } else {
                linearLayout.setBackgroundResource(R.drawable.hotel_reward_day_inactive2)
                val view = linearLayout.getChildAt(0)
                view?.visibility = View.VISIBLE
            }
            // This branch runs once per slot but writes the same text each time; with no free day
            // it shows the remaining count, e.g. 8 minus 3 gives 5, and swaps the free-day icon
            // for imageView97_free_night.
            if (reward.reward_free_days.isNotEmpty()) {
                hotel_free_text_explain.text = getString(R.string.use_free_day,
                        reward.reward_free_days.first().value.convertToUserCurrencyString(HOTEL_DEFAULT_CURRENCY))
            } else {
                hotel_free_text_explain.text = getString(R.string.reward_day_eplain, 8 - reward.reward_days)
                imageView95.visibility = View.INVISIBLE
                imageView97_free_night.visibility = View.VISIBLE
            }
        }
    }

    // Ignores requestCode and resultCode; any returned intent that carries requirement text
    // updates the view model's special request.
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        data?.also {
            it.getStringExtra(HotelSpecialRequirmentActivity.REQUIRMENT_TEXT)?.runIfNotNull {
                vm.setRequestTest(it)
            }
        }
    }
}
