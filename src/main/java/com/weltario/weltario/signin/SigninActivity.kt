/*
 * Hosts the sign-in flow, adding SignInFragment into the container when the activity starts fresh.
 * Its companion holds shared constants: fragment tags, request codes, the two input modes and the
 * FROM enum naming the flow an action came from.
 */
package com.weltario.weltario.signin

import android.os.Bundle
import androidx.lifecycle.ViewModelProviders
import com.weltario.weltario.R
import com.weltario.weltario.main.activities.LanguageSupportActivity
import com.weltario.weltario.viewModels.UserViewModel
import kotlinx.android.synthetic.main.activity_signin.*

class SigninActivity : LanguageSupportActivity() {

    // Created in onCreate, so it must not be read before then.
    lateinit var vm: UserViewModel

    companion object {
        val FIRST_FRAGMENT_TAG = "first_fragment"
        val EMAIL_SIGN_IN_FRAGMENT_TAG = "email_sign_in_fragment"
        val EMAIL_SIGN_UP_FRAGMENT_TAG = "email_sign_up_fragment"
        val FB_SIGN_IN_FRAGMENT_TAG = "fp_sign_in_fragment"
        val WECHAT_SIGN_IN_FRAGMENT_TAG = "wechat_sign_in_fragment"
        val FORGETPASSWORD_FRAGMENT_TAG = "forget_fragment"
        val OTPFragment_TAG = "OTP_fragment"

        val ORIGIN_TAG = "origin"
        val FRAGMENT_SIGNIN_ACTION_TAG = "SIGNONFDSFZS"
        val SIGN_IN_REQUEST_CODE = 1

        val WECHAT_BUNDLE_TAG = "WECHAT TAG"
        val WECHAT_REQUEST_CODE = 999
        val WECHAT_SIGNIN_CODE_NEED_EMAIL = 666


        /**
         * Input mode flags with distinct values, 0 for email and 1 for phone.
         */
        val EMAIL_MODE = 0
        val PHONE_MODE = 1


        /**
         * Each value pairs a flow, forgotten password or registration, with an email or phone
         * channel.
         */
        enum class FROM {
            FORGET_PASSWORD_EMAIL,
            FORGET_PASSWORD_PHONE,
            REGISTER_EMAIL,
            REGISTER_PHONE
        }

    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_signin)
        setMarginTopForStatusBar(root_layout)
        vm = ViewModelProviders.of(this).get(UserViewModel::class.java)
        // The first fragment is added only on a fresh start. After recreation the fragment manager
        // restores the earlier fragment, and adding it again would stack a duplicate.
        if (savedInstanceState == null) {
            supportFragmentManager
                .beginTransaction()
                .add(R.id.signin_fragmentcontainer, SignInFragment.newInstance(), FIRST_FRAGMENT_TAG)
                .commit()
        }
    }


}
