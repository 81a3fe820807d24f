package com.weltario.weltario.signin

import android.view.View
import android.widget.EditText
import android.widget.TextView
import com.uber.autodispose.AutoDispose
import com.weltario.weltario.R
import com.weltario.weltario.repositories.showBlockLoading
import com.weltario.weltario.repositories.showError
import com.weltario.weltario.repositories.subscribeSuccess
import com.weltario.weltario.utility.showErrorToast
import com.weltario.weltario.utility.uiThread

/**
 * Asks for a registration code for the email or phone of the current mode, then opens the OTP
 * screen. The view model keeps the nickname and password for the sign-up that the OTP screen
 * sends.
 */
internal class SignupButtonClickListener(private val fragment: SignUpFragment, private val rootView: View) : View.OnClickListener {
    override fun onClick(v: View) {
        val name = rootView.findViewById<EditText>(R.id.signup_nickname_textview).text.toString()
        val pw = rootView.findViewById<EditText>(R.id.signup_password_textview).text.toString()
        if (pw != rootView.findViewById<EditText>(R.id.signup_password_textview2).text.toString()) {
            v.context.showErrorToast(R.string.passwords_not_match)
            return
        }
        // Drops any request still running, so repeated taps leave only the newest one.
        fragment.otpDis?.dispose()
        val next: (Any) -> Unit
        val request = if (fragment.signUpMode == SigninActivity.EMAIL_MODE) {
            next = RegisterEmailNextFragment(fragment)
            fragment.vm.registerEmailOtp(rootView.findViewById<EditText>(R.id.signup_email_textview).text.toString(), name, pw)
        } else if (fragment.signUpMode == SigninActivity.PHONE_MODE) {
            next = RegisterPhoneNextFragment(fragment)
            // The dial code followed directly by the local digits, as in the forget-password screen.
            val phone = rootView.findViewById<TextView>(R.id.signup_country_code).text.toString() +
                    rootView.findViewById<EditText>(R.id.signup_phone_textview).text.toString()
            fragment.vm.registerPhoneOtp(phone, name, pw)
        } else return
        fragment.otpDis = request
            .uiThread()
            .showBlockLoading(v.context)
            .showError(v.context)
            .`as`(AutoDispose.autoDisposable(fragment.scopeProvider))
            .subscribeSuccess(next)
    }
}
