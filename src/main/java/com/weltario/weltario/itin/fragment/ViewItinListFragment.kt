/*
 * Shows one itinerary read-only: a header with its name, city, date range, traveller count, cost,
 * description, cover media and category percentages, and a tabbed pager with one page of location
 * cells per day. The fragment takes its view model from the hosting ViewItinActivity, so itinSync
 * and itinMetaPack are shared with that activity and are read once, in onViewCreated. Tapping a
 * location cell or the cover's overlay icon opens the post detail screen, either for a real post
 * or for a placeholder DataPost wrapped around the tapped images or video. The clone button asks
 * the view model to copy the itinerary and reports the outcome with a toast or a login suggestion.
 */
package com.weltario.weltario.itin.fragment

import android.content.Context
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.EditText
import android.widget.ImageView
import android.widget.TextView

import androidx.constraintlayout.widget.ConstraintLayout
import androidx.lifecycle.ViewModelProviders
import androidx.viewpager.widget.PagerAdapter
import androidx.viewpager.widget.ViewPager

import com.google.android.material.tabs.TabLayout
import com.jaychang.srv.SimpleRecyclerView
import com.weltario.weltario.Constants
import com.weltario.weltario.R
import com.weltario.weltario.extension.startPostDetailActivity
import com.weltario.weltario.extension.SuggestLoginDialog
import com.weltario.weltario.itin.activities.ViewItinActivity
import com.weltario.weltario.itin.cells.ViewItinListCell
import com.weltario.weltario.main.data.DataFile
import com.weltario.weltario.main.data.DataLocation
import com.weltario.weltario.main.data.DataLocationTypeTag
import com.weltario.weltario.main.data.DataPost
import com.weltario.weltario.main.data.DataPostStats
import com.weltario.weltario.main.data.DataUser
import com.weltario.weltario.main.data.DataUserStats
import com.weltario.weltario.main.data.DataVideo
import com.weltario.weltario.main.data.MultipleLanguage
import com.weltario.weltario.main.fragments.AutoDisposeFragment
import com.weltario.weltario.repositories.PostDataPool
import com.weltario.weltario.repositories.showBlockLoading
import com.weltario.weltario.itin.viewModels.ViewItinViewModel
import com.weltario.weltario.utility.loadWithGlideDrawable
import com.weltario.weltario.utility.showErrorToast
import com.weltario.weltario.utility.showToast
import com.weltario.weltario.utility.subscribeOnSituation
import com.weltario.weltario.utility.toddmmyyy

import io.reactivex.Observable

import java.util.Date

import kotlin.collections.firstOrNull
import kotlin.collections.listOf

class ViewItinListFragment : AutoDisposeFragment() {

    /**
     * Scoped to the activity rather than the fragment, so it is the same ViewItinViewModel
     * instance the activity holds.
     */
    private lateinit var vm: ViewItinViewModel
    private lateinit var viewpager: ViewPager
    private lateinit var tabLayout: TabLayout

    private lateinit var nameView: TextView
    private lateinit var cityName: TextView
    private lateinit var dateView: TextView

    private lateinit var personView: TextView
    private lateinit var costView: TextView

    private lateinit var descriptionView: TextView

    private lateinit var entryView: ConstraintLayout
    private lateinit var entryViewContainer: View
    private lateinit var entryField: EditText
    private lateinit var confirm: View
    private lateinit var entryTitle: TextView

    private lateinit var cloneItinLayout: ConstraintLayout
    private lateinit var cloneItinButton: View


    private lateinit var viewPercentageText: TextView
    private lateinit var shoppingPercentageText: TextView
    private lateinit var restaurantPercentageText: TextView
    private lateinit var nightLifePercentageText: TextView
    private lateinit var transportPercentageText: TextView

    private lateinit var itinImageAdd: ImageView
    private lateinit var itinImage: ImageView
    private lateinit var itinImagePlay: ImageView

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.fragment_itin_list, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // The cast throws ClassCastException if this fragment is hosted by any activity other than
        // ViewItinActivity.
        vm = ViewModelProviders.of(context as ViewItinActivity).get(ViewItinViewModel::class.java)
        viewpager = view.findViewById(R.id.fragment_itin_list_view_pager)
        // The adapter receives the itinSync list as it is now; nothing here reassigns
        // adapter.list, so later changes in the view model do not reach the pager.
        viewpager.adapter = ItinListViewPagerAdapter(view.context, vm.itinSync, object : ViewItinListCell.ViewItinLocationCellActionInterface {
            override fun onItineraryLocationClick(images: List<DataFile>?, video: DataVideo?) {
                startMockPostDetailActivity(images, video)
            }
        })

