/*
 * Displays a plan as a header plus a list of its locations, and lets the user like the plan,
 * follow its owner, share a link to it and pin the posts of its locations one at a time or all at
 * once. All plan data is read from planSync of a PlanViewModel scoped to the host
 * PlanDetailActivity, so onCreate must fetch the view models before onCreateView reads them. Each
 * action sends a request through a view model, changes local flags or the follow button in its
 * first callback and reverses that in its error callback, then redraws the affected views.
 * updateNoOfLocation keeps the unpinned count and the add-all button text in step with those
 * flags, and onResume refreshes the cells and loads the owner to decide whether the follow button
 * shows.
 */
package com.weltario.weltario.plan.fragment

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView

import androidx.lifecycle.ViewModelProviders

import com.bumptech.glide.Glide
import com.jaychang.srv.SimpleRecyclerView
import com.weltario.weltario.Constants
import com.weltario.weltario.R
import com.weltario.weltario.app.WeltarioApplication
import com.weltario.weltario.app.WeltarioPreferenceManager
import com.weltario.weltario.extension.SuggestLoginDialog
import com.weltario.weltario.extension.startOtherUserActivity
import com.weltario.weltario.main.activities.LanguageSupportActivity
import com.weltario.weltario.main.data.DataUser
import com.weltario.weltario.main.data.PlanDayLocation
import com.weltario.weltario.main.fragments.AutoDisposeFragment
import com.weltario.weltario.plan.activities.PlanDetailActivity
import com.weltario.weltario.plan.cells.PlanListLocationCell
import com.weltario.weltario.plan.viewModels.PlanViewModel
import com.weltario.weltario.repositories.SelfUserRepository
import com.weltario.weltario.repositories.successOnly
import com.weltario.weltario.utility.goToLoginIfNotLoggedin
import com.weltario.weltario.utility.notifyAllItemChage
import com.weltario.weltario.utility.notifyItemChange
import com.weltario.weltario.utility.shareText
import com.weltario.weltario.utility.showErrorToast
import com.weltario.weltario.utility.showToast
import com.weltario.weltario.utility.subscribeOnSituation
import com.weltario.weltario.utility.uiThread
import com.weltario.weltario.viewModels.OtherProfileViewModel
import com.weltario.weltario.viewModels.PostDetailViewModel
import com.uber.autodispose.AutoDispose

import de.hdodenhof.circleimageview.CircleImageView

import java.net.URLEncoder

class PlanDetailListFragment : AutoDisposeFragment() {

    companion object {
        /**
         * Takes no arguments; everything shown is read from the host activity's view models.
         */
        fun newInstance() = PlanDetailListFragment()
    }

    private lateinit var parentActivity: PlanDetailActivity
    private lateinit var addAllToItinerary: TextView
    private lateinit var noOfLocation: TextView
    private lateinit var followUser: ImageView
    private lateinit var recyclerview: SimpleRecyclerView
    private lateinit var planVm: PlanViewModel
    private lateinit var postDetailVm: PostDetailViewModel
    /**
     * The plan owner's profile, assigned only when the user stream subscribed in onResume emits,
     * and read by the follow button's click listener.
     */
    private lateinit var otherUser: DataUser
    private lateinit var otherProfileVm: OtherProfileViewModel


    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // The cast throws if the fragment is attached to any other activity, or to none.
        parentActivity = activity as PlanDetailActivity
        // Scoped to the activity rather than the fragment, so any fragment of the same activity
        // gets this same instance and the same planSync.
        planVm = ViewModelProviders.of(this.parentActivity).get(PlanViewModel::class.java)
        // context is the same host activity here; the view model is initialised with the app-wide
        // recentPostRepository before any pin request is sent.
        postDetailVm =
            ViewModelProviders.of(context as LanguageSupportActivity).get(
                PostDetailViewModel::class.java)
        postDetailVm.init(WeltarioApplication.recentPostRepository)
        otherProfileVm =  ViewModelProviders.of(this.parentActivity).get(
            OtherProfileViewModel::class.java)
        // Binds the profile view model to the plan owner's id before followUser or getUserOBs are
        // called on it.
        otherProfileVm.init(planVm.planSync.user.userid)
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        // Inflate the layout for this fragment
        val view = inflater.inflate(R.layout.fragment_plan_detail_list, container, false)
        // Pushes the back button below the status bar when the host supports that.
        if(context is LanguageSupportActivity){
            (context as LanguageSupportActivity).setMarginTopForStatusBar(view.findViewById<ImageView>(R.id.back))
        }

