package com.weltario.weltario.main.fragments

import android.content.Intent
import android.view.View
import android.widget.TextView
import androidx.fragment.app.Fragment
import com.bumptech.glide.Glide
import com.google.gson.reflect.TypeToken
import com.jaychang.srv.SimpleCell
import com.jaychang.srv.SimpleRecyclerView
import com.makeramen.roundedimageview.RoundedImageView
import com.weltario.weltario.Constants
import com.weltario.weltario.R
import com.weltario.weltario.extension.startPostDetailActivity
import com.weltario.weltario.itin.activities.ViewItinActivity
import com.weltario.weltario.main.activities.LanguageSupportActivity
import com.weltario.weltario.main.cells.PostsCell
import com.weltario.weltario.main.data.DataCity
import com.weltario.weltario.main.data.DataPlan
import com.weltario.weltario.main.data.DataPost
import com.weltario.weltario.main.data.DataUserItin
import com.weltario.weltario.main.data.ReturnQuery
import com.weltario.weltario.plan.activities.PlanDetailActivity
import com.weltario.weltario.repositories.EventWithPayload
import com.weltario.weltario.repositories.SelfUserRepository
import com.weltario.weltario.utility.isNullorEmpty
import com.weltario.weltario.utility.uiThread
import com.weltario.weltario.widget.RecyclerViewListHelper
import com.uber.autodispose.AutoDispose
import com.uber.autodispose.android.lifecycle.AndroidLifecycleScopeProvider
import io.reactivex.Observable
import java.util.LinkedList
import io.reactivex.functions.Function

class HomeFragment : Fragment() {
    // Set once the popular post previews have been bound
    @JvmField
    var hasPopularPostBound = false

    private inner class PopularPostsHelper(
        view: SimpleRecyclerView,
        observable: Observable<EventWithPayload<Observable<DataPost>>>,
        provider: AndroidLifecycleScopeProvider,
        option: Boolean
    ) : RecyclerViewListHelper<Observable<DataPost>>(view, observable, provider, option) {

        override fun getCellFromData(data: Observable<DataPost>, position: Int): SimpleCell<*, *> {
            val cell = PostsCell(data, this@HomeFragment.lifecycle)
            cell.setOnCellClickListener {
                this@HomeFragment.context?.startPostDetailActivity(postRepository, position)
            }
            return cell
        }

        override fun cellsAdded() {
            super.cellsAdded()
            // The flag is set before the subscriptions run, so later batches never rebind the
            // previews, even if a subscription has not emitted yet.
            if (!hasPopularPostBound && postRepository.loadedData.isNotEmpty()) {
                hasPopularPostBound = true
                // Bind the first four loaded posts to the home section previews
                for (i in 0 until 4) {
                    // getOrNull skips slots past the end, so fewer than four loaded posts leave
                    // the remaining previews untouched.
                    if (postRepository.loadedData.getOrNull(i) != null) {
                        postRepository.loadedData[i].uiThread()
                            .`as`(AutoDispose.autoDisposable(scopeProvider))
                            .subscribe { post ->
                                if (post.video != null) {
                                    // The host context must be a LanguageSupportActivity, or this
                                    // cast throws.
                                    Glide.with(this@HomeFragment.context as LanguageSupportActivity)
                                        .load(post.video.attributes?.thumbnail)
                                        .into(homeSectionPosts[i])
                                } else if (!post.images.isNullorEmpty()) {
                                    Glide.with(this@HomeFragment.context as LanguageSupportActivity)
                                        .load(
                                            post.images?.first()?.url
                                        )
                                        .into(homeSectionPosts[i])
                                }

                                homeSectionPosts[i].setOnClickListener {
                                    // Opens the detail at index i of the repository, the same slot
                                    // this preview was bound from.
                                    it.context.startPostDetailActivity(postRepository, i)
                                }

                                homeSectionPostNames[i].text = post.location.name.parse()
                                homeSectionPostPins[i].text = post.stats.pins.toString()
                            }
                    }
                }
            }
        }

        /**
         * No further pages are requested for popular posts.
         */
        override fun onGetMore() {}
    }

