/*
 * Shows a confirmation dialog and, on confirm, deletes an itinerary through the EditItinViewModel
 * it shares with its host activity. newInstance puts the itinerary id into the fragment arguments.
 * The ViewModel is fetched in onCreate from the activity's scope, so it is the same instance the
 * activity uses. Confirming runs the delete with a blocking loader and error display. On success
 * it shows a toast and closes the host activity.
 */
package com.weltario.weltario.itin.activities

import android.os.Bundle
import androidx.lifecycle.ViewModelProviders
import com.weltario.weltario.Constants
import com.weltario.weltario.R
import com.weltario.weltario.itin.viewModels.EditItinViewModel
import com.weltario.weltario.main.activities.LanguageSupportActivity
import com.weltario.weltario.main.fragments.PickerDialogFragment
import com.weltario.weltario.repositories.showBlockLoading
import com.weltario.weltario.repositories.showError
import com.weltario.weltario.repositories.subscribeSuccess
import com.weltario.weltario.utility.showToast
import com.uber.autodispose.AutoDispose

class ItinConfirmDeleteFramgent : PickerDialogFragment() {

    companion object {
        fun newInstance(itinId: Int): ItinConfirmDeleteFramgent {
            val framgent = ItinConfirmDeleteFramgent()
            val bundle = Bundle()
            bundle.putInt(Constants.ITIN_ID_TAG, itinId)
            framgent.arguments = bundle
            return framgent
        }
    }

    private lateinit var vm: EditItinViewModel

    override fun getTitleResourceId(): Int? {
        return R.string.itin_delete_confirm
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Scoping to requireActivity() rather than the fragment makes the delete act on the
        // itinerary state the host activity already holds.
        vm = ViewModelProviders.of(requireActivity()).get(EditItinViewModel::class.java)
    }


    /**
     * The loader and error handling wrap the call before it is bound to the dialog's scope, and
     * only the success path has a handler here.
     */
    override fun handleConfirmClick() {
        vm.deleteItin()
            .showBlockLoading(requireContext())
            .showError(requireContext())
            .`as`(AutoDispose.autoDisposable(scopeProvider))
            .subscribeSuccess {
                // context may be null if the dialog is detached before the delete returns. The
                // activity is finished only when the host is a LanguageSupportActivity.
                context?.showToast(R.string.itin_deleted)
                (context as? LanguageSupportActivity)?.finish()
            }

    }

}
