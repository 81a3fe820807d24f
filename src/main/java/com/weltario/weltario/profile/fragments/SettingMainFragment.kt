/*
 * Builds the settings screen: it inflates the layout, then redraws its rows each time the user
 * observable emits. Each row either opens a content activity or swaps a sub-fragment into this
 * fragment's own container. Which rows show depends on the emitted user: visitors and null users
 * lose the logout and password rows, and social-login users also lose the password row. Logout
 * runs through the activity-scoped view model and closes the host activity on success.
 */
package com.weltario.weltario.profile.fragments

import android.content.Intent
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView

import androidx.constraintlayout.widget.ConstraintLayout
import androidx.lifecycle.ViewModelProviders

import com.weltario.weltario.R
import com.weltario.weltario.main.activities.ContentActivity
import com.weltario.weltario.main.activities.LanguageSupportActivity
import com.weltario.weltario.main.data.SelfUser
import com.weltario.weltario.main.fragments.AutoDisposeFragment
import com.weltario.weltario.utility.showToast
import com.weltario.weltario.utility.uiThread
import com.weltario.weltario.viewModels.UserViewModel
import com.uber.autodispose.AutoDispose

class SettingMainFragment : AutoDisposeFragment() {

    /**
     * Obtained from the host activity's ViewModelProviders scope in onCreate, so it is the
     * instance that other callers using that activity receive; only logout goes through it.
     */
    lateinit var vm: UserViewModel
    private lateinit var versionTextView: TextView

    companion object {
        fun newInstance(): SettingMainFragment {
            return SettingMainFragment()
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        // The activity!! throws if the fragment is not attached yet, so vm is ready before any
        // view or click handler can use it.
        vm = ViewModelProviders.of(activity!!).get(UserViewModel::class.java)
        super.onCreate(savedInstanceState)
    }

    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        // Inflate the layout for this fragment
        val view = inflater.inflate(R.layout.setting_main_fragment, container, false)
        versionTextView = view.findViewById(R.id.setting_main_fragment_version)
        // This is a fragment-scoped UserViewModel, a separate instance from vm. Every emission
        // reruns initView, which resets all listeners and visibilities, and AutoDispose ends the
        // subscription with the fragment's scope.
        ViewModelProviders.of(this).get(UserViewModel::class.java).getUserObs().uiThread()
            .`as`(AutoDispose.autoDisposable(scopeProvider)).subscribe { status ->
                initView(view, status.user)
            }
        return view
    }

    private fun initView(view: View, user: SelfUser?) {
        // about
        view.findViewById<ConstraintLayout>(R.id.about).setOnClickListener {
            // The three content rows each open ContentActivity with a one-letter "content" extra,
            // and only the letter differs between them.
            startActivity(Intent(it.context, ContentActivity::class.java).let {
                it.putExtra("content", "A")
                it
            })
        }
        // privacy policy
        view.findViewById<ConstraintLayout>(R.id.privacy_and_terms).setOnClickListener {
            startActivity(Intent(it.context, ContentActivity::class.java).let {
                it.putExtra("content", "P")
                it
            })
        }
        // terms and condition
        view.findViewById<ConstraintLayout>(R.id.terms_and_condition).setOnClickListener {
            startActivity(Intent(it.context, ContentActivity::class.java).let {
                it.putExtra("content", "T")
                it
            })
        }
        // The version text is fixed in code and is rewritten on every emission.
        versionTextView.text = "v1.2.0"

        // itinerary
        view.findViewById<ConstraintLayout>(R.id.itinerary).setOnClickListener {
            // Each sub-screen replaces this fragment inside its parent's container and is added to
            // the back stack, so Back returns here; the parent must be a ViewGroup with an id.
            fragmentManager!!.beginTransaction().replace((view.parent as ViewGroup).id, ItinerarySaveConfigFragment.newInstance()).addToBackStack("back").commit()
        }

        // password
        view.findViewById<ConstraintLayout>(R.id.password).setOnClickListener {
            fragmentManager!!.beginTransaction().replace((view.parent as ViewGroup).id, ChangePasswordFragment.newInstance()).addToBackStack("back").commit()
        }

        // currency
        view.findViewById<ConstraintLayout>(R.id.currency).setOnClickListener {
            fragmentManager!!.beginTransaction().replace((view.parent as ViewGroup).id, CurrencyFragment.newInstance()).addToBackStack("back").commit()
        }

        // language
        view.findViewById<ConstraintLayout>(R.id.language).setOnClickListener {
            fragmentManager!!.beginTransaction().replace((view.parent as ViewGroup).id, LanguageFragment.newInstance()).addToBackStack("back").commit()
        }


        // A null user takes the else branch just as a visitor does, so both rows are hidden.
        if (user != null && user.userType != SelfUser.USER_TYPE.VISITOR) {
            view.findViewById<ConstraintLayout>(R.id.logout).visibility = View.VISIBLE
            view.findViewById<ConstraintLayout>(R.id.password).visibility = View.VISIBLE
            // log out
            view.findViewById<ConstraintLayout>(R.id.logout).setOnClickListener { clickedView ->
                vm.logout()
                    .uiThread()
                    .doOnSubscribe {
                        (clickedView.context as LanguageSupportActivity).showLoadingDialog()
                    }
                    .doOnTerminate {
                        (clickedView.context as LanguageSupportActivity).popLoadingDialog()
                    }
                    .subscribe({
                        // Runs only on success. The loading dialog shown on subscribe is popped on
                        // terminate in both the success and error cases, and both casts require
                        // the clicked view's context to be a LanguageSupportActivity.
                        activity!!.showToast(R.string.logout_success)
                        activity!!.finish()
                    }, {
                        // On error the user stays on this screen and may try again.
                    })
            }
        }
        else {
            // for visitor, disable password, logout
            view.findViewById<ConstraintLayout>(R.id.logout).visibility = View.GONE
            view.findViewById<ConstraintLayout>(R.id.password).visibility = View.GONE
        }

        // Runs after the visitor check and overrides it. For example, a registered user whose
        // facebook value is set first has the password row made visible above, then hidden here.
        if (user?.facebook != null || user?.wechat != null) {
            // disable password
            view.findViewById<ConstraintLayout>(R.id.password).visibility = View.GONE
        }
    }
}
