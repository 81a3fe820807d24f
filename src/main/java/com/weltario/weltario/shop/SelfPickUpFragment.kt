/*
 * Shows one self-pickup location, chosen by an id in the arguments, as a single cell that is
 * already selected and has no confirm button. Create it with newInstance, because onDialogCreated
 * reads the arguments with a non-null assertion.
 */
package com.weltario.weltario.shop

import android.os.Bundle

import com.weltario.weltario.Constants
import com.weltario.weltario.main.fragments.PickerDialogFragment
import com.weltario.weltario.shop.Cells.SelfPickUpCell
import com.weltario.weltario.shop.Repository.ShopRepository
import com.weltario.weltario.utility.showErrorToast
import com.weltario.weltario.utility.subscribeOnSituation
import com.weltario.weltario.utility.uiThread
import com.uber.autodispose.AutoDispose

class SelfPickUpFragment : PickerDialogFragment(){

    companion object {
        fun newInstance(pickUplocationId: Int): SelfPickUpFragment{
            return SelfPickUpFragment().apply {
                arguments = Bundle().apply {
                    putInt(Constants.SELF_PICK_UP_ID_TAG, pickUplocationId)
                }
            }
        }
    }

    /**
     * Stays -1 until onDialogCreated replaces it with the argument value.
     */
    private var selfPickeUpLocationId: Int = -1

    override fun needConfirmButton(): Boolean {
        return false
    }


    override fun onDialogCreated() {
        super.onDialogCreated()
        selfPickeUpLocationId = arguments!!.getInt(Constants.SELF_PICK_UP_ID_TAG)
        // The result is handled on the UI thread and disposed with scopeProvider. Errors show
        // errorMessage as a toast. On success, data is asserted non-null and shown as one
        // preselected cell.
        ShopRepository.getSelfPickUpLocation(selfPickeUpLocationId).uiThread().`as`(AutoDispose.autoDisposable(scopeProvider))
            .subscribeOnSituation({},
            {
                requireContext().showErrorToast(it.errorMessage)
            }
        ){
                addCells(listOf(SelfPickUpCell(it.data!!).apply{
                    selected = true
                }))
            }

    }
}