    private inner class PlanClickListener(
        private val payload: EventWithPayload<DataPlan>,
        private val index: Int
    ) : View.OnClickListener {
        /**
         * The plan is read from the payload at click time, not when the listener is built.
         */
        override fun onClick(v: View?) {
            startActivity(
                Intent(requireActivity(), PlanDetailActivity::class.java).putExtra(
                    Constants.PLAN_ID_TAG,
                    payload.p[index].plan_id
                )
            )
        }
    }

    private inner class ItinerariesLoaded(
        private val fragment: HomeFragment
    ) : (ReturnQuery<DataUserItin>) -> Unit {
        override fun invoke(query: ReturnQuery<DataUserItin>) {
            val itineraryCells = listOf(
                fragment.itineraryCell1,
                fragment.itineraryCell2,
                fragment.itineraryCell3
            )
            // Only three cells exist, so more than three results would index past the list.
            query.results.forEachIndexed { index, itinerary ->
                val view = itineraryCells[index]
                view.visibility = View.VISIBLE

                view.findViewById<TextView>(R.id.name).isSelected = true
                view.findViewById<TextView>(R.id.name).text = itinerary.name
                view.findViewById<TextView>(R.id.name).setBackgroundResource(
                    when (index) {
                        0 -> R.drawable.home_itinerary_cell_name_bg_gold
                        1 -> R.drawable.home_itinerary_cell_name_bg_silver
                        2 -> R.drawable.home_itinerary_cell_name_bg_bronze
                        else -> R.drawable.home_itinerary_cell_name_bg_gold
                    }
                )
                val t = view.findViewById<TextView>(R.id.number_of_recommend)
                t.text = context?.getString(
                    R.string.number_of_recommend,
                    itinerary.stats.likes
                )

                // The cover image is preferred, and the city image is the fallback. Glide is given
                // a null URL if both are missing.
                if (itinerary.cover_image?.url != null) {
                    Glide.with(fragment)
                        .load(itinerary.cover_image.url)
                        .into(view.findViewById<RoundedImageView>(R.id.image))
                } else {
                    Glide.with(fragment)
                        .load(itinerary.city?.image?.url)
                        .into(view.findViewById<RoundedImageView>(R.id.image))
                }

                view.setOnClickListener {
                    ViewItinActivity.startItinView(
                        context as LanguageSupportActivity,
                        itinerary.id
                    )
                }
            }
            // "More" shows only when exactly three itineraries came back. Fewer hide the unused
            // cells from the end as INVISIBLE, so they keep their layout space. For example, one
            // result hides cell 2, cell 3 and "more".
            if (query.results.size == 3) {
                fragment.itineraryMore.visibility = View.VISIBLE
            } else {
                if (query.results.size <= 2) {
                    fragment.itineraryMore.visibility = View.INVISIBLE
                    fragment.itineraryCell3.visibility = View.INVISIBLE

                    if (query.results.size <= 1) {
                        fragment.itineraryCell2.visibility = View.INVISIBLE
                    }

                    if (query.results.size <= 0) {
                        fragment.itineraryCell1.visibility = View.INVISIBLE
                    }
                }
            }
        }
    }

    /**
     * True when the user's record holds a hotel service check-in, and false when the user or the
     * check-in is null.
     */
    private object HasHotelServiceCheckIn : Function<SelfUserRepository.UserWithStatus, Boolean> {
        override fun apply(it: SelfUserRepository.UserWithStatus): Boolean {
            return it.user?.hotel_service_check_in != null
        }
    }

    private object Identity : Function<Boolean, Boolean> {
        override fun apply(it: Boolean): Boolean {
            return it
        }
    }

    /**
     * The subclass captures the generic type LinkedList<DataCity>, which Gson needs to deserialize
     * a typed list.
     */
    class CityListTypeToken : TypeToken<LinkedList<DataCity>>()

    /**
     * Builds a new CitySelectFragment on each call rather than reusing one.
     */
    private object NewCitySelectFragment : Function0<CitySelectFragment> {
        override fun invoke(): CitySelectFragment {
            return CitySelectFragment()
        }
    }
}
