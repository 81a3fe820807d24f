/*
 * Hosts one FollowerFolleeFragment filling the container view, built from the list type and user
 * id passed in the starting intent. The locale, portrait lock and status bar handling come from
 * LanguageSupportActivity.
 */
package com.weltario.weltario.main.activities

import android.os.Bundle

import androidx.constraintlayout.widget.ConstraintLayout

import com.weltario.weltario.Constants
import com.weltario.weltario.R
import com.weltario.weltario.main.fragments.FollowerFolleeFragment

class FollowerActivity : LanguageSupportActivity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_follower)

        val container = findViewById<ConstraintLayout>(R.id.container)

        // A missing type extra falls back to the followee list, and a missing user id falls back
        // to 0 instead of failing.
        val type =
            intent.getIntExtra(Constants.FOLLOWFRAGMENT_TYPE_TAG, Constants.TYPE_FOLLOWEE)
        val userId =
            intent.getIntExtra(Constants.USER_ID_TAG, 0)

        //Init fragment
        supportFragmentManager.beginTransaction()
            .replace(
                container.id,
                FollowerFolleeFragment.newInstance(
                    type,
                    userId
                )
            ).commit()
    }

    override fun onResume() {
        super.onResume()
    }

    override fun onPause() {
        super.onPause()
    }

}
