/*
 * Shows a screen whose only content is the fragment_holder layout, adding nothing else to what
 * LanguageSupportActivity does.
 */
package com.weltario.weltario.group.activities

import android.os.Bundle
import com.weltario.weltario.R
import com.weltario.weltario.main.activities.LanguageSupportActivity

class GroupActivity : LanguageSupportActivity() {
    companion object {

    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.fragment_holder)
    }
}
