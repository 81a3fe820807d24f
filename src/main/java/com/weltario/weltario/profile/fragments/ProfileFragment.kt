/*
 * Builds the current user's profile screen on top of ProfileBaseFragment. The screen has a
 * three-page pager for posts, pins and itineraries, plus a header, buttons and an empty-state view
 * for each page. onCreateViewInit gets both view models and the start tab, then lazyInitView wires
 * every subscription. Each subscription runs on the UI thread and is disposed through
 * scopeProvider. Page selections are fed into a BehaviorSubject so that combineLatest can pair the
 * latest user data or post count with the visible page. renderUserLayout redraws the header and
 * rebinds the click listeners on every user emission, with different branches for no user, a
 * visitor and a registered user.
 */
package com.weltario.weltario.profile.fragments

import android.content.Intent
import android.os.Bundle
import android.util.Log
import android.view.View
import androidx.fragment.app.Fragment
import androidx.lifecycle.ViewModelProviders
import androidx.viewpager.widget.ViewPager
import com.bumptech.glide.Glide
import com.weltario.weltario.Constants
import com.weltario.weltario.R
import com.weltario.weltario.main.activities.FollowerActivity
import com.weltario.weltario.main.activities.NotificationActivity
import com.weltario.weltario.main.activities.SettingActivity
import com.weltario.weltario.main.data.SelfUser
import com.weltario.weltario.profile.activites.SelfProfileActivity
import com.weltario.weltario.signin.SigninActivity
import com.weltario.weltario.utility.uiThread
import com.weltario.weltario.viewModels.ProfileFragmentViewModel
import com.weltario.weltario.viewModels.UserViewModel
import com.uber.autodispose.AutoDispose
import io.reactivex.rxkotlin.Observables
import io.reactivex.subjects.BehaviorSubject

class ProfileFragment : ProfileBaseFragment(){
    private lateinit var vm: ProfileFragmentViewModel
    private lateinit var userViewModel: UserViewModel
    /**
     * Read from the arguments in onCreateViewInit and applied to the pager as the last step of
     * lazyInitView.
     */
    private var startTab = 0
    private lateinit var emptyItinView : View
    private lateinit var emptyPinView : View
    private lateinit var emptyPostView : View
    /**
     * Seeded with 0 so that combineLatest can emit as soon as the user or post-count stream does,
     * before any onPageSelected call, matching the pager's first page.
     */
    private val viewPagerPagerSource = BehaviorSubject.createDefault<Int>(0)

    companion object {
        // onCreateViewInit reads Constants.PROFILE_TAB with arguments!!, so an instance built
        // without this factory has null arguments and fails there.
        fun newInstance(startTab: Int): ProfileFragment {
            val fragment = ProfileFragment()
            val bundle = Bundle()
            bundle.putInt(Constants.PROFILE_TAB, startTab)
            fragment.arguments = bundle
            return fragment
        }
    }

    /**
     * The page order here (0 posts, 1 pins, 2 itineraries) must match getPagerCount and the tab
     * indices titled in renderUserLayout; any other position throws.
     */
    override fun getFragment(position: Int): Fragment {
        return when (position) {
            0 -> MyProfileListingFragment.newInstance(MyProfileListingFragment.Companion.LIST_TYPE.TYPE_POST)
            1 -> MyProfileListingFragment.newInstance(MyProfileListingFragment.Companion.LIST_TYPE.TYPE_PIN)
            2 -> MyItinListingFragment.newInstance()
            else -> throw Throwable()
        }
    }

    override fun onCreateViewInit(view: View) {
        // ViewModelProviders.of(this) scopes both view models to this fragment, not to its
        // activity.
        vm = ViewModelProviders.of(this).get(ProfileFragmentViewModel::class.java)
        userViewModel = ViewModelProviders.of(this).get(UserViewModel::class.java)
        // Fails when there are no arguments; if the key is absent, getInt returns 0, the post
        // page.
        startTab = arguments!!.getInt(Constants.PROFILE_TAB)
        lazyInitView(view)
    }

