/*
 * Handles a failed itinerary initialization for the activity held by the observer. A conflict
 * error code opens a dialog saying the itinerary is being edited and to try again later. Any other
 * code shows the API error message as a toast.
 */
package com.weltario.weltario.itin.activities

import com.weltario.weltario.Constants
import com.weltario.weltario.R
import com.weltario.weltario.app.ApiErrorResponse
import com.weltario.weltario.main.data.DataUserItin
import com.weltario.weltario.main.dialog.GeneralDialogFragment
import com.weltario.weltario.repositories.Resource
import com.weltario.weltario.utility.showErrorToast

class InitItinErrorHandler(private val outer: InitItinObserver) : (ApiErrorResponse<Resource<DataUserItin>>) -> Unit {
    override fun invoke(it: ApiErrorResponse<Resource<DataUserItin>>) {
        // 409: the itinerary is currently being edited elsewhere
        if (it.errorCode == Constants.API_ERROR_CONFLICT) {
            val title = outer.activity.getString(R.string.itin_is_editing)
            val message = outer.activity.getString(R.string.itin_is_editing_try_later)
            GeneralDialogFragment
                    .newInstance(title, message)
                    .show(outer.activity.supportFragmentManager, "general_dialog")
        } else {
            outer.activity.showErrorToast(it.errorMessage)
        }

        // Runs after either branch, so the loading dialog is dismissed whether the dialog or the
        // toast was shown.
        outer.activity.popLoadingDialog()
    }
}
