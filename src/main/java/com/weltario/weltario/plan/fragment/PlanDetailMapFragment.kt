/*
 * Shows one plan on a map next to a list of its locations, with header counts, a share action and
 * a follow button for the plan's owner. onCreate takes both view models from the hosting
 * PlanDetailActivity, so it must run before onCreateView, which reads them. The plan view model
 * pushes map movements that handleMapMovement turns into marker redraws or zooms. List taps and
 * marker taps both go through selectLocation. Which row counts as selected depends on
 * planVm.latestLocation together with whether locationDetailView is showing, and the cells read
 * this back through isCurrenlySelected.
 */
package com.weltario.weltario.plan.fragment

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView

import androidx.lifecycle.ViewModelProviders
import com.bumptech.glide.Glide
import com.jaychang.srv.SimpleRecyclerView
import com.weltario.weltario.Constants
import com.weltario.weltario.R
import com.weltario.weltario.app.WeltarioPreferenceManager
import com.weltario.weltario.extension.SuggestLoginDialog
import com.weltario.weltario.extension.startOtherUserActivity
import com.weltario.weltario.main.activities.LanguageSupportActivity
import com.weltario.weltario.main.data.DataPost
import com.weltario.weltario.main.data.DataUser
import com.weltario.weltario.main.data.PlanDayLocation
import com.weltario.weltario.main.fragments.AutoDisposeFragment
import com.weltario.weltario.map.DefaultRenderer
import com.weltario.weltario.map.LocationMarker
import com.weltario.weltario.map.MapManager
import com.weltario.weltario.plan.activities.PlanDetailActivity
import com.weltario.weltario.plan.cells.PlanMapLocationCell
import com.weltario.weltario.plan.viewModels.PlanViewModel
import com.weltario.weltario.plan.viewModels.PlanViewModel.MapMovementClass
import com.weltario.weltario.repositories.Resource
import com.weltario.weltario.repositories.SelfUserRepository
import com.weltario.weltario.repositories.successOnly
import com.weltario.weltario.utility.Util
import com.weltario.weltario.utility.goToLoginIfNotLoggedin
import com.weltario.weltario.utility.notifyAllItemChage
import com.weltario.weltario.utility.notifyItemChange
import com.weltario.weltario.utility.shareText
import com.weltario.weltario.utility.showErrorToast
import com.weltario.weltario.utility.showToast
import com.weltario.weltario.utility.subscribeOnSituation
import com.weltario.weltario.utility.uiThread
import com.weltario.weltario.viewModels.OtherProfileViewModel
import com.weltario.weltario.views.LocationDetailView2
import com.uber.autodispose.AutoDispose
import com.uber.autodispose.ObservableSubscribeProxy
import kotlinx.android.synthetic.main.fragment_plan_detail_map.view.*

import io.reactivex.disposables.Disposable
import java.net.URLEncoder

/**
 * Receives marker taps from MapManager and acts as the InfoProvider that each PlanMapLocationCell
 * asks about its selection state.
 */
