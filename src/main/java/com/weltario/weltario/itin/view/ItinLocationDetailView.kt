/*
 * A ConstraintLayout panel that shows one itinerary stop and lets the user edit it: arrival time,
 * stay length, drive, transit and walk times, opening hours, pin count, suggested duration and a
 * description field, split across three tabs. Its init block inflates the layout, looks up the
 * child views and subscribes to streams from an activity-scoped LocationDetailViewModel, and those
 * subscriptions end when the host activity's destroy scope ends. User actions flow back out in
 * several ways: tab clicks call vm.setTab, transit clicks go to the EditItinActivity host, the
 * pickers are opened with values read synchronously from the view model's streams, and description
 * edits are written to EditItinViewModel. The context must be a LanguageSupportActivity and a
 * FragmentActivity, because the unchecked casts throw for any other context. closeWithAnimation
 * and showWithAnimation collapse the panel's height and restore it.
 */
package com.weltario.weltario.itin.view

import android.animation.ValueAnimator
import android.content.Context
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.View
import android.widget.TextView

import androidx.constraintlayout.widget.ConstraintLayout
import androidx.fragment.app.FragmentActivity
import androidx.lifecycle.ViewModelProviders

import com.jakewharton.rxbinding2.widget.RxTextView
import com.weltario.weltario.R
import com.weltario.weltario.itin.activities.EditItinActivity
import com.weltario.weltario.itin.data.ItinMainChaingData
import com.weltario.weltario.itin.fragment.ItinDurationPickerFragmet
import com.weltario.weltario.itin.fragment.ItinTimePickerFragment
import com.weltario.weltario.itin.viewModels.EditItinViewModel
import com.weltario.weltario.itin.viewModels.LocationDetailViewModel
import com.weltario.weltario.main.activities.LanguageSupportActivity
import com.weltario.weltario.main.fragments.ContentFragment
import com.weltario.weltario.repositories.Resource
import com.weltario.weltario.utility.autoDispose
import com.weltario.weltario.utility.converToKString
import com.weltario.weltario.utility.uiThread

import io.reactivex.Observable
import io.reactivex.rxkotlin.switchLatest

import java.text.SimpleDateFormat
import java.util.Calendar

/**
 * Implements OnClickListener so that a single handler, onClick, serves every clickable child that
 * init registers.
 */
class ItinLocationDetailView(context: Context, attr: AttributeSet) : ConstraintLayout(context, attr), View.OnClickListener {
    val locationName:TextView
    val startTimeFixedText:TextView
    val stayTimeFixedText:TextView
    val startTime:TextView
    val startTimeExclamation:View
    val stayTime:TextView
    val locationTab:TextView
    val walkTime:TextView
    val transitTime:TextView
    val driveTime:TextView
    val close:View
    val driveLayout:View
    val transitLayout:View
    val walkLayout:View
    val detailTabView:ViewItinLocationDetailTab
    val detailTab:TextView
    val nearTabView:ItinLocationDetailViewNearTab
    val nearTab:TextView
    val opening:TextView
    val more:TextView
    val pinCountText:TextView
    val suggestedTime:TextView
    val rating:TextView
    val locationDiscriptionView:TextView
    val vm: LocationDetailViewModel
    val editItinViewModel: EditItinViewModel
    /**
     * While true, the description text watcher drops its events; the lock is held from a location
     * switch until that location's first timing data arrives.
     */
    var descriptionLocked:Boolean = false
    // The views subscribe for as long as the activity lives.
    private val scope = (context as LanguageSupportActivity).onDestroyScopeProvide
    /**
     * Layout height saved on the first collapse and put back by showWithAnimation; it stays null
     * until closeWithAnimation has run once.
     */
    private var openHeight: Int? = null


