/*
 * When the reload fails, shows the API error message as a toast, then dismisses the loading dialog
 * opened by the show-loading handler.
 */
package com.weltario.weltario.itin.activities

import com.weltario.weltario.app.ApiErrorResponse
import com.weltario.weltario.main.data.DataUserItin
import com.weltario.weltario.repositories.Resource
import com.weltario.weltario.utility.showErrorToast

class ReloadItinSecondError(private val outer: ReloadItinSecondConfirmCallback) : (ApiErrorResponse<Resource<DataUserItin>>) -> Unit {
    override fun invoke(it: ApiErrorResponse<Resource<DataUserItin>>) {
        outer.activity.showErrorToast(it.errorMessage)
        outer.activity.popLoadingDialog()
    }
}
