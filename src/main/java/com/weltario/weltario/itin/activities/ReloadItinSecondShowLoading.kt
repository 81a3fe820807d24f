/*
 * Shows the activity's loading dialog as the reload starts.
 */
package com.weltario.weltario.itin.activities

class ReloadItinSecondShowLoading(private val outer: ReloadItinSecondConfirmCallback) : () -> Unit {
    override fun invoke() {
        outer.activity.showLoadingDialog()
    }
}
