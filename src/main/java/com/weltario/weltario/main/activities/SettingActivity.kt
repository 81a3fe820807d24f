/*
 * Hosts the settings screens as fragments in one container and keeps the header title matched to
 * whichever fragment is on top. On a fresh start it adds the main settings fragment. After that, a
 * back stack listener maps the current fragment's class to a title string each time the stack
 * changes. It also subscribes on the UI thread to the user stream from UserViewModel, and that
 * subscription is tied to the scope from onDestroyScopeProvide.
 */
package com.weltario.weltario.main.activities

import android.os.Bundle
import androidx.lifecycle.ViewModelProviders
import com.weltario.weltario.R
import com.weltario.weltario.profile.fragments.ChangePasswordFragment
import com.weltario.weltario.profile.fragments.CurrencyFragment
import com.weltario.weltario.profile.fragments.LanguageFragment
import com.weltario.weltario.profile.fragments.SettingMainFragment
import com.weltario.weltario.repositories.SelfUserRepository
import com.weltario.weltario.utility.uiThread
import com.weltario.weltario.viewModels.UserViewModel
import com.weltario.weltario.views.HeaderSearchView
import com.uber.autodispose.AutoDispose

class SettingActivity : LanguageSupportActivity() {
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_setting)

        // The AutoDispose wrapper disposes this subscription when the provided scope ends, so the
        // callback stops running for this activity after that point.
        ViewModelProviders.of(this).get(UserViewModel::class.java).getUserObs().uiThread()
            .`as`(AutoDispose.autoDisposable(onDestroyScopeProvide))
            .subscribe {
                it.apply {
                    if(status == SelfUserRepository.UserStatus.LoggedIn) {
                        user.apply {

                        }
                    }
                }
            }

        // Only on a fresh start: after a configuration change the fragment manager restores the
        // existing fragments, and adding again would put a second main fragment in the container.
        if (savedInstanceState == null) {
            supportFragmentManager.beginTransaction()
                .add(R.id.setting_fragment_layout, SettingMainFragment.newInstance())
                .commit()
        }

        // Fires only on back stack changes, so this code does not set a title for the first
        // fragment, which is added without the back stack; e.g. popping back from LanguageFragment
        // finds SettingMainFragment on top and sets R.string.settings.
        supportFragmentManager.addOnBackStackChangedListener {
            findViewById<HeaderSearchView>(R.id.header).setTitle(
                when(supportFragmentManager.findFragmentById(R.id.setting_fragment_layout)) {
                    is SettingMainFragment -> {
                        R.string.settings
                    }
                    is ChangePasswordFragment -> {
                        R.string.changePassword
                    }
                    is LanguageFragment -> {
                        R.string.language_title
                    }
                    is CurrencyFragment -> {
                        R.string.fx_rate
                    }
                    else -> {
                        R.string.settings
                    }
                }
            )
        }
    }

    override fun onResume() {
        super.onResume()
    }

    override fun onPause() {
        super.onPause()
    }
}
