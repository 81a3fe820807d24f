/*
 * Once the itinerary has reloaded, reloads the suggestion-location view model, then dismisses the
 * loading dialog; the received resource is not read.
 */
package com.weltario.weltario.itin.activities

import com.weltario.weltario.main.data.DataUserItin
import com.weltario.weltario.repositories.Resource

class ReloadItinSecondSuccess(private val outer: ReloadItinSecondConfirmCallback) : (Resource<DataUserItin>) -> Unit {
    override fun invoke(resource: Resource<DataUserItin>) {
        val suggestionVM = EditItinActivity.getSuggestionLocationVM(outer.activity)
        suggestionVM.reload()
        outer.activity.popLoadingDialog()
    }
}