    private fun lazyInitView(view: View) {
        Log.d("lazyLoading", "ProfileFragment")
        // Placeholder hint until the first user emission replaces it.
        hint.setText(this@ProfileFragment.context?.getString(R.string.profile_hint_not_check_in))

        // Every emission rebuilds the whole header, so the listeners set in renderUserLayout are
        // replaced each time rather than stacked.
        userViewModel.getUserObs()
                .uiThread()
                .`as`(AutoDispose.autoDisposable(scopeProvider))
                .subscribe {
                    renderUserLayout(view, it.user)
                }

        emptyItinView = view.findViewById<View>(R.id.profile_fragment_itin_empty_view)
        emptyPinView = view.findViewById<View>(R.id.profile_fragment_pin_empty_view)
        emptyPostView = view.findViewById<View>(R.id.profile_fragment_post_empty_view)
        pager.addOnPageChangeListener(object : ViewPager.OnPageChangeListener {
            override fun onPageScrollStateChanged(state: Int) {}

            override fun onPageScrolled(position: Int, positionOffset: Float, positionOffsetPixels: Int) {}

            override fun onPageSelected(position: Int) {
                viewPagerPagerSource.onNext(position)
            }
        })

        // Example: page 1 with stats.pins == 0 and navBar visible shows the pin empty view, and
        // page 2 with itineraries == 0 shows the itinerary one. A null user or null stats compares
        // as not equal to 0, so the view stays invisible. navBar is read only when an emission
        // arrives.
        Observables
                .combineLatest(userViewModel.getUserObs(), viewPagerPagerSource)
                .uiThread()
                .`as`(AutoDispose.autoDisposable(scopeProvider))
                .subscribe {
                    if (it.second == 1 && it.first.user?.stats?.pins == 0 && navBar.visibility == View.VISIBLE) {
                        emptyPinView.visibility = View.VISIBLE
                    } else {
                        emptyPinView.visibility = View.INVISIBLE
                    }
                    if (it.second == 2 && it.first.user?.stats?.itineraries == 0 && navBar.visibility == View.VISIBLE) {
                        emptyItinView.visibility = View.VISIBLE
                    } else {
                        emptyItinView.visibility = View.INVISIBLE
                    }
                }

        // Post emptiness comes from the separate post-count stream, not from user stats, and
        // applies only on page 0.
        Observables
                .combineLatest(userViewModel.getUserPostCountObservable(), viewPagerPagerSource)
                .uiThread()
                .`as`(AutoDispose.autoDisposable(scopeProvider))
                .subscribe {
                    // With no posts on the visible post tab the empty post view is shown
                    if (it.first == 0 && it.second == 0 && navBar.visibility == View.VISIBLE) {
                        emptyPostView.visibility = View.VISIBLE
                    } else {
                        emptyPostView.visibility = View.INVISIBLE
                    }
                }

        // renderUserLayout resets tab 0 to the text without a count on each user emission. So the
        // count in this title stays only until the next user emission, and comes back with the
        // next post-count emission.
        userViewModel.getUserPostCountObservable()
                .uiThread()
                .`as`(AutoDispose.autoDisposable(scopeProvider))
                .subscribe {
                    tabLayout.getTabAt(0)?.text = getString(R.string.profile_my_post, it)
                }

        // Set after the page listener is registered, so a change to a nonzero start tab goes
        // through onPageSelected into viewPagerPagerSource.
        pager.currentItem = startTab
    }

    /**
     * Must agree with the positions handled in getFragment, which throws beyond 2.
     */
    override fun getPagerCount(): Int {
        return 3
    }