        // One callback shared by every location cell; position is the cell's index, so only that
        // row is redrawn.
        val cellCallback = object : PlanListLocationCell.CellCallback{
            override fun onPinClick(planDayLocation: PlanDayLocation, position: Int) {
                val post = planDayLocation.post!!
                val pinned = !post.stats.has_pinned
                // pinned is the opposite of the current flag, so a click pins an unpinned post and
                // unpins a pinned one. This subscription is bound to the activity's destroy scope,
                // unlike the follow and add-all requests, which use the fragment's scopeProvider.
                postDetailVm.pinPost(post.post_id, pinned).goToLoginIfNotLoggedin(context as LanguageSupportActivity)
                    .`as`(AutoDispose.autoDisposable((context as LanguageSupportActivity).onDestroyScopeProvide))
                    .subscribeOnSituation({
                        // Flipped in the first callback so the cell and the count change before
                        // the server answers.
                        post.stats.has_pinned = !post.stats.has_pinned
                        updateNoOfLocation()
                        recyclerview.notifyItemChange(position)
                    },{
                        // A visitor without the needed privilege is offered the login dialog; any
                        // other error shows a toast.
                        if(it.errorCode == Constants.API_ERROR_VISITOR_NO_PRIVILEGE){
                            context?.let { ctx -> ctx.SuggestLoginDialog(it.errorMessage) }
                        }else{
                            (context as LanguageSupportActivity).showErrorToast(it.errorMessage)
                        }
                        post.stats.has_pinned = !post.stats.has_pinned
                        updateNoOfLocation()
                        recyclerview.notifyItemChange(position)
                    },{})
            }
        }
        noOfLocation = view.findViewById<TextView>(R.id.no_of_location)
        addAllToItinerary = view.findViewById<TextView>(R.id.add_all_to_itinerary)
        followUser = view.findViewById<ImageView>(R.id.follow_user)
        recyclerview = view.findViewById(R.id.activity_plan_detail_list_location_recycler_view)
        // One cell per plan location, in planSync order; locations must be non-null here or the !!
        // throws.
        recyclerview.addCells(planVm.planSync.locations!!.map {
            PlanListLocationCell(it, cellCallback)
        })
        // With no item animator, the per-row and whole-list change notifications after pin toggles
        // redraw cells without a change animation.
        recyclerview.setItemAnimator(null)
        view.findViewById<ImageView>(R.id.map_list_switch).setOnClickListener {
            parentActivity.startPlanDetailMapFragment()
        }
        view.findViewById<ImageView>(R.id.share).setOnClickListener {
            // The plan name and user name are URL-encoded (UTF-8). The id and locale are appended
            // as they are.
            val planLink = Constants.SHARE_LINK + Constants.SHARE_LINK_MODULE_PLAN + "?" +
                    Constants.SHARE_LINK_PARAMETER_PLAN_ID + "=" + planVm.planSync.id + "&" +
                    Constants.SHARE_LINK_PARAMETER_TITLE + "=" + URLEncoder.encode(planVm.planSync.name.parse(), "UTF-8") + "&" +
                    Constants.SHARE_LINK_PARAMETER_DESCRIPTION + "=" + URLEncoder.encode(SelfUserRepository.getUserName(requireActivity()), "UTF-8") + "&" +
                    Constants.SHARE_LINK_PARAMETER_LOCALE + "=" + WeltarioPreferenceManager.getServerNeededLocale()
            // The message names the sharing user, not the plan owner, followed by the city, the
            // plan name and the link built above.
            view.context.shareText(getString(R.string.share_text_plan, SelfUserRepository.getUserName(requireActivity()), planVm.planSync.city.name.parse(), planVm.planSync.name.parse(), planLink))
        }
        // Only acts when the owner is not followed yet; this button never unfollows.
        followUser.setOnClickListener { v ->
            if(!otherUser.stats.has_followed){
                otherProfileVm.followUser()
                    .goToLoginIfNotLoggedin(requireContext())
                    .`as`(AutoDispose.autoDisposable(scopeProvider))
                    .subscribeOnSituation({
                        // Hidden while the follow request runs; the error callback shows it again
                        // and the last callback confirms with a toast.
                        followUser.visibility = View.INVISIBLE
                    },{
                        if(it.errorCode == Constants.API_ERROR_VISITOR_NO_PRIVILEGE){
                            v.context.SuggestLoginDialog(it.errorMessage)
                        }else {
                            v.context.showErrorToast(it.errorMessage)
                        }
                        followUser.visibility = View.VISIBLE
                    },{
                        v.context.showToast(R.string.following)
                    })
            }
        }
        view.findViewById<ImageView>(R.id.back).setOnClickListener {
            parentActivity.onBackPressed()
        }
        view.findViewById<CircleImageView>(R.id.user_image).setOnClickListener {
            it.context.startOtherUserActivity(planVm.planSync.user.userid)
        }
        view.findViewById<TextView>(R.id.user_name).text = planVm.planSync.user.name
        Glide.with(context!!).load(planVm.planSync.user.image?.url).into(view.findViewById<CircleImageView>(R.id.user_image))
        view.findViewById<TextView>(R.id.name).text = planVm.planSync.name.parse()
        view.findViewById<TextView>(R.id.description).text = planVm.planSync.description.parse()
        view.findViewById<TextView>(R.id.city_name).text = planVm.planSync.city.name.parse()
        // Falls back to the city's image when the plan has none.
        if(planVm.planSync.image?.url != null) {
            Glide.with(context!!).load(planVm.planSync.image?.url).into(view.findViewById<ImageView>(R.id.plan_image))

        }else{
            Glide.with(context!!).load(planVm.planSync.city.image?.url).into(view.findViewById<ImageView>(R.id.plan_image))
        }
        view.findViewById<TextView>(R.id.no_of_view).text = getString(R.string.no_of_view, planVm.planSync.stats.views)
        view.findViewById<TextView>(R.id.name).text = planVm.planSync.name.parse()
        // Summarises the plan by its first location's name and the total number of locations, a
        // total that includes entries without a post, unlike the count in noOfLocation.
        view.findViewById<TextView>(R.id.plan_locations).text = getString(R.string.include_locations, planVm.planSync.locations!![0].location.name.parse(), planVm.planSync.locations?.size)
        // suggestLoginNotShown is created once per click and shared by every request of that
        // click, so repeated visitor-privilege errors give a single login dialog, e.g. five
        // failing pins show the dialog once and no toasts.
        addAllToItinerary.setOnClickListener { v ->
            var suggestLoginNotShown = true
            // One pinPost request per location whose post is not pinned yet.
            planVm.planSync.locations!!.forEach { planDayLocation ->
                if(planDayLocation.post != null && !planDayLocation.post.stats.has_pinned) {
                    // The condition above makes the requested state always true, so this only ever
                    // pins.
                    postDetailVm.pinPost(planDayLocation.post.post_id, !planDayLocation.post.stats.has_pinned)
                        .goToLoginIfNotLoggedin(requireContext())
                        .`as`(AutoDispose.autoDisposable(scopeProvider))
                        .subscribeOnSituation({
                            planDayLocation.post.stats.has_pinned = !planDayLocation.post.stats.has_pinned
                            // Recounted inline instead of through updateNoOfLocation, so the count
                            // label changes while the button text stays as it was.
                            noOfLocation.text = planVm.planSync.locations!!.filter { it.post != null && !it.post.stats.has_pinned }.size.toString()
                            // Every row is redrawn because the loop does not track cell positions.
                            recyclerview.notifyAllItemChage()
                        },{
                            planDayLocation.post.stats.has_pinned = !planDayLocation.post.stats.has_pinned
                            noOfLocation.text = planVm.planSync.locations!!.filter { it.post != null && !it.post.stats.has_pinned }.size.toString()
                            recyclerview.notifyAllItemChage()
                            if(it.errorCode == Constants.API_ERROR_VISITOR_NO_PRIVILEGE){
                                if(suggestLoginNotShown){
                                    suggestLoginNotShown = false;
                                    v.context.SuggestLoginDialog(it.errorMessage)
                                }
                            }else {
                                (context as LanguageSupportActivity).showErrorToast(it.errorMessage)
                            }
                        },{})
                }
            }
        }
        view.findViewById<TextView>(R.id.no_of_like).text = planVm.planSync.stats.likes.toString()
        if(planVm.planSync.stats.has_liked){
            view.findViewById<ImageView>(R.id.like).setImageResource(R.drawable.heart_on)
        }else{
            view.findViewById<ImageView>(R.id.like).setImageResource(R.drawable.heart_hollow)
        }

