/*
 * Shows the hotel service screen by adding a new HotelServiceFragment to the fragment_holder
 * container on each onCreate.
 */
package com.weltario.weltario.shop.HotelService

import android.os.Bundle

import com.weltario.weltario.R
import com.weltario.weltario.main.activities.LanguageSupportActivity

class HotelServiceActivity: LanguageSupportActivity() {
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.fragment_holder)
        supportFragmentManager.beginTransaction().run {
            add(R.id.fragment_holder, HotelServiceFragment.newInstance())
            commit()
        }
    }
}
