/*
 * Shows the details of the itinerary location selected in the shared ViewItinViewModel, as a panel
 * that can be closed with an animation. The init block inflates the layout, looks up the child
 * views and builds locationConsumer. locationConsumer fills every field from one ItinViewData and
 * makes the panel visible again. The consumer is subscribed to vm.selectLocationObservable only
 * while the view is attached to a window, and the subscription is disposed on detach. Each new
 * selection therefore redraws the panel in place, and the close button hides it until the next
 * selection arrives.
 */
package com.weltario.weltario.itin.view

import android.animation.ValueAnimator
import android.content.Context
import android.util.AttributeSet
import android.view.View
import android.widget.ImageView
import android.widget.TextView

import androidx.constraintlayout.widget.ConstraintLayout
import androidx.lifecycle.ViewModelProviders

import com.weltario.weltario.R
import com.weltario.weltario.itin.data.ItinMainChaingData
import com.weltario.weltario.itin.viewModels.ViewItinViewModel
import com.weltario.weltario.main.activities.LanguageSupportActivity
import com.weltario.weltario.main.fragments.ContentFragment
import com.weltario.weltario.utility.converToKString
import com.weltario.weltario.utility.uiThread

import io.reactivex.disposables.Disposable
import io.reactivex.functions.Consumer

import java.text.SimpleDateFormat
import java.util.Calendar

/**
 * Must be built with an AttributeSet, so it is meant to be inflated from XML, and its context must
 * be a LanguageSupportActivity or the vm initializer throws a ClassCastException.
 */