        tabLayout = view.findViewById(R.id.fragment_itin_list_tab)
        // Tab titles come from the adapter's getPageTitle, which numbers days from 1, not 0.
        tabLayout.setupWithViewPager(viewpager)
        nameView = view.findViewById(R.id.fragment_itin_list_name)
        cityName = view.findViewById(R.id.fragment_itin_city_name)
        dateView = view.findViewById(R.id.fragment_itin_list_date)
        personView = view.findViewById(R.id.fragment_itin_list_people)
        costView = view.findViewById(R.id.fragment_itin_list_cost)
        descriptionView = view.findViewById(R.id.fragment_itin_list_description)
        entryView = view.findViewById(R.id.itin_entry_view)
        entryTitle = view.findViewById(R.id.itin_entry_view_title)
        entryField = view.findViewById(R.id.itin_entry_view_entry)
        cloneItinLayout = view.findViewById(R.id.fragment_itin_list_copy_itin_layout)
        entryViewContainer = view.findViewById(R.id.itin_entry_view_container)
        confirm = view.findViewById(R.id.itin_entry_view_confirm)

        viewPercentageText = view.findViewById(R.id.text_mountain)
        shoppingPercentageText = view.findViewById(R.id.text_shop)
        restaurantPercentageText = view.findViewById(R.id.text_food)
        nightLifePercentageText = view.findViewById(R.id.text_drink)
        cloneItinButton = view.findViewById(R.id.fragment_itin_list_copy_itin)
        transportPercentageText = view.findViewById(R.id.text_car)

        itinImage = view.findViewById(R.id.fragment_itin_list_image)
        itinImageAdd = view.findViewById(R.id.fragment_itin_list_add_icon)
        itinImagePlay = view.findViewById(R.id.fragment_itin_list_play_icon)

        // Only the clone layout stays visible; the add icon and the text entry editor are hidden.
        itinImageAdd.visibility = View.GONE
        entryField.visibility = View.GONE
        entryViewContainer.visibility = View.GONE
        cloneItinLayout.visibility = View.VISIBLE

        // Must run after every findViewById above, because renderMetaData writes to those lateinit
        // fields and would throw if one were still unassigned.
        renderMetaData(vm.itinMetaPack)

