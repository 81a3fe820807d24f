/*
 * Callback that ignores its argument and passes the sign-up fragment, its context and an
 * OTPFragment built for REGISTER_EMAIL to signinHelperAddNextFragment.
 */
package com.weltario.weltario.signin

import com.weltario.weltario.utility.signinHelperAddNextFragment

class RegisterEmailNextFragment(val fragment: SignUpFragment) : (Any)->Unit{
    override fun invoke(p1: Any) {
        fragment.signinHelperAddNextFragment(fragment.context, OTPFragment.newInstance(SigninActivity.Companion.FROM.REGISTER_EMAIL), fragment)
    }
}