class PlanDetailMapFragment : AutoDisposeFragment(), MapManager.OnMarkerClickListener,
        PlanMapLocationCell.InfoProvider {

    /**
     * Set by casting the hosting activity in onCreate, so hosting this fragment in any other
     * activity throws ClassCastException.
     */
    private lateinit var parentActivity: PlanDetailActivity
    private lateinit var planVm: PlanViewModel
    /**
     * Scoped to the activity and initialised with the plan owner's user id, so it describes the
     * plan's author and not the signed-in user.
     */
    lateinit var otherProfileVm: OtherProfileViewModel
    lateinit var followUser: ImageView
    /**
     * Assigned only in the onResume subscription; the follow click handler reads it and so depends
     * on that emission having arrived.
     */
    lateinit var otherUser: DataUser
    private lateinit var mapManager: MapManager
    private lateinit var planLocationRecyclerview: SimpleRecyclerView
    private lateinit var locationDetailView: LocationDetailView2
    /**
     * Held so onDestroyView can dispose the map movement subscription.
     */
    private var mapMovementDisposable: Disposable? = null

    companion object {
        fun newInstance() = PlanDetailMapFragment()
    }

    /**
     * A tap on the location whose detail panel is already open closes the panel. For example, if
     * latestLocation has the same location_id as the tapped item and the panel is showing, the
     * position is recorded, only that row is redrawn and the panel hides. Any other tap selects
     * the item.
     */
    override fun onItemClick(position: Int, item: PlanDayLocation) {
        val latestLocation = planVm.latestLocation
        if (latestLocation != null && latestLocation.location_id == item.location_id) {
            if (locationDetailView.isShowingView()) {
                planVm.clickLocationPosition(position)
                planLocationRecyclerview.notifyItemChange(position)
                locationDetailView.hideView()
                return
            }
        }
        selectLocation(item, position)
    }

    override fun onMarkerClick(marker: LocationMarker) {
        // A payload that is not an Int is ignored. An Int payload is used directly as an index
        // into planSync.locations.
        val cellIndex = marker.payLoad as? Int
        cellIndex?.let { index ->
            val planLocation = planVm.planSync.locations!![index]
            selectLocation(planLocation, index)
        }
    }

    /**
     * Returns true only when the item has the same location_id as the latest selection and the
     * detail panel is visible, so a hidden panel leaves no row selected.
     */
    override fun isCurrenlySelected(item: PlanDayLocation): Boolean {
        if (planVm.latestLocation != null &&
                item.location_id == planVm.latestLocation!!.location_id
        ) {
            return locationDetailView.isShowingView()
        }
        return false
    }

    private fun selectLocation(planDayLocation: PlanDayLocation?, cellposition: Int) {
        planDayLocation?.let {
            // The cell position is stored first so that a later pin click on the panel can report
            // which row to refresh.
            locationDetailView.setCellPosition(cellposition)
            if (it.post != null) {
                locationDetailView.setPost(listOf(it.post))
            } else {
                locationDetailView.clearPost()
            }
            locationDetailView.setLocation(it.location)
            planVm.clickLocationPosition(cellposition)
            // Every row is redrawn, not only the new one, because the row that was selected before
            // must also lose its selected look.
            planLocationRecyclerview.notifyAllItemChage()
            locationDetailView.showView()
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        parentActivity = activity as PlanDetailActivity
        // Both view models come from the activity's ViewModelProvider, so this fragment and its
        // siblings share the same plan state.
        planVm = ViewModelProviders.of(parentActivity).get(PlanViewModel::class.java)
        otherProfileVm = ViewModelProviders.of(parentActivity)
                .get(OtherProfileViewModel::class.java)
        otherProfileVm.init(planVm.planSync.user.userid)
    }

    override fun onCreateView(
            inflater: LayoutInflater,
            container: ViewGroup?,
            savedInstanceState: Bundle?
    ): View? {
        val view = inflater.inflate(R.layout.fragment_plan_detail_map, container, false)
        (context as? LanguageSupportActivity)?.let { context ->
            context.setMarginTopForStatusBar(view.back)
        }
        planLocationRecyclerview = view.plan_location_recycler_view
        // Without an item animator, the frequent notify calls redraw rows in place with no change
        // animation.
        planLocationRecyclerview.itemAnimator = null
        // Builds one cell per plan location and passes this fragment as the InfoProvider. The
        // non-null assertion throws if the plan has no locations list.
        planLocationRecyclerview.addCells(planVm.planSync.locations!!.map {
            PlanMapLocationCell(it, this)
        })
        view.map_list_switch.setOnClickListener {
            parentActivity.startPlanDetailListFragment()
        }
        view.share.setOnClickListener {
            // The title and user name are URL-encoded, with UTF-8. The link takes the form base +
            // module + "?id=…&title=…&description=…&locale=…".
            val shareLink =
                "${Constants.SHARE_LINK}" +
                        "${Constants.SHARE_LINK_MODULE_PLAN}" +
                        "?${Constants.SHARE_LINK_PARAMETER_PLAN_ID}" +
                        "=${planVm.planSync.id}" +
                        "&${Constants.SHARE_LINK_PARAMETER_TITLE}" +
                        "=${URLEncoder.encode(planVm.planSync.name.parse(), "UTF-8")}" +
                        "&${Constants.SHARE_LINK_PARAMETER_DESCRIPTION}" +
                        "=${URLEncoder.encode(SelfUserRepository.getUserName(requireActivity()), "UTF-8")}" +
                        "&${Constants.SHARE_LINK_PARAMETER_LOCALE}" +
                        "=${WeltarioPreferenceManager.getServerNeededLocale()}"
            // The shared text is built from the signed-in user's name, the city name, the plan
            // name and the link built above.
            view.context.shareText(
                getString(
                    R.string.share_text_plan,
                    SelfUserRepository.getUserName(requireActivity()),
                    planVm.planSync.city.name.parse(),
                    planVm.planSync.name.parse(),
                    shareLink
                )
            )

        }
        val activity = activity as LanguageSupportActivity
        mapManager = MapManager(activity, view.plan_detail_map_container.id, this)
        // The map is created first and the ready listener is attached afterwards. The plan view
        // model is asked to zoom only once the map reports that it is ready.
        mapManager.createDefaultMap()
        mapManager.onMapReadyListener = (object : MapManager.OnMapReadyListener {
            override fun onMapReady() {
                planVm.zoomToPlan()
            }
        })
        // The subscription lives until this fragment's view is destroyed, or the activity is.
        mapMovementDisposable = planVm.getMapMovementObservable().uiThread().`as`<ObservableSubscribeProxy<MapMovementClass>>(
            AutoDispose.autoDisposable(parentActivity.onDestroyScopeProvide)
        ).subscribe {
            handleMapMovement(it)
        }
        followUser = view.follow_user
        view.plan_name.text = planVm.planSync.name.parse()
        val city = view.plan_city
        city.text = "${planVm.planSync.city.name.parse()}・" +
                getString(R.string.plan_title_short)
        // Each badge counts the locations whose category_id equals the given string. If locations
        // is null, the safe call yields null and its toString shows "null".
        view.plan_no_of_attraction.text = planVm.planSync.locations?.count {
            it.location.category_id == "2"
        }.toString()
        view.plan_no_of_shopping.text = planVm.planSync.locations?.count {
            it.location.category_id == "1"
        }.toString()
        view.plan_no_of_food.text = planVm.planSync.locations?.count {
            it.location.category_id == "5"
        }.toString()
        view.plan_no_of_nightlife.text = planVm.planSync.locations?.count {
            it.location.category_id == "7"
        }.toString()
        view.plan_no_of_hotel.text = planVm.planSync.locations?.count {
            it.location.category_id == "3"
        }.toString()
        // This badge counts by tag rather than by category: a location counts if any of its tags
        // has category_tag_id 54.
        view.plan_no_of_airport.text = planVm.planSync.locations?.count { pDlocation ->
            pDlocation.location.tags?.any { it.category_tag_id == 54 } == true
        }.toString()
        locationDetailView = view.plan_location_detail_view
        locationDetailView.initLayoutForPlan()
        locationDetailView.setLocationDetailActionCallBack(object :
                LocationDetailView2.LocationDetailActionCallBack {
            // A pin tap on the detail panel redraws only the row at the position that
            // selectLocation stored.
            override fun onPinClick(dataPost: DataPost, cellPosition: Int) {
                planLocationRecyclerview.notifyItemChange(cellPosition)
            }
        })
        // Nothing happens if the owner is already followed. While the request loads the button is
        // hidden. On error it is shown again, and on success it stays hidden.
        followUser.setOnClickListener { v ->
            if (!otherUser.stats.has_followed) {
                otherProfileVm.followUser()
                        .goToLoginIfNotLoggedin(requireContext())
                    .`as`<ObservableSubscribeProxy<Resource<Any>>>(AutoDispose.autoDisposable(scopeProvider))
                        .subscribeOnSituation<Resource<Any>>(
                                onLoading = {
                                    followUser.visibility = View.INVISIBLE
                                },
                                onError = {
                                    if (it.errorCode == Constants.API_ERROR_VISITOR_NO_PRIVILEGE) {
                                        // A visitor without the needed privilege is offered a
                                        // login dialog instead of an error toast.
                                        v.context.SuggestLoginDialog(it.errorMessage)
                                    } else {
                                        v.context.showErrorToast(it.errorMessage)
                                    }
                                    followUser.visibility = View.VISIBLE
                                },
                                onSuccess = {
                                    context?.showToast(R.string.following)
                                }

                            )
            }
        }
        view.back.setOnClickListener {
            parentActivity.onBackPressed()
        }
        view.user_image.setOnClickListener {
            it.context.startOtherUserActivity(planVm.planSync.user.userid)
        }
        view.user_name.text = planVm.planSync.user.name
        // The non-null assertion throws if the fragment is not attached when the view is built.
        Glide.with(context!!)
                .load(planVm.planSync.user.image?.url)
                .into(view.user_image)
        return view
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
    }

    override fun onDestroyView() {
        // Disposes the subscription as soon as the view goes. Otherwise it would keep running
        // until the activity's destroy scope ends and would touch a map that no longer exists.
        mapMovementDisposable?.dispose()
        mapMovementDisposable = null
        super.onDestroyView()
    }

    /**
     * An empty or null location list makes every movement a no-op.
     */
    private fun handleMapMovement(movement: MapMovementClass) {
        val planLocationList = planVm.planSync.locations
        if (planLocationList.isNullOrEmpty()) {
            return
        }
        // A DAY movement clears the map and adds one marker per location, labelled from 1 and
        // carrying its 0-based index. For example, three locations give labels 1, 2 and 3 with
        // indices 0, 1 and 2. The camera then fits all markers with 30 dp of padding.
        if (movement.ACTION == MapMovementClass.MAP_ACTION.DAY) {
            mapManager.clearMap()
            val markerList = planVm.planSync.locations!!.mapIndexed { index, planDayLocation ->
                LocationMarker(
                    planDayLocation.location,
                    index + 1,
                    index,
                    DefaultRenderer.MARKER_TYPE_TAG
                )
            }
            mapManager.addlocations(markerList)
            mapManager.fitBound(markerList, Util.convertDPtoPX(30, parentActivity))
        }

        // A LOCATION movement must carry a planDayLocation, or the assertion throws. The camera
        // zooms to that single location without redrawing the markers.
        if (movement.ACTION == MapMovementClass.MAP_ACTION.LOCATION) {
            val location = movement.planDayLocation!!.location
            mapManager.zoomTo(
                LocationMarker(location)
            )
        }
    }

    override fun onResume() {
        super.onResume()
        // All rows are redrawn on resume so their selected look matches the current panel state.
        planLocationRecyclerview.notifyAllItemChage()


        // Keeps only successful resources and flattens the inner user stream into DataUser values
        // on the UI thread. Each value replaces otherUser and shows the follow button only while
        // the owner is not yet followed.
        otherProfileVm.getUserOBs()
                .successOnly()
                .switchMap { it }
                .uiThread()
            .`as`<ObservableSubscribeProxy<DataUser>>(AutoDispose.autoDisposable(scopeProvider))
            .subscribe {
                otherUser = it
                if (otherUser.stats.has_followed) {
                    followUser.visibility = View.INVISIBLE
                } else {
                    followUser.visibility = View.VISIBLE
                }
            }
    }
}
