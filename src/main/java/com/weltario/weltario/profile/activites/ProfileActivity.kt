/*
 * Hosts ProfileFragment in a plain holder layout and opens the tab given by the PROFILE_TAB intent
 * extra, or 0 when it is absent.
 */
package com.weltario.weltario.profile.activites

import android.os.Bundle
import com.weltario.weltario.Constants
import com.weltario.weltario.R
import com.weltario.weltario.main.activities.LanguageSupportActivity
import com.weltario.weltario.profile.fragments.ProfileFragment

class ProfileActivity: LanguageSupportActivity(){
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.fragment_holder)

        // On recreation the fragment manager restores the fragment itself, so adding it again
        // would stack a duplicate.
        if (savedInstanceState == null) {
            supportFragmentManager.beginTransaction()
                .add(R.id.fragment_holder, ProfileFragment.newInstance(intent.getIntExtra(Constants.PROFILE_TAB,0)))
                .commit()
        }
    }
}