class ViewItinLocationDetailView(context: Context, attrs: AttributeSet):ConstraintLayout(context, attrs),View.OnClickListener{
    enum class TAB{
        LOCATION,DETAIL
    }
    val locationTab:ConstraintLayout
    val detailTab:ConstraintLayout
    val detailTabView:ConstraintLayout
    val locationTabUnderline:View
    val detailTabUnderline:View
    val locationName:TextView
    val walkTime:TextView
    val transitTime:TextView
    val driveTime:TextView
    val walkLayout:View
    val transitLayout:View
    val driveLayout:View
    val stayTime:TextView
    val startTime:TextView
    val pinCountText:TextView
    val suggestedTime:TextView
    val stayTimeFixedText:TextView
    val startTimeFixedText:TextView
    val opening:TextView
    val more:TextView
    /**
     * Scoped to the hosting activity, so this view shares one ViewItinViewModel instance with
     * everything else in that activity that asks for it.
     */
    val vm:ViewItinViewModel = ViewModelProviders.of(context as LanguageSupportActivity).get(ViewItinViewModel::class.java);
    val close:View
    /**
     * Built once in init and reused for every subscription, so attaching the view again does not
     * create a new callback.
     */
    private val locationConsumer: Consumer<ViewItinViewModel.ItinViewData>
    /**
     * Holds only the current subscription; it is null until the first attach.
     */
    private var disposable: Disposable? = null
    init {
        // Inflation must come first, because every findViewById below searches the children it
        // adds to this layout.
        inflate(context, R.layout.view_itin_location_detail_view,this)
        locationTab = findViewById(R.id.view_itin_location_detail_location_tab_layout)
        detailTab = findViewById(R.id.view_itin_location_detail_detail_tab_layout)
        detailTabView = findViewById(R.id.view_itin_location_detail_tab)
        locationName = findViewById(R.id.location_name)
        locationTabUnderline = findViewById(R.id.view_itin_location_detail_location_tab_underline)
        detailTabUnderline = findViewById(R.id.view_itin_location_detail_detail_tab_underline)
        walkTime = findViewById(R.id.view_itin_location_detail_walk_text)
        transitTime = findViewById(R.id.view_itin_location_detail_transport_text)
        driveTime = findViewById(R.id.view_itin_location_detail_drive_text)
        walkLayout = findViewById<ConstraintLayout>(R.id.view_itin_location_detail_walk_layout)
        transitLayout = findViewById<ConstraintLayout>(R.id.view_itin_location_detail_transport_layout)
        driveLayout = findViewById<ConstraintLayout>(R.id.view_itin_location_detail_drive_layout)
        startTime = findViewById(R.id.view_itin_location_detail_arrival_time_text)
        startTimeFixedText = findViewById(R.id.view_itin_location_detail_arrival_time_fixed_text)
        stayTime = findViewById(R.id.view_itin_location_detail_stay_time_text)
        stayTimeFixedText = findViewById(R.id.view_itin_location_detail_stay_time_fixed_text)
        opening = findViewById(R.id.view_itin_location_detail_view_opening)
        pinCountText = findViewById(R.id.view_itin_location_detail_view_pin)
        suggestedTime = findViewById(R.id.view_itin_location_detail_view_suggested_time)
        more = findViewById(R.id.view_itin_location_detail_view_opening_more)
        close = findViewById<ImageView>(R.id.view_itin_location_detail_close)
        locationTab.setOnClickListener {
            setTab(TAB.LOCATION)
        }
        close.setOnClickListener {
            closeWithAnimation()
        }
        // Each emission rewrites every field, because the same view instance is reused for
        // successive selections and nothing from an earlier location may remain.
        locationConsumer = object : Consumer<ViewItinViewModel.ItinViewData>{
                    override fun accept(data: ViewItinViewModel.ItinViewData?) {
                        // Throws a NullPointerException on a null item instead of drawing a
                        // half-filled panel.
                        data!!
                        setTab(TAB.LOCATION)
                        // Makes the panel visible again after closeWithAnimation has set it to
                        // GONE, so a new selection reopens it.
                        visibility = View.VISIBLE
                        // Formats with the default locale, so 14:05 is shown as "2:05 PM".
                        val dateFormat = SimpleDateFormat("h:mm a")
                        // arrival falls on a following day
                        if(data!!.startTime[Calendar.DAY_OF_MONTH] >1){
                            // For example, a start time on day 2 at 9:00 is shown as "9:00 AM
                            // (+1)".
                            startTime.text = dateFormat.format(data!!.startTime.time) + " (+1)"
                        }else{
                            startTime.text = dateFormat.format(data!!.startTime.time)
                        }
                        // durationData must be present, or this line throws.
                        stayTime.text = data!!.durationData!!.timeInMinute.toString() + " " + context.getString(R.string.itin_min)

                        // Only the row that matches transitMethod shows a duration; for DRIVE with
                        // a transportDuration of 25 the text is "25" plus the itin_min string, and
                        // the other two rows show "-". The matching branch requires
                        // transportDuration to be non-null.
                        driveTime.text = if(data!!.transitMethod != ItinMainChaingData.TRANSIT_METHOD.DRIVE){
                            "-"
                        }else{
                            data!!.transportDuration!!.timeInMinute.toString()+" "+ context.getString(R.string.itin_min)
                        }
                        transitTime.text = if(data!!.transitMethod != ItinMainChaingData.TRANSIT_METHOD.PUBLIC_TRANSIT){
                            "-"
                        }else{
                            data!!.transportDuration!!.timeInMinute.toString()+" "+ context.getString(R.string.itin_min)
                        }
                        walkTime.text = if(data!!.transitMethod != ItinMainChaingData.TRANSIT_METHOD.WALK){
                            "-"
                        }else{
                            data!!.transportDuration!!.timeInMinute.toString() + " " + context.getString(R.string.itin_min)
                        }
                        // A missing stats object counts as 0 pins, but location itself must be
                        // non-null here.
                        val pins = data.location!!.stats?.pins ?: 0
                        pinCountText.text = pins.converToKString()
                        // The stored value is divided by 60 before formatting, so 90 becomes 1.5
                        // in the suggest_duration string.
                        if(data.location?.suggested_duration != null){
                            suggestedTime.text = context.getString(R.string.suggest_duration,(data.location!!.suggested_duration!!.toDouble() / 60.0))
                        }else{
                            suggestedTime.text = context.getString(R.string.suggest_duration_if_null)
                        }
                        val openingData = data.location?.opening
                        val openingString = openingData?.parseToString(context)
                        // An empty parsed string is treated the same as missing opening data.
                        if(data.location == null || openingData == null || openingString == null || openingString.length <= 0){
                            opening.text = context.getString(R.string.opening_not_provided)
                            opening.setTextColor((context as LanguageSupportActivity).resources.getColor(R.color.color_text_grey))
                            more.visibility = View.GONE
                        }else{
                            opening.text = data.location?.opening?.parseToString(context)
                            more.visibility = View.VISIBLE
                            // Replaces any listener set by an earlier selection; on a click the
                            // opening text is parsed again, and an empty string is used if that
                            // returns null.
                            more.setOnClickListener {
                                ContentFragment.newInstance(context.getString(R.string.opening_hours),data.location!!.opening?.parseToString(context)?:"").show((context as LanguageSupportActivity).supportFragmentManager)
                            }
                        }
                        // All three rows are cleared before one is highlighted, so the highlight
                        // from the previous selection does not stay.
                        driveLayout.isSelected = false
                        transitLayout.isSelected = false
                        walkLayout.isSelected = false
                        locationName.text = data.location.name.parse()
                        walkTime.setTextColor((context as LanguageSupportActivity).resources.getColor(R.color.color_text))
                        driveTime.setTextColor((context as LanguageSupportActivity).resources.getColor(R.color.color_text))
                        transitTime.setTextColor((context as LanguageSupportActivity).resources.getColor(R.color.color_text))
                        // Throws if transitMethod is null; any method other than these three
                        // leaves no row selected.
                        when(data.transitMethod!!){
                            ItinMainChaingData.TRANSIT_METHOD.DRIVE -> {
                                driveTime.setTextColor((context as LanguageSupportActivity).resources.getColor(R.color.color_text_white))
                                driveLayout.isSelected = true
                            }
                            ItinMainChaingData.TRANSIT_METHOD.PUBLIC_TRANSIT -> {
                                transitTime.setTextColor((context as LanguageSupportActivity).resources.getColor(R.color.color_text_white))
                                transitLayout.isSelected = true
                            }
                            ItinMainChaingData.TRANSIT_METHOD.WALK -> {
                                walkTime.setTextColor((context as LanguageSupportActivity).resources.getColor(R.color.color_text_white))
                                walkLayout.isSelected = true
                            }
                            else ->{

                            }
                        }
                        (detailTabView as ViewItinLocationDetailTab).setLocation(data.location!!)
                    }
                }
    }