    init {
        background = null
        // attachToRoot is true, so the inflated children become children of this layout, and every
        // findViewById call below depends on that.
        LayoutInflater.from(context).inflate(R.layout.itin_location_detail_view,this,true)
        isClickable = true
        locationName = findViewById(R.id.location_name)
        startTimeFixedText = findViewById(R.id.itin_location_detail_arrival_time_fixed_text)
        stayTimeFixedText = findViewById(R.id.itin_location_detail_stay_time_fixed_text)
        startTime = findViewById(R.id.itin_location_detail_arrival_time_text)
        startTimeExclamation = findViewById(R.id.itin_location_detail_arrival_time_exclamation)
        stayTime = findViewById(R.id.itin_location_detail_stay_time_text)
        locationTab = findViewById(R.id.itin_location_detail_location_tab)
        walkTime = findViewById(R.id.itin_location_detail_walk_text)
        transitTime = findViewById(R.id.itin_location_detail_transport_text)
        driveTime = findViewById(R.id.itin_location_detail_drive_text)
        close = findViewById(R.id.itin_location_detail_close)
        driveLayout = findViewById(R.id.itin_location_detail_drive_layout)
        transitLayout = findViewById(R.id.itin_location_detail_transport_layout)
        walkLayout = findViewById(R.id.itin_location_detail_walk_layout)
        detailTabView = findViewById(R.id.itin_location_detail_view_detail_tab)
        detailTab = findViewById(R.id.itin_location_detail_detail_tab)
        nearTabView = findViewById(R.id.itin_location_detail_view_near_tab)
        nearTab = findViewById(R.id.itin_location_detail_near_tab)
        opening = findViewById(R.id.itin_location_detail_view_opening)
        more = findViewById(R.id.itin_location_detail_view_opening_more)
        pinCountText = findViewById(R.id.itin_location_detail_view_pin)
        suggestedTime = findViewById(R.id.itin_location_detail_view_suggested_time)
        rating = findViewById(R.id.itin_location_detail_view_detail_tab_rating_text)
        locationDiscriptionView = findViewById(R.id.itin_location_detail_view_detail_tab_note_button)

        // Each of these clicks reaches onClick, which tells the views apart by comparing identity.
        close.setOnClickListener(this)
        driveLayout.setOnClickListener(this)
        transitLayout.setOnClickListener(this)
        walkLayout.setOnClickListener(this)
        detailTab.setOnClickListener(this)
        locationTab.setOnClickListener(this)
        nearTab.setOnClickListener(this)
        startTime.setOnClickListener(this)
        stayTime.setOnClickListener(this)
        startTimeFixedText.setOnClickListener(this)
        stayTimeFixedText.setOnClickListener(this)
        // Obtained through the activity's provider, so this is the instance that any other caller
        // asking this activity for it also receives; the cast smart-casts context for the next
        // line.
        vm = ViewModelProviders.of(context as FragmentActivity).get(LocationDetailViewModel::class.java)
        editItinViewModel = ViewModelProviders.of(context).get(EditItinViewModel::class.java)

        // Each locationObservable item carries an inner stream, and switchOnNext follows only the
        // newest one, so timing updates from a previously selected stop no longer reach these
        // views.
        Observable.switchOnNext(vm.locationObservable.map {
            it.observable
        })
                .uiThread()
                .autoDispose(scope).subscribe {
                    // The pattern gives a 12-hour clock with an AM/PM marker in the default
                    // locale, and a new formatter is built for each emission.
                    val sdf = SimpleDateFormat("h:mm a")
                    // Any day of month after the first counts as the next day, so a start time on
                    // day 2 at 09:15 is shown as "9:15 AM (+1)".
                    if (it.startTime.get(Calendar.DAY_OF_MONTH) > 1) {
                        startTime.text = "${sdf.format(it.startTime.time)} (+1)"
                    } else {
                        startTime.text = sdf.format(it.startTime.time)
                    }
                    stayTime.text = "${it.duration} ${context.getString(R.string.itin_min)}"
                    // Each mode shows "N <min unit>", or "-" when that mode's value or the whole
                    // transitTime is null.
                    driveTime.text = if(it.transitTime?.driveTime != null)"${it.transitTime?.driveTime} ${context.getString(R.string.itin_min)}" else "-"
                    transitTime.text = if(it.transitTime?.transitTime != null)"${it.transitTime?.transitTime} ${context.getString(R.string.itin_min)}" else "-"
                    walkTime.text = if(it.transitTime?.walkTime != null)"${it.transitTime?.walkTime} ${context.getString(R.string.itin_min)}" else "-"
                    // All three modes are reset to unselected with normal text colour before the
                    // when below highlights the one that is chosen.
                    driveLayout.isSelected = false
                    transitLayout.isSelected = false
                    walkLayout.isSelected = false
                    walkTime.setTextColor((context as FragmentActivity).resources.getColor(R.color.color_text))
                    driveTime.setTextColor((context as FragmentActivity).resources.getColor(R.color.color_text))
                    transitTime.setTextColor((context as FragmentActivity).resources.getColor(R.color.color_text))
                    startTimeExclamation.visibility = if (it.isStartTimeClash) View.VISIBLE else View.GONE
                    // Tapping the arrival label opens the time picker only for the stop at
                    // position 0.
                    startTimeFixedText.isClickable = it.position == 0
                    startTime.setTextColor((context as FragmentActivity).resources.getColor(R.color.color_text_blue))
                    when (it.selectedMethod) {
                        ItinMainChaingData.TRANSIT_METHOD.DRIVE -> {
                            driveTime.setTextColor((context as FragmentActivity).resources.getColor(R.color.color_text_white))
                            driveLayout.isSelected = true

                        }
                        ItinMainChaingData.TRANSIT_METHOD.PUBLIC_TRANSIT -> {
                            transitTime.setTextColor((context as FragmentActivity).resources.getColor(R.color.color_text_white))
                            transitLayout.isSelected = true
                        }
                        ItinMainChaingData.TRANSIT_METHOD.WALK -> {
                            walkTime.setTextColor((context as FragmentActivity).resources.getColor(R.color.color_text_white))
                            walkLayout.isSelected = true
                        }
                    }
                    // With no transit data at all, every mode is cleared and unselected, which
                    // overrides the highlight the when block just applied.
                    if(it.transitTime==null){
                        driveLayout.isSelected = false
                        driveTime.text ="-"
                        transitLayout.isSelected = false
                        transitTime.text ="-"
                        walkLayout.isSelected = false
                        walkTime.text ="-"
                    }

                }



        // Every tab change first clears the selection, underline and elevation of all three tabs,
        // then raises only the chosen one; MAIN hides both sub-views.
        vm.tabObservable.uiThread().autoDispose(scope).subscribe {
            locationTab.isSelected = false
            detailTab.isSelected = false
            nearTab.isSelected = false
            findViewById<View>(R.id.itin_location_detail_location_tab_underline).visibility = View.INVISIBLE
            locationTab.z = 0f
            findViewById<View>(R.id.itin_location_detail_detail_tab_underline).visibility = View.INVISIBLE
            detailTab.z = 0f
            findViewById<View>(R.id.itin_location_detail_near_tab_underline).visibility = View.INVISIBLE
            nearTab.z = 0f
            when (it) {
                LocationDetailViewModel.Companion.TAB.MAIN -> {
                    detailTabView.visibility = View.GONE
                    nearTabView.visibility = View.GONE
                    locationTab.isSelected = true
                    findViewById<View>(R.id.itin_location_detail_location_tab_underline).visibility = View.VISIBLE
                    locationTab.z = 1f
                }
                LocationDetailViewModel.Companion.TAB.DETAIL -> {
                    detailTabView.visibility = View.VISIBLE
                    nearTabView.visibility = View.GONE
                    detailTab.isSelected = true
                    findViewById<View>(R.id.itin_location_detail_detail_tab_underline).visibility = View.VISIBLE
                    detailTab.z = 1f
                }
                LocationDetailViewModel.Companion.TAB.NEAR -> {
                    nearTabView.visibility = View.VISIBLE
                    detailTabView.visibility = View.GONE
                    nearTab.isSelected = true
                    findViewById<View>(R.id.itin_location_detail_near_tab_underline).visibility = View.VISIBLE
                    nearTab.z = 1f
                }
            }

        }

        // LOADING and ERROR both clear the post list, and SUCCESS requires non-null data because
        // the !! throws on null.
        vm.postObservable.uiThread().autoDispose(scope).subscribe {
            when (it.status) {
                Resource.Companion.Status.LOADING -> {
                    detailTabView.setPost(listOf())
                }
                Resource.Companion.Status.SUCCESS -> {
                    detailTabView.setPost(it.data!!)
                }
                Resource.Companion.Status.ERROR -> {
                    detailTabView.setPost(listOf())
                }
            }
        }

        // A second subscription that handles the outer location fields, which change only when the
        // selected location changes and not with each timing update.
        vm.locationObservable.uiThread().autoDispose(scope).subscribe {
            val location = it.location
            locationName.text = location?.name?.parse()
            detailTabView.setLocation(it.location)
            val openingText = location?.opening?.parseToString(context)
            opening.text = openingText
            // An empty opening text, which also covers a null parse result, switches to the "not
            // provided" message in grey and hides the more link.
            if (opening.text == "") {
                more.visibility = View.GONE
                opening.text = context.getString(R.string.opening_not_provided)
                opening.setPadding(0,0,0,0)
                opening.setTextColor(resources.getColor(R.color.color_text_grey))
            } else {
                more.visibility = View.VISIBLE
                opening.setTextColor(resources.getColor(R.color.textBlack))
                // The right padding is added only while the more link is visible next to the text.
                opening.setPadding(0,0,40,0)
                // The listener is replaced on each emission, so it always captures the current
                // location; the dialog parses the opening hours again and uses an empty string
                // when they are absent.
                more.setOnClickListener {
                    ContentFragment.newInstance(context.getString(R.string.opening_hours), location!!.opening?.parseToString(context)
                            ?: "").show((context as LanguageSupportActivity).supportFragmentManager)
                }
            }
            // Becomes null, which shows empty text, when the location has no stats.
            pinCountText.text = location?.stats?.let { it.pins.converToKString() }
            if(location?.suggested_duration != null){
                // The value is divided by 60 as a double before it goes into the format string, so
                // 90 is passed as 1.5.
                suggestedTime.text = context.getString(R.string.suggest_duration,(location.suggested_duration.toDouble()/60))
            }else{
                suggestedTime.text = context.getString(R.string.suggest_duration_if_null)

            }

        }

        // Ignore description edits until the newly selected location's data has arrived
        vm.locationObservable.uiThread().map {
           // Each new location sets the lock and then waits for the first item of its inner
           // stream; switchLatest discards the wait for an older location, so only the newest
           // one's first item clears the lock.
           descriptionLocked = true
           it.observable.take(1)
      }.switchLatest().uiThread().autoDispose(scope).subscribe {
           descriptionLocked = false
      }



        // The near tab receives the whole stream and subscribes to it itself.
        vm.nearLocationObserbale.uiThread().autoDispose(scope).subscribe {
            nearTabView.setObservable(it)
        }

        // skipInitialValue drops the event emitted on subscribe, and the filter passes an edit
        // only when a stop is selected (lastposition is not -1) and no location switch is pending;
        // the text is then saved for vm.lastposition.
        RxTextView.afterTextChangeEvents(locationDiscriptionView).skipInitialValue().filter {
            vm.lastposition != -1 && !descriptionLocked
        }.distinctUntilChanged().uiThread()
                .autoDispose(scope).subscribe {
                    editItinViewModel.setLocationDescription(vm.lastposition,it.view().text.toString())
                }
    }

