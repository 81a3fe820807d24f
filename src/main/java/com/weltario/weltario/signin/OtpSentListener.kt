/*
 * Runs once an OTP is sent, taking any argument: it toasts a confirmation, starts the fragment's
 * resend countdown and shows its text.
 */
package com.weltario.weltario.signin

import android.view.View
import android.widget.TextView
import com.weltario.weltario.R
import com.weltario.weltario.utility.showToast

class OtpSentListener (
    private val fragment: OTPFragment,
    private val resendView: View,
    private val v: View
) : (Any) -> Unit {
    override fun invoke(it: Any) {
        v.context.showToast(R.string.otp_sent)
        fragment.countDownTimer.start()
        resendView.findViewById<TextView>(R.id.otp_fragment_resend_countdown_textview).visibility = View.VISIBLE
    }
}
