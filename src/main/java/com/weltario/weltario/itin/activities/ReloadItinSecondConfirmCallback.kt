/*
 * When the user confirms going back to the save point, reloads the itinerary through the edit view
 * model. The result is observed on the UI thread and disposed with the activity's destroy scope.
 * The Second handlers show loading, toast errors, or refresh suggestions, and each one reaches the
 * activity through this callback.
 */
package com.weltario.weltario.itin.activities

import com.weltario.weltario.itin.fragment.ConfirmBackToSavePointFragment
import com.weltario.weltario.utility.subscribeOnSituation
import com.weltario.weltario.utility.uiThread
import com.uber.autodispose.AutoDispose

class ReloadItinSecondConfirmCallback(val activity: EditItinActivity): ConfirmBackToSavePointFragment.ConfirmBackToSavePointCallback {
    override fun onConfirmClick() {
        val editItinVM = EditItinActivity.getEditItinViewModel(activity)
        editItinVM.reloadItin()
                .uiThread()
                .`as`(AutoDispose.autoDisposable(activity.onDestroyScopeProvide))
                .subscribeOnSituation(ReloadItinSecondShowLoading(this),
                        ReloadItinSecondError(this),
                        ReloadItinSecondSuccess(this))
    }
}
