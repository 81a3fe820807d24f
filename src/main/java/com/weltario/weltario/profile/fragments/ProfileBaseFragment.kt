/*
 * Builds the common profile screen that concrete profile fragments extend. It inflates the profile
 * layout, binds its widgets into protected fields and links a tab strip to a pager of child
 * fragments. It also wires the back button and shows or hides the bottom navigation bar depending
 * on the host activity. Subclasses supply the pages through getPagerCount and getFragment, which
 * the pager adapter calls on demand. They finish their own setup in onCreateViewInit, which runs
 * after every field and the adapter are in place.
 */
package com.weltario.weltario.profile.fragments

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView

import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentPagerAdapter
import androidx.viewpager.widget.ViewPager

import com.google.android.material.tabs.TabLayout
import com.weltario.weltario.MainActivity
import com.weltario.weltario.R
import com.weltario.weltario.main.activities.LanguageSupportActivity
import com.weltario.weltario.main.fragments.BottomNavBarFragment
import com.weltario.weltario.main.fragments.PostDetailFragment
import com.weltario.weltario.repositories.PostDataPool
import com.weltario.weltario.views.BadgeView

import kotlinx.android.synthetic.main.fragment_profile.view.*

abstract class ProfileBaseFragment : BottomNavBarFragment() {

    // All these fields are assigned in onCreateView, so reading any of them earlier throws
    // UninitializedPropertyAccessException.
    protected lateinit var pager: ViewPager
    protected lateinit var tabLayout: TabLayout
    protected lateinit var userName: TextView
    protected lateinit var follower: TextView
    protected lateinit var following: TextView
    protected lateinit var description: TextView
    protected lateinit var longButton: TextView
    protected lateinit var shortButton: TextView
    protected lateinit var setting: ImageView
    protected lateinit var backButton: ImageView
    protected lateinit var image: ImageView
    protected lateinit var badge: BadgeView
    protected lateinit var hint: TextView
    protected lateinit var userNumber: TextView
    protected lateinit var profileLevel: TextView

    abstract fun getPagerCount(): Int

    abstract fun getFragment(position: Int): Fragment

    abstract fun onCreateViewInit(view: View)

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        val view = inflater.inflate(R.layout.fragment_profile, container, false)

        if (context is LanguageSupportActivity) {
            (context as LanguageSupportActivity).setMarginTopForStatusBar(view!!.header_back)
        }

        pager = view!!.profile_fragment_recyclerview
        tabLayout = view.profile_fragment_tab_layout
        userName = view.user_name
        follower = view.fan
        following = view.following
        // description and hint are bound to the same view, so a change through either field shows
        // up in the same widget.
        description = view.hint
        longButton = view.textView35
        shortButton = view.hotel_check_in
        setting = view.setting
        backButton = view.header_back
        badge = view.notification_badge
        image = view.image
        hint = view.hint
        userNumber = view.fragment_profile_level_text2
        profileLevel = view.fragment_profile_level_text

        // Pages up to three positions from the current one are kept alive, so with four pages,
        // page 0 keeps pages 1 to 3 alive.
        pager.offscreenPageLimit = 3
        tabLayout.setupWithViewPager(pager, false)
        // The pager's state is left out of the parent hierarchy's save and restore.
        pager.setSaveFromParentEnabled(false)

        backButton.setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View?) {
                if (context is LanguageSupportActivity) {
                    (context as LanguageSupportActivity).finish()
                }
            }
        })

        // The adapter is set before onCreateViewInit, so subclasses can rely on pager.adapter
        // existing.
        updateListFragment()

        onCreateViewInit(view)

        navBar = view.navigation_bar
        if (context is MainActivity) {
            (context as MainActivity).initFragmentNavBar(navBar, 4)
        } else {
            navBar.visibility = View.GONE
        }

        return view
    }

    // view pager
    protected fun updateListFragment() {
        // childFragmentManager scopes the pages to this fragment, and FragmentPagerAdapter calls
        // getItem only for positions whose fragment it does not already hold.
        pager.adapter = object : FragmentPagerAdapter(childFragmentManager) {
            override fun getItem(position: Int): Fragment {
                return getFragment(position);
            }

            override fun getCount(): Int {
                return getPagerCount()
            }
        }
    }

    protected fun startDetailFragment(position: Int, repository: PostDataPool) {
        // add, not replace, leaves the profile beneath the detail screen, and back pops it. If
        // fragmentManager is null, the safe calls make this a no-op.
        fragmentManager?.beginTransaction()?.add(android.R.id.content, PostDetailFragment.newInstance(position, repository))
                ?.addToBackStack("back")?.commit()
    }
}