        view.findViewById<ImageView>(R.id.like).setOnClickListener {
            // Sends the current liked flag. On loading the flag flips and the count moves by one,
            // e.g. 10 likes and not liked becomes liked with 11. An error flips both back.
            planVm.likeUnlikePlan(planVm.planSync.plan_id, planVm.planSync.stats.has_liked)
                .goToLoginIfNotLoggedin(context as LanguageSupportActivity)
                .`as`(AutoDispose.autoDisposable((context as LanguageSupportActivity).onDestroyScopeProvide))
                .subscribeOnSituation({
                    planVm.planSync.stats.has_liked = !planVm.planSync.stats.has_liked;
                    if(planVm.planSync.stats.has_liked){
                        planVm.planSync.stats.likes = planVm.planSync.stats.likes.plus(1)
                        view.findViewById<ImageView>(R.id.like).setImageResource(R.drawable.heart_on)
                    }else{
                        planVm.planSync.stats.likes = planVm.planSync.stats.likes.minus(1)
                        view.findViewById<ImageView>(R.id.like).setImageResource(R.drawable.heart_hollow)
                    }
                    view.findViewById<TextView>(R.id.no_of_like).text = planVm.planSync.stats.likes.toString()
                },{
                    (context as LanguageSupportActivity).showErrorToast(it.errorMessage)
                    planVm.planSync.stats.has_liked = !planVm.planSync.stats.has_liked;
                    if(planVm.planSync.stats.has_liked){
                        planVm.planSync.stats.likes =  planVm.planSync.stats.likes.plus(1)
                        view.findViewById<ImageView>(R.id.like).setImageResource(R.drawable.heart_on)
                    }else{
                        planVm.planSync.stats.likes = planVm.planSync.stats.likes.minus(1)
                        view.findViewById<ImageView>(R.id.like).setImageResource(R.drawable.heart_hollow)
                    }
                    view.findViewById<TextView>(R.id.no_of_like).text = planVm.planSync.stats.likes.toString()
                },{})
        }
        updateNoOfLocation()
        return view
    }

    /**
     * Counts locations that have a post not yet pinned; locations without a post are ignored. E.g.
     * four locations, one without a post and one already pinned, give 2. At 0 the button reads as
     * already added, otherwise it offers to add all. Called at the end of onCreateView and after
     * each single-cell pin toggle.
     */
    fun updateNoOfLocation(){
        val noOfLocationlocal = planVm.planSync.locations!!.filter { it.post != null && !it.post.stats.has_pinned }.size
        noOfLocation.text = noOfLocationlocal.toString()
        if(noOfLocationlocal == 0){
            addAllToItinerary.text = getString(R.string.itin_already_added)
        }else {
            addAllToItinerary.text = getString(R.string.add_all_to_itinerary)
        }
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
    }

    override fun onResume() {
        // Rebinds every cell so each shows the pin state held in planSync at the time of this
        // resume.
        recyclerview.notifyAllItemChage()
        // successOnly keeps only successful results and switchMap follows the inner user stream of
        // the latest one, so each emission is a DataUser; a new subscription is made on every
        // resume.
        otherProfileVm.getUserOBs().successOnly().switchMap { it }
            .uiThread()
            .`as`(AutoDispose.autoDisposable(scopeProvider))
            .subscribe {
                // The follow click relies on this assignment; the button is hidden when the owner
                // is already followed.
                otherUser = it
                if(otherUser.stats.has_followed){
                    followUser.visibility = View.INVISIBLE
                }else{
                    followUser.visibility = View.VISIBLE
                }
            }
        super.onResume()
    }


}
