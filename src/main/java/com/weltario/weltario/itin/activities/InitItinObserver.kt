/*
 * When invoked, starts initializing the edit view model with the activity's itinerary id and
 * ignores the resource it was given. Results are observed on the UI thread and disposed when the
 * activity is destroyed. A no-op, the error handler and the success handler are passed to
 * subscribeOnSituation, and each handler reaches the activity through this observer.
 */
package com.weltario.weltario.itin.activities

import com.weltario.weltario.repositories.Resource
import com.weltario.weltario.utility.subscribeOnSituation
import com.weltario.weltario.utility.uiThread
import com.uber.autodispose.AutoDispose

class InitItinObserver(val activity: EditItinActivity) : (Resource<*>) -> Unit {
    override fun invoke(resource: Resource<*>) {
        val editItinVM = EditItinActivity.getEditItinViewModel(activity)
        editItinVM.initWithItinId(activity.itinId)
                .uiThread()
                .`as`(AutoDispose.autoDisposable(activity.onDestroyScopeProvide))
                .subscribeOnSituation(InitItinNoOp,
                        InitItinErrorHandler(this),
                        InitItinSuccessHandler(this))
    }
}
