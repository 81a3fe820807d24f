/*
 * Confirm dialog that asks the activity-scoped EditItinViewModel to update real-time transit
 * times, with a blocking loader while the request runs. The view model is fetched in
 * onDialogCreated, so confirm has to come after that.
 */
package com.weltario.weltario.itin.fragment

import androidx.lifecycle.ViewModelProviders
import com.weltario.weltario.R
import com.weltario.weltario.itin.activities.EditItinActivity
import com.weltario.weltario.itin.viewModels.EditItinViewModel
import com.weltario.weltario.main.fragments.PickerDialogFragment
import com.weltario.weltario.repositories.showBlockLoading
import com.uber.autodispose.autoDispose

class RealTimeTransitFragment : PickerDialogFragment() {

    private lateinit var  vm: EditItinViewModel
    override fun onDialogCreated() {
        super.onDialogCreated()

        vm = ViewModelProviders.of(requireActivity()).get(EditItinViewModel::class.java)


    }

    override fun getTitleResourceId(): Int? {
        return R.string.itin_real_time_transit_time
    }

    override fun handleConfirmClick() {

        // doAfterTerminate runs on success and on error, so the menu dialogs are popped either
        // way; errors are otherwise dropped, and autoDispose ties the request to scopeProvider.
        vm.updateRealTimTransitTime().showBlockLoading(requireContext())
                .doAfterTerminate {
                    (activity as? EditItinActivity)?.let {
                        it.popAllMenuFragment()
                    }
                }.autoDispose(scopeProvider).subscribe({}, {})
    }




}