    /**
     * Dispatches on view identity; the two fixed labels re-enter this method with the value view
     * they belong to.
     */
    override fun onClick(v: View?) {
        if (v == close) {
            (context as? EditItinActivity)?.closeItinLocationDetail()

        } else if (v == transitLayout) {
            // The three transit layouts all go through setTransitMode, which needs an
            // EditItinActivity host.
            setTransitMode(ItinMainChaingData.TRANSIT_METHOD.PUBLIC_TRANSIT)
        } else if (v == walkLayout) {
            setTransitMode(ItinMainChaingData.TRANSIT_METHOD.WALK)
        } else if (v == driveLayout) {
            setTransitMode(ItinMainChaingData.TRANSIT_METHOD.DRIVE)
        } else if (v == locationTab) {
            vm.setTab(LocationDetailViewModel.Companion.TAB.MAIN)
        } else if (v == detailTab) {
            vm.setTab(LocationDetailViewModel.Companion.TAB.DETAIL)
        } else if (v == nearTab) {
            vm.setTab(LocationDetailViewModel.Companion.TAB.NEAR)
        } else if (v == startTime) {
            // Both the outer stream and the inner one must already hold a value, because
            // blockingFirst waits on the calling thread for their first items.
            val data = vm.locationObservable.blockingFirst().observable.blockingFirst()
            (context as? LanguageSupportActivity)?.supportFragmentManager?.beginTransaction()?.add(ItinTimePickerFragment.newInstance(data.startTime, data.position,if(data.isStartTimeClash)data.duration else -1),"time")?.commit()

        }
        else if (v == stayTime) {
            // The duration picker receives the clash flag itself, whereas the time picker receives
            // the duration only when there is a clash and -1 otherwise.
            val data = vm.locationObservable.blockingFirst().observable.blockingFirst()
            (context as? LanguageSupportActivity)?.supportFragmentManager?.beginTransaction()?.add(ItinDurationPickerFragmet.newInstance(data.duration, data.position,data.isStartTimeClash),"duration")?.commit()

        }else if( v == startTimeFixedText){
            // The fixed labels open the same pickers as the values beside them.
            onClick(startTime)
        }else if( v== stayTimeFixedText){
            onClick(stayTime)
        }
    }

