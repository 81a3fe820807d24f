package com.weltario.weltario.hotel.activities

import androidx.lifecycle.ViewModelProviders
import com.weltario.weltario.R
import com.weltario.weltario.hotel.dataclasses.HotelAPIParams
import com.weltario.weltario.hotel.viewModels.HotelFilterViewModel
import com.weltario.weltario.main.fragments.PickerDialogFragment
import com.weltario.weltario.shop.Cells.HotelFilterCell

class HotelFilterFragment() :PickerDialogFragment(), HotelFilterCell.onFilterInput {
    var listener:OnFilterConfirmListener? = null

    override fun onPriceBarUpdate(left: Int, right: Int) {
        vm.setPriceFilter(left, right)
    }

    override fun onRatingBarUpdate(left: Int, right: Int) {
        vm.setRatingFilter(left, right)
    }

    override fun onOrderClick(order: String?) {
        vm.setOrder(order)
    }

    override fun onStarClick(star: Int) {
        vm.toggleStar(star)
    }

    var apiParams:HotelAPIParams? = null

    override fun getTitleResourceId() = R.string.hotel_filter_title

    lateinit var vm:HotelFilterViewModel
    /**
     * The view model and the filter cell are only set up when apiParams was assigned before the
     * dialog is created; otherwise vm stays uninitialised and a confirm click only closes the dialog.
     */
    override fun onDialogCreated() {
        apiParams?.let {apiParams ->
            vm = ViewModelProviders.of(this).get(HotelFilterViewModel::class.java)
            vm.init(apiParams!!)


            val hotelFilterObs = vm.getFilterObs()
            this.addCells(listOf(HotelFilterCell(hotelFilterObs, lifecycle, this)))


        }
    }

    override fun handleConfirmClick() {
        // Sends the view model's current params when it was set up, then closes the dialog.
        if (::vm.isInitialized) listener?.onFilterConfirm(vm.getParams())
        this.dismiss()


    }

    interface OnFilterConfirmListener {
        fun onFilterConfirm(filter:HotelAPIParams)
    }
}
