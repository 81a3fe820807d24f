/*
 * Resends the one-time code when the resend view is tapped, choosing the view model call by the
 * screen's origin. The chosen request runs on the UI thread, shows a blocking loader and errors in
 * the view's context, and is disposed with the fragment's scope. On success it hands over to
 * OtpSentListener.
 */
package com.weltario.weltario.signin

import android.view.View
import com.uber.autodispose.AutoDispose
import com.weltario.weltario.repositories.showBlockLoading
import com.weltario.weltario.repositories.showError
import com.weltario.weltario.repositories.subscribeSuccess
import com.weltario.weltario.signin.SigninActivity.Companion.FROM
import com.weltario.weltario.utility.uiThread

/**
 * Sends the code again to the email or phone that the view model stored for this screen's
 * origin; OtpSentListener then restarts the countdown.
 */
internal class OtpResendClickListener(private val fragment: OTPFragment, private val rootView: View) : View.OnClickListener {
    override fun onClick(v: View) {
        // The when is used as an expression here, so its branches cover every FROM value and its
        // result is the request that gets chained.
        when (fragment.from) {
            FROM.REGISTER_EMAIL -> fragment.vm.resendRegisterEmailOtp()
            FROM.REGISTER_PHONE -> fragment.vm.resendRegisterPhoneOtp()
            FROM.FORGET_PASSWORD_EMAIL -> fragment.vm.resendForgetPwEmailOtp()
            FROM.FORGET_PASSWORD_PHONE -> fragment.vm.resendForgetPwPhoneOtp()
        }.uiThread()
            .showBlockLoading(v.context)
            .showError(v.context)
            .`as`(AutoDispose.autoDisposable(fragment.scopeProvider))
            .subscribeSuccess(OtpSentListener(fragment, rootView, v))
    }
}
