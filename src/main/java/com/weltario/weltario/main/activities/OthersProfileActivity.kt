/*
 * Hosts an OtherProfileFragment for the user id read from the intent extra under
 * Constants.USER_ID_TAG, which defaults to 0 when the extra is absent.
 */
package com.weltario.weltario.main.activities

import android.os.Bundle

import com.weltario.weltario.Constants
import com.weltario.weltario.R
import com.weltario.weltario.profile.fragments.OtherProfileFragment

class OthersProfileActivity : LanguageSupportActivity() {
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_others_profile)

        // pass Id to other fragment
        val userId : Int = intent.getIntExtra(Constants.USER_ID_TAG,0)

        // The fragment is added only on first creation, because after recreation the fragment
        // manager restores the existing one and a second add would stack a copy.
        if (savedInstanceState == null) supportFragmentManager.beginTransaction().run {
            add(android.R.id.content,OtherProfileFragment.newInstance(userId))
            commit()
        }
    }
}
