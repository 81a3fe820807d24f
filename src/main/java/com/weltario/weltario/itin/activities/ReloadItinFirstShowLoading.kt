/*
 * Shows the activity's loading dialog when the reload begins.
 */
package com.weltario.weltario.itin.activities

class ReloadItinFirstShowLoading(private val outer: ReloadItinFirstConfirmCallback) : () -> Unit {
    override fun invoke() {
        outer.activity.showLoadingDialog()
    }
}
