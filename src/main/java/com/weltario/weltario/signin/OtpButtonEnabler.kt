/*
 * Enables or disables the OTP enter button found in the given view to match each Boolean it
 * receives.
 */
package com.weltario.weltario.signin

import android.view.View
import android.widget.Button
import com.weltario.weltario.R
import io.reactivex.functions.Consumer

internal class OtpButtonEnabler(private val view: View): Consumer<Boolean> {
    override fun accept(b: Boolean) {
        view.findViewById<Button>(R.id.otp_fragment_otp_enter_button).apply {
            isEnabled = b
        }
    }
}
