/*
 * Holds the choices made on a hotel payment screen and publishes them as PaymentState snapshots.
 * init must run first, because it creates the subject and sets the lateinit hotel and room. getOBs
 * then hands out the current state followed by later pushes. Each setter changes fields and calls
 * push, which emits a fresh snapshot. getRewardOBs stores the earliest free-day reward, and
 * buildRequest combines room codes, the special request and the chosen discount into a
 * HotelBookRequest.
 */
package com.weltario.weltario.hotel.viewModels

import androidx.lifecycle.ViewModel
import com.weltario.weltario.hotel.HotelRepository
import com.weltario.weltario.hotel.dataclasses.Hotel
import com.weltario.weltario.hotel.dataclasses.HotelBookRequest
import com.weltario.weltario.hotel.dataclasses.HotelRoom
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.subjects.PublishSubject

class HotelPaymentViewModel: ViewModel(){
    private var disCountLayoutActive: Boolean = false
    private var pointLayoutActive: Boolean = false
    private var freeDayValue: Int? = null
    private var freeDayID: String? = null
    /**
     * Each init call creates a new subject, so observers taken from getOBs before a later init
     * stay on the old one.
     */
    private lateinit var stateSource: PublishSubject<PaymentState>

    private var selectedDiscont: SelectedDiscount? = null

    private lateinit var room: HotelRoom

    private var usePoint = false

    private var activatePaymentMethod = PaymentMethod.VISA

    private var specialRequest: String = ""

    data class PaymentState(
            val disCountLayoutActive: Boolean,
            val selectedDiscont: SelectedDiscount?,
            val pointLayoutActive: Boolean,
            val activatePaymentMethod: PaymentMethod,
            val freeDayValue: Int?
    )

    enum class SelectedDiscount{
        POINT,FreeDayProgram
    }
    enum class PaymentMethod(){
        VISA,WECHAT,ALIPAY
    }

    private lateinit var hotel: Hotel

    /**
     * For example, usePoint true opens the discount layout with POINT selected, while the point
     * layout is shown only when point_to_exchange is above 0.
     */
    fun init(hotel: Hotel, room: HotelRoom, usePoint: Boolean){
        stateSource = PublishSubject.create()
        this.hotel = hotel
        this.room = room
        this.usePoint = usePoint
        this.disCountLayoutActive = usePoint
        this.selectedDiscont = if(usePoint) SelectedDiscount.POINT else null
        this.pointLayoutActive = hotel.point_to_exchange>0
    }

    /**
     * The starting snapshot is built when getOBs is called, not at subscription, and a
     * PublishSubject does not replay earlier pushes.
     */
    fun getOBs() = this.stateSource.startWith(currentState()).observeOn(AndroidSchedulers.mainThread())

    private fun currentState() = PaymentState(this.disCountLayoutActive, this.selectedDiscont, this.pointLayoutActive, this.activatePaymentMethod, this.freeDayValue)

    private fun push(){
        this.stateSource.onNext(currentState())
    }

    // Remembers the earliest free day reward so it can be applied to the booking
    fun getRewardOBs() = HotelRepository.getHotelReward().doOnNext {
        // With null data or no free days nothing is stored, so freeDayID and freeDayValue keep
        // their earlier values.
        if(it.data != null&&it.data!!.reward_free_days.isNotEmpty()){
            // Ascending ctime means first() picks the oldest reward.
            it.data!!.reward_free_days.sortedBy { t -> t.ctime.time }.first().apply {
                this@HotelPaymentViewModel.freeDayID = this.id
                this@HotelPaymentViewModel.freeDayValue = this.value
            }
        }
    }



    fun setPaymentMethod(method: PaymentMethod) {
        activatePaymentMethod = method
        push()
    }

    fun toggleDiscountLayout() {
        this.disCountLayoutActive = !this.disCountLayoutActive
        // Closing the layout clears the point flag and the selected discount, while opening it
        // leaves them unchanged.
        if(!this.disCountLayoutActive) {
            this.usePoint = false
            this.selectedDiscont = null
        }
        push()
    }

    fun useFreedayProgram() {
        this.selectedDiscont = SelectedDiscount.FreeDayProgram
        this.usePoint = false
        push()
    }

    fun usePoint() {
        this.selectedDiscont = SelectedDiscount.POINT
        this.usePoint = true
        push()
    }

    /**
     * Reads selectedDiscont rather than the usePoint field.
     */
    fun getUsePoint() = this.selectedDiscont==SelectedDiscount.POINT

    fun setRequestTest(t: String){
        this.specialRequest = t
    }

    fun getSpecialRequest() = this.specialRequest

    fun getPayBy() = this.activatePaymentMethod


    /**
     * The !! on iCode, pCode and sig throws if any is null, and the free-day id is sent only while
     * FreeDayProgram is selected.
     */
    fun buildRequest(
            email: String,
            phone: String,
            name: List<HotelBookRequest.HotelNames>
    ) = HotelBookRequest(
            email,
            this.room.iCode!!,
            this.room.pCode!!,
            phone,
            specialRequest,
            name,
            if(this.selectedDiscont == SelectedDiscount.FreeDayProgram) this.freeDayID else null,
            this.room.sig!!,
            usePoint
    )


}