    /**
     * Animates from the current measured height down to 0 with the animator's default duration,
     * and sets the view to GONE once it reaches 0.
     */
    fun closeWithAnimation() {
        // The height is captured only once, so a layout value such as MATCH_PARENT (-1) survives
        // and can be restored after later collapses.
        if (openHeight == null) openHeight = layoutParams.height
        val va = ValueAnimator.ofInt(height, 0)
        va.addUpdateListener {
            val v = it.getAnimatedValue() as Int
            // The layout params are changed in place on each frame, so requestLayout is needed for
            // the new height to take effect.
            layoutParams.height = v
            if(v==0){
                visibility = View.GONE
            }
            requestLayout()
        }
        va.start()
    }
    /**
     * Puts the saved height back in one step and makes the view visible; if no collapse has
     * happened yet, only the visibility changes.
     */
    fun showWithAnimation() {
        openHeight?.let {
            layoutParams.height = it
            requestLayout()
        }
        visibility = View.VISIBLE
    }

    /**
     * Reads the current stop's position from the view model and passes it, with the chosen mode,
     * to the host; this does nothing when the host is not an EditItinActivity.
     */
    fun setTransitMode(transit: ItinMainChaingData.TRANSIT_METHOD){
        (context as? EditItinActivity)?.setCurrentDayTransitMode(vm.locationObservable.blockingFirst().observable.blockingFirst().position,transit)
    }


}
