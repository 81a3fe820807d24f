/*
 * Once the itinerary has reloaded, reloads the suggestion-location view model and then dismisses
 * the loading dialog; the resource passed in is not read.
 */
package com.weltario.weltario.itin.activities

import com.weltario.weltario.main.data.DataUserItin
import com.weltario.weltario.repositories.Resource

class ReloadItinFirstSuccess(private val outer: ReloadItinFirstConfirmCallback) : (Resource<DataUserItin>) -> Unit {
    override fun invoke(resource: Resource<DataUserItin>) {
        val suggestionVM = EditItinActivity.getSuggestionLocationVM(outer.activity)
        suggestionVM.reload()
        outer.activity.popLoadingDialog()
    }
}
