/*
 * When the reload fails, shows the API error message as a toast, then dismisses the loading dialog
 * that the show-loading handler opened.
 */
package com.weltario.weltario.itin.activities

import com.weltario.weltario.app.ApiErrorResponse
import com.weltario.weltario.main.data.DataUserItin
import com.weltario.weltario.repositories.Resource
import com.weltario.weltario.utility.showErrorToast

class ReloadItinFirstError(private val outer: ReloadItinFirstConfirmCallback) : (ApiErrorResponse<Resource<DataUserItin>>) -> Unit {
    override fun invoke(it: ApiErrorResponse<Resource<DataUserItin>>) {
        outer.activity.showErrorToast(it.errorMessage)
        outer.activity.popLoadingDialog()
    }
}
