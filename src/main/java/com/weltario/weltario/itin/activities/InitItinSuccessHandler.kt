/*
 * After itinerary initialization succeeds, seeds the suggestion-location view model with the edit
 * view model's city id. It then dismisses the loading dialog and shows the basic itinerary
 * tutorial.
 */
package com.weltario.weltario.itin.activities

import com.weltario.weltario.itin.dialog.ItineraryBasicTutorialDialogFragment
import com.weltario.weltario.main.data.DataUserItin
import com.weltario.weltario.repositories.Resource

class InitItinSuccessHandler(private val outer: InitItinObserver) : (Resource<DataUserItin>) -> Unit {
    override fun invoke(it: Resource<DataUserItin>) {
        val suggestionVM = EditItinActivity.getSuggestionLocationVM(outer.activity)
        // The !! throws if the edit view model has no city id at this point, so the tutorial would
        // not be shown.
        suggestionVM.init(EditItinActivity.getEditItinViewModel(outer.activity).cityId!!)

        outer.activity.popLoadingDialog()
        ItineraryBasicTutorialDialogFragment
                .newInstance(false)
                .show(outer.activity.supportFragmentManager, "itinerary_basic_tutorial_dialog")
    }

}
