/*
 * Keeps the room, adult and child counts in a BehaviorSubject that HotelMetaCell observes and
 * edits through the three click callbacks. Each callback emits a copy of HotelPartialMeta with one
 * count changed by one. setInitHotelMeta must run before the dialog is created, or no cell is
 * added. Confirm hands the latest value to the listener and dismisses the dialog.
 */
package com.weltario.weltario.shop

import com.weltario.weltario.R
import com.weltario.weltario.hotel.dataclasses.HotelMeta
import com.weltario.weltario.main.fragments.PickerDialogFragment
import com.weltario.weltario.shop.Cells.HotelMetaCell
import io.reactivex.subjects.BehaviorSubject

/**
 * Fragment for selecting the number of rooms and guest(adult and child) in the hotel booking
 */
class HotelGuestPickingFragment : PickerDialogFragment(), HotelMetaCell.OnHotelMetaInput {

    override fun roomCountClick(isAdd: Boolean) {
        // value!! reads the latest emitted counts. No range check happens here, so a decrement
        // from 0 emits -1.
        subject.value!!.let {
            subject.onNext(it.copy(roomCount = if (isAdd) it.roomCount + 1 else it.roomCount -1))
        }
    }

    override fun adultCountClick(isAdd: Boolean) {
        subject.value!!.let {
            subject.onNext(it.copy(adultCount = if (isAdd) it.adultCount + 1 else it.adultCount -1))
        }
    }

    override fun childCountClick(isAdd: Boolean) {
        subject.value!!.let {
            subject.onNext(it.copy(childCount = if (isAdd) it.childCount + 1 else it.childCount -1))
        }
    }

    override fun onDialogCreated() {
        // the subject is only set once setInitHotelMeta has been called
        if (::subject.isInitialized) {
            addCells(listOf(HotelMetaCell(subject, this, lifecycle)))
        }
    }

    override fun getTitleResourceId(): Int? = R.string.hotel_guest_number

    override fun handleConfirmClick() {
        // Reading the lateinit subject throws if setInitHotelMeta was never called.
        listener?.onHotelGuestUpdate(subject.value!!)
        dismiss()
    }
    private lateinit var subject: BehaviorSubject<HotelPartialMeta>
    var listener: HotelGuestUpdateListener? = null

    interface HotelGuestUpdateListener {
        fun onHotelGuestUpdate(meta: HotelPartialMeta)
    }

    data class HotelPartialMeta (val roomCount: Int, val adultCount: Int, val childCount: Int)

    fun setInitHotelMeta(hotelMeta: HotelMeta) {
        /**
         * A new subject seeded with the hotel's current counts. Being a BehaviorSubject, it
         * replays them to the cell when the cell subscribes.
         */
        subject = BehaviorSubject.create<HotelPartialMeta>().apply {
            onNext(HotelPartialMeta(hotelMeta.rooms, hotelMeta.adult, hotelMeta.child))
        }
    }
}
