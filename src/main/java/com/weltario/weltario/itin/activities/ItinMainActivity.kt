/*
 * Shell screen that places the itinerary main fragment into the fragment_holder layout and passes
 * on the intent's pick-city flag, which is false when absent. The fragment is added only on first
 * creation, because the fragment manager restores it after recreation.
 */
package com.weltario.weltario.itin.activities

import android.os.Bundle
import com.weltario.weltario.Constants
import com.weltario.weltario.R
import com.weltario.weltario.itin.fragment.ItinMainFragment
import com.weltario.weltario.main.activities.LanguageSupportActivity

class ItinMainActivity : LanguageSupportActivity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.fragment_holder)

        if (savedInstanceState == null) supportFragmentManager.beginTransaction().add(R.id.fragment_holder,
            ItinMainFragment.newInstance(
                intent.getBooleanExtra(Constants.IS_PICK_CITY_TAG, false)
            )
        ).commit()

    }




}