        // Cloning blocks the screen with a loading indicator while it runs. The success toast is
        // shown from onSuccess.
        cloneItinButton.setOnClickListener { v ->
            vm.cloneItin()
                    .showBlockLoading(v.context)
                    .subscribeOnSituation(onLoading = {

                    }, onError = {
                        if (it.errorCode == Constants.API_ERROR_VISITOR_NO_PRIVILEGE) {
                            // Error code 419 from the server leads to the login suggestion with
                            // the server's message. Any other error is shown as a toast.
                            v.context.SuggestLoginDialog(it.errorMessage)
                        } else {
                            v.context.showErrorToast(it.errorMessage)
                        }
                    }, onSuccess = {
                        v.context.showToast(R.string.clone_itin_success)
                    })
        }
    }

    /**
     * Builds a placeholder DataPost with zeroed stats, empty language strings, a blank user and
     * location, and the current date, so the detail screen can show images or a video that are not
     * attached to a real post. A null images argument stays null; otherwise the list is copied
     * into a mutable list.
     */
    private fun startMockPostDetailActivity(images: List<DataFile>?, video: DataVideo?) {
        val mockPost = DataPost(DataPostStats(0, 0, 0, false, false, false), 0, MultipleLanguage("", "", "", ""),
                MultipleLanguage("", "", "", ""), 0,
                video,
                DataUser(null, 0, 0, "", null, null, "normal", null,
                        DataUserStats(0, 0, false, 0, 0, 0, 0.0f, 0)),
                null, null,
                Date(),
                images?.toMutableList(),
                DataLocation(null, null, null, null, null, null, null, MultipleLanguage("", "", "", ""), null,
                        null, MultipleLanguage("", "", "", ""), "", null, null, null, 0, 0.0, 0.0,
                        listOf(DataLocationTypeTag(0, MultipleLanguage("", "", "", ""))), "", "",
                        0, MultipleLanguage("", "", "", "")),
                null)
        // If the fragment is no longer attached, context is null and nothing opens. The post goes
        // into a one-element pool, and index 0 selects it.
        context?.startPostDetailActivity(PostDataPool.createFromList(listOf(Observable.just(mockPost))), 0, true)
    }

    private fun renderMetaData(itinMetaPack: ViewItinViewModel.ItinMetaPack) {
        // The cover is the first non-null URL in this order: post video, first post image,
        // itinerary video, first itinerary image, cover image. For example, with no post, no video
        // and images [a, b], a's URL is used. If all are null, the empty_item drawable is loaded
        // instead.
        val backgroundImageUrl: String? = itinMetaPack.post?.video?.url
                ?: itinMetaPack.post?.images?.firstOrNull()?.url
                ?: itinMetaPack.video?.url
                ?: itinMetaPack.images?.firstOrNull()?.url
                ?: itinMetaPack.coverImage?.url
        itinImage.loadWithGlideDrawable(backgroundImageUrl, R.drawable.empty_item)

        // Branches are checked in order, so a post wins even when the itinerary also has its own
        // video or images. Only the post branch sets the icon VISIBLE; the video and images
        // branches leave its visibility as it already is.
        when {
            itinMetaPack.post != null -> {
                itinImagePlay.visibility = View.VISIBLE
                itinImagePlay.setOnClickListener {
                    it.context.startPostDetailActivity(PostDataPool.createFromList(listOf(Observable.just(itinMetaPack.post!!))), 0, true)
                }
                when {
                    // A post with a video gets the play icon; a post with images only gets the
                    // full-screen icon. Either way a tap opens the real post.
                    itinMetaPack.post?.video != null -> {
                        itinImagePlay.setImageResource(R.drawable.itin_list_icon_play)
                    }
                    else -> {
                        itinImagePlay.setImageResource(R.drawable.itin_list_icon_full_screen)
                    }
                }
            }
            itinMetaPack.video != null -> {
                itinImagePlay.setImageResource(R.drawable.itin_list_icon_play)
                itinImagePlay.setOnClickListener {
                    startMockPostDetailActivity(null, itinMetaPack.video)
                }
            }
            // isNullOrEmpty sends an empty list to the else branch, which hides the icon just as a
            // null list does.
            !itinMetaPack.images.isNullOrEmpty() -> {
                itinImagePlay.setImageResource(R.drawable.itin_list_icon_full_screen)
                itinImagePlay.setOnClickListener {
                    startMockPostDetailActivity(itinMetaPack.images, null)
                }
            }
            else -> {
                itinImagePlay.visibility = View.GONE
            }
        }

        nameView.text = itinMetaPack.name
        cityName.text = itinMetaPack.city?.name?.parse()
        // A missing date becomes an empty string on its side, so an itinerary with only an arrival
        // date shows that date followed by " - ".
        dateView.text = "${itinMetaPack.arrivalDate?.toddmmyyy(2) ?: ""}" +
                " - " +
                "${itinMetaPack.departureDate?.toddmmyyy(2) ?: ""}"
        // Travellers are the sum of the three groups; for example 2 adults, 1 child and 0 seniors
        // show "3 x".
        personView.text = "${itinMetaPack.adult + itinMetaPack.child + itinMetaPack.senior} x"
        // toInt truncates toward zero, so a cost of 149.9 is passed to the string as 149. When
        // detached, context is null and the text is set to null.
        costView.text = context?.getString(R.string.itin_list_cost, itinMetaPack.cost.toInt())
        descriptionView.text = itinMetaPack.description

        // A null percentage pack fills all five labels with "-". Otherwise each value gets a "%"
        // suffix, for example 25 becomes "25%".
        itinMetaPack.percentagePack.also {
            if (it == null) {
                viewPercentageText.text = "-"
                shoppingPercentageText.text = "-"
                restaurantPercentageText.text = "-"
                nightLifePercentageText.text = "-"
                transportPercentageText.text = "-"
            } else {
                viewPercentageText.text = "${it.attractionPercent}%"
                shoppingPercentageText.text = "${it.shoppingPercent}%"
                restaurantPercentageText.text = "${it.resturantPercent}%"
                nightLifePercentageText.text = "${it.nightLifePercent}%"
                transportPercentageText.text = "${it.transportPercent}%"
            }
        }
    }

    /**
     * One page per day, each a SimpleRecyclerView of ViewItinListCell.
     */
    private class ItinListViewPagerAdapter(val context: Context, var list: List<List<ViewItinViewModel.ItinViewData>>, val actionInterface: ViewItinListCell.ViewItinLocationCellActionInterface) : PagerAdapter() {

        /**
         * One page for each inner list of list, that is, one page per day.
         */
        override fun getCount(): Int = list.size

        override fun isViewFromObject(view: View, `object`: Any): Boolean = view == `object`

        /**
         * position is zero-based, so the first tab receives 1.
         */
        override fun getPageTitle(position: Int): CharSequence? = context.getString(R.string.itin_day_number, position + 1)

        /**
         * A new recycler view and new cells are built on every call. Pages the pager destroys are
         * rebuilt from list[position] when the user returns to them.
         */
        override fun instantiateItem(container: ViewGroup, position: Int): Any {
            val recyclerView = LayoutInflater.from(container.context)
                .inflate(R.layout.itin_list_recycler_view, container, false) as SimpleRecyclerView
            recyclerView.addCells(list[position].map { ViewItinListCell(it, actionInterface) })
            container.addView(recyclerView)
            return recyclerView
        }

        override fun destroyItem(container: ViewGroup, position: Int, `object`: Any) {
            // The object is the recycler view returned by instantiateItem, so the cast holds and
            // the same view is removed from the container.
            container.removeView(`object` as View)
        }
    }
}