    // The selection is a BehaviorSubject, so each attach starts from the latest one.
    override fun onAttachedToWindow() {
        super.onAttachedToWindow()
        // Stored so onDetachedFromWindow can end it; each attach subscribes again and receives the
        // latest selection.
        disposable = vm.selectLocationObservable
                .uiThread()
                .subscribe(locationConsumer)
    }

    override fun onDetachedFromWindow() {
        // Disposing on detach stops the consumer from updating views that are no longer shown.
        disposable?.dispose()
        super.onDetachedFromWindow()
    }

    /**
     * Shrinks the panel from its current height to 0 by changing layoutParams.height on each
     * animation frame.
     */
    fun closeWithAnimation(){
        // Saved before the animation starts, because the frames overwrite layoutParams.height;
        // this may be a fixed size or a value such as WRAP_CONTENT.
        val originalHeight = layoutParams.height
        val animator = ValueAnimator.ofInt(height,0)
        animator.addUpdateListener {
            val value = it.animatedValue as Int
            layoutParams.height = value
            // At 0 the view becomes GONE, and layoutParams.height goes back to its earlier value.
            if(value == 0){
                visibility = View.GONE
                layoutParams.height = originalHeight
            }
            // Each frame changes only layoutParams, so a layout pass must be requested for the new
            // height to show.
            requestLayout()
        }
        animator.start()
    }

    override fun onClick(v: View?) {
    }

    /**
     * Only the DETAIL branch changes the views; the LOCATION branch has no statements.
     */
    internal fun setTab(index:TAB){
        when(index){
            TAB.LOCATION ->{
            }
            TAB.DETAIL ->{
                // Shows the detail underline, hides the location one, and raises the detail tab's
                // z above the location tab so it draws on top where the two overlap.
                detailTabUnderline.visibility = View.VISIBLE
                detailTab.z = 1.toFloat()
                locationTabUnderline.visibility = View.GONE
                locationTab.z = 0.toFloat()
            }
        }
    }

}
