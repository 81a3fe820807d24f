/*
 * When the user confirms going back to the save point, reloads the itinerary through the edit view
 * model. The result is observed on the UI thread and disposed when the activity is destroyed.
 * Three handlers show loading, report errors, or refresh suggestions, and each handler reaches the
 * activity through this callback.
 */
package com.weltario.weltario.itin.activities

import com.weltario.weltario.itin.fragment.ConfirmBackToSavePointFragment
import com.weltario.weltario.utility.subscribeOnSituation
import com.weltario.weltario.utility.uiThread
import com.uber.autodispose.AutoDispose

class ReloadItinFirstConfirmCallback(val activity: EditItinActivity): ConfirmBackToSavePointFragment.ConfirmBackToSavePointCallback {
    override fun onConfirmClick() {
        val editItinVM = EditItinActivity.getEditItinViewModel(activity)
        editItinVM.reloadItin()
                .uiThread()
                .`as`(AutoDispose.autoDisposable(activity.onDestroyScopeProvide))
                .subscribeOnSituation(ReloadItinFirstShowLoading(this),
                        ReloadItinFirstError(this),
                        ReloadItinFirstSuccess(this))
    }
}
