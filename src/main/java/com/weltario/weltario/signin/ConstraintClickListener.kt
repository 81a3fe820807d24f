package com.weltario.weltario.signin

import android.view.View
import androidx.lifecycle.ViewModelProviders
import com.weltario.weltario.main.fragments.AutoDisposeFragment
import com.weltario.weltario.viewModels.SigninViewModel

/**
 * The Facebook row of the sign-up and OTP screens: starts the same Facebook login as the sign-in
 * screen, through the activity's SigninViewModel.
 */
internal class ConstraintClickListener(private val fragment: AutoDisposeFragment) : View.OnClickListener {
    override fun onClick(v: View?) {
        ViewModelProviders.of(fragment.requireActivity()).get(SigninViewModel::class.java).checkFbProfile(fragment)
    }
}
