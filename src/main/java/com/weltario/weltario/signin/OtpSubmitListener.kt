/*
 * Handles the OTP submit click by joining the digit fields into one code and sending it through
 * the fragment's view model. The request is chosen by fragment.from: password-reset flows move on
 * to ResetFragment, while registration flows toast success and finish the activity. Each request's
 * subscription is stored on the fragment so the next click can cancel it.
 */
package com.weltario.weltario.signin

import android.app.Activity
import android.view.View
import android.widget.EditText
import com.weltario.weltario.R
import com.weltario.weltario.repositories.showBlockLoading
import com.weltario.weltario.repositories.showError
import com.weltario.weltario.repositories.subscribeSuccess
import com.weltario.weltario.signin.SigninActivity.Companion.FROM
import com.weltario.weltario.utility.showToast
import com.weltario.weltario.utility.signinHelperAddNextFragment
import com.weltario.weltario.utility.uiThread
import com.uber.autodispose.AutoDispose

internal class OtpSubmitListener (private val fragment: OTPFragment, private val listOfOtpText: List<EditText>): View.OnClickListener {

    override fun onClick(v: View) {
        // Cancels any earlier submit still running, so repeated clicks do not leave two requests
        // in flight.
        fragment.signinDisposible?.dispose()


        // There is no else branch, so any other value of from sends nothing after the disposal
        // above.
        when (fragment.from) {
            FROM.FORGET_PASSWORD_EMAIL -> {
                // Fields holding 1, 2, 3 and 4 give "1234"; an empty field adds nothing, making
                // the code shorter.
                val code: String = listOfOtpText.joinToString(separator = "") {
                    otp -> otp.text.toString()
                }

                // The call passes through uiThread, showBlockLoading and showError with the
                // clicked view's context. AutoDispose then binds it to fragment.scopeProvider, so
                // it is disposed when that scope ends.
                fragment.signinDisposible = fragment.vm.signInWithOtpEmail(code).uiThread()
                    .showBlockLoading(v.context)
                    .showError(v.context)
                    .`as`(AutoDispose.autoDisposable(fragment.scopeProvider))
                    .subscribeSuccess {

                        fragment.signinHelperAddNextFragment(fragment.activity, ResetFragment.newInstance(), fragment)
                    }

            }
            // Same steps as the email branch, but the code goes to signInWithOtpPhone.
            FROM.FORGET_PASSWORD_PHONE -> {
                val code: String = listOfOtpText.joinToString(separator = "") {
                        otp -> otp.text.toString()
                }

                fragment.signinDisposible = fragment.vm.signInWithOtpPhone(code).uiThread()
                    .showBlockLoading(v.context)
                    .showError(v.context)
                    .`as`(AutoDispose.autoDisposable(fragment.scopeProvider))
                    .subscribeSuccess {
                        fragment.signinHelperAddNextFragment(fragment.activity, ResetFragment.newInstance(), fragment)
                    }


            }
            // Unlike the reset branches, the registration branches end the flow on success instead
            // of adding a fragment.
            FROM.REGISTER_EMAIL -> {
                val code: String = listOfOtpText.joinToString(separator = "") {
                        otp -> otp.text.toString()
                }
                fragment.signinDisposible = fragment.vm.signupWithEmail(code).uiThread()
                    .showBlockLoading(v.context)
                    .showError(v.context)
                    .`as`(AutoDispose.autoDisposable(fragment.scopeProvider))
                    .subscribeSuccess {
                        // The cast assumes the fragment's context is an Activity; finishing it
                        // closes that activity once registration succeeds.
                        fragment.requireContext().showToast(R.string.sign_up_success)
                        (fragment.requireContext() as Activity).finish()
                    }
            }
            FROM.REGISTER_PHONE -> {
                val code: String = listOfOtpText.joinToString(separator = "") {
                        otp -> otp.text.toString()
                }
                fragment.signinDisposible = fragment.vm.signupWithPhone(code).uiThread()
                    .showBlockLoading(v.context)
                    .showError(v.context)
                    .`as`(AutoDispose.autoDisposable(fragment.scopeProvider))
                    .subscribeSuccess {
                        fragment.requireContext().showToast(R.string.sign_up_success)
                        (fragment.requireContext() as Activity).finish()
                    }
            }
        }
    }
}