    private fun renderUserLayout(view: View, user: SelfUser?) {
        // With no user, the tabs show zero counts and the long button opens sign-in; the settings
        // button stays available.
        if (user == null) {
            tabLayout.getTabAt(1)?.text = getString(R.string.profile_pin, 0)
            tabLayout.getTabAt(0)?.text = getString(R.string.profile_my_post_no_count)
            tabLayout.getTabAt(2)?.text = getString(R.string.profile_my_itin, 0)

            hint.setText(this@ProfileFragment.context?.getString(R.string.profile_hint_not_check_in))

            longButton.setText(R.string.login)
            longButton.setOnClickListener(object : View.OnClickListener {
                override fun onClick(view: View) {
                    startActivity(Intent(view.context, SigninActivity::class.java))
                }
            })

            setting.setOnClickListener(object : View.OnClickListener {
                override fun onClick(view: View) {
                    startActivity(Intent(view.context, SettingActivity::class.java))
                }
            })
        } else {
            // Visitors get the visitor label instead of their name; context!! assumes the fragment
            // is still attached when the emission arrives.
            userName.setText(if (user.userType == SelfUser.USER_TYPE.VISITOR) context!!.getString(R.string.visitor) else user.name)
            // Every registered or visitor user is assumed to carry stats; a null stats throws
            // here.
            follower.setText(getString(R.string.fan_with_number, user.stats!!.followers))
            following.setText(getString(R.string.following_with_number, user.stats!!.followees))

            // This hint is overwritten unconditionally by the visitor/registered block below, so
            // that block decides what is finally shown.
            hint.setText(user.description ?: this@ProfileFragment.context?.getString(R.string.profile_hint_others))
            tabLayout.getTabAt(1)?.text = getString(R.string.profile_pin, user.stats!!.pins)
            tabLayout.getTabAt(0)?.text = getString(R.string.profile_my_post_no_count)
            tabLayout.getTabAt(2)?.text = getString(R.string.profile_my_itin, user.stats!!.itineraries)

            follower.setOnClickListener(object : View.OnClickListener {
                override fun onClick(view: View) {
                    // Both counters open FollowerActivity for this user's id and differ only in
                    // the type extra: follower here, followee below.
                    view.context.startActivity(Intent(view.context, FollowerActivity::class.java).putExtra(Constants.FOLLOWFRAGMENT_TYPE_TAG, Constants.TYPE_FOLLOWER).putExtra(Constants.USER_ID_TAG, user.userid))
                }
            })

            following.setOnClickListener(object : View.OnClickListener {
                override fun onClick(view: View) {
                    view.context.startActivity(Intent(view.context, FollowerActivity::class.java).putExtra(Constants.FOLLOWFRAGMENT_TYPE_TAG, Constants.TYPE_FOLLOWEE).putExtra(Constants.USER_ID_TAG, user.userid))
                }
            })

            // Visitors get the login action; registered users get a button that opens their own
            // profile editor.
            if (user.userType == SelfUser.USER_TYPE.VISITOR) {
                longButton.setText(R.string.login)
                longButton.setOnClickListener(object : View.OnClickListener {
                    override fun onClick(view: View) {
                        startActivity(Intent(view.context, SigninActivity::class.java))
                    }
                })
            } else {
                longButton.setText(R.string.self_profile)
                longButton.setOnClickListener(object : View.OnClickListener {
                    override fun onClick(view: View) {
                        startActivity(Intent(view.context, SelfProfileActivity::class.java))
                    }
                })
            }

            if (user.userType == SelfUser.USER_TYPE.VISITOR) {
                hint.setText(user.description ?: this@ProfileFragment.context?.getString(R.string.profile_hint_not_check_in))
            } else {
                // A null or empty description gives registered users the check-in prompt, while a
                // visitor's null description falls back to the not-checked-in hint.
                if (user.description == null || user.description == "") {
                    hint.setText(this@ProfileFragment.context?.getString(R.string.profile_hint_check_in))
                } else {
                    hint.setText(user.description)
                }
            }

            // With no image URL, Glide loads the bundled default profile drawable.
            Glide.with(image).load(user.image?.url ?: R.drawable.default_profile).into(image)

            setting.setOnClickListener(object : View.OnClickListener {
                override fun onClick(view: View) {
                    startActivity(Intent(view.context, SettingActivity::class.java))
                }
            })


            // Example: 3 unread gives the notification label followed by " (3)" and a visible
            // badge; 0 gives the bare label and removes the badge from layout with GONE.
            if(user.stats!!.notification_unread > 0){
                shortButton.setText(this@ProfileFragment.getString(R.string.notification) +" (" + user!!.stats!!.notification_unread.toString() + ")")
                badge.visibility = View.VISIBLE
            } else {
                shortButton.setText(this@ProfileFragment.getString(R.string.notification))
                badge.visibility = View.GONE
            }


            shortButton.setOnClickListener(object : View.OnClickListener {
                override fun onClick(view: View) {
                    view.context.startActivity(Intent(view.context, NotificationActivity::class.java))
                }
            })

            // Shows the user's uid in the profile id text; follower navigation uses userid
            // instead.
            userNumber.setText(getString(R.string.profile_id_text, user.uid))
        }

    }


}
