package com.weltario.weltario.shop

import android.view.View
import com.weltario.weltario.R
import com.weltario.weltario.main.fragments.PickerDialogFragment
import com.weltario.weltario.shop.Cells.PaySelectionCell
import com.weltario.weltario.shop.Dataclasses.ShopItemSelection

/**
 * Fragment for selecting the payment method
 */
class PaySelectionFragment : PickerDialogFragment() {
    /**
     * Both fields must be set before the dialog is created, or the lateinit access in onViewRendered throws.
     */
    lateinit var shopItemSelection: ShopItemSelection
    lateinit var currentPayWith: ShopItemSelection.PayWith
    override fun getTitleResourceId(): Int? = R.string.shop_item_payment_selection

    override fun onViewRendered(v: View) {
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
