package com.weltario.weltario.shop

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import com.weltario.weltario.R
import com.weltario.weltario.main.fragments.PickerDialogFragment
import com.weltario.weltario.shop.Cells.PaySelectionCell
import com.weltario.weltario.shop.Dataclasses.ShopItemSelection

/**
 * Fragment for selecting the payment method
 */
class PaySelectionFragment : PickerDialogFragment() {
    /**
     * Both fields must be set before onCreateView runs, or the lateinit access there throws.
     */
    lateinit var shopItemSelection: ShopItemSelection
    lateinit var currentPayWith: ShopItemSelection.PayWith
    override fun getTitleResourceId(): Int? = R.string.shop_item_payment_selection

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {

        return super.onCreateView(inflater, container, savedInstanceState)?.also {
            shopItemSelection.run {
                // One cell per available method. A cell is marked as chosen only when it is the
                // same instance as currentPayWith, not just an equal one. A missing label is shown
                // as an empty string.
                addCells(getAvailablePaymentMethod().map { payWith ->
                    PaySelectionCell(payWith,
                            getRepresentingStringForPayWay(context!!, payWith) ?: "",
                            currentPayWith === payWith)
                })
            }
        }
    }
}
