/*
 * Counts down until an OTP resend is allowed, writing the remaining whole seconds into the
 * countdown text each tick and hiding that text when time runs out.
 */
package com.weltario.weltario.signin

import android.os.CountDownTimer
import android.view.View
import android.widget.TextView
import com.weltario.weltario.R

class OtpResendCountDownTimer (
    private val fragment: OTPFragment,
    private val rootView: View,
    millisInFuture: Long,
    countDownInterval: Long
): CountDownTimer(millisInFuture, countDownInterval) {
    override fun onFinish() {
        rootView.findViewById<TextView>(R.id.otp_fragment_resend_countdown_textview).visibility = View.GONE
    }

    override fun onTick(millisUntilFinished: Long) {
        // Integer division drops the fraction, so 4500 ms left shows as 4.
        rootView.findViewById<TextView>(R.id.otp_fragment_resend_countdown_textview).text = fragment.getString(R.string.resend_countdown, millisUntilFinished/1000)

        // A tick under one second would show 0, so the text is hidden then rather than waiting for
        // onFinish.
        if (millisUntilFinished < 1000) {
            rootView.findViewById<TextView>(R.id.otp_fragment_resend_countdown_textview).visibility = View.GONE
        }
    }
}
