/*
 * A picker dialog for a custom staying time at one location of the current itinerary day. One
 * wheel cell holds the duration in minutes, with hours 0–11 and minutes in steps of 5. When the
 * start time clashes, the cell also suggests a duration based on this location and the next one.
 * On confirm, if the value differs from the location's current duration, a preview of the change
 * is shown, and only that dialog's confirm button applies the new staying time through the
 * activity-scoped EditItinViewModel.
 */
package com.weltario.weltario.itin.fragment

import android.content.Context
import android.os.Bundle
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.lifecycle.ViewModelProviders
import com.jaychang.srv.SimpleCell
import com.jaychang.srv.SimpleViewHolder
import com.weltario.weltario.R
import com.weltario.weltario.itin.data.ItinMainChaingData
import com.weltario.weltario.itin.dialog.AdjustArrivalTimeConfirmDialogFragment
import com.weltario.weltario.itin.viewModels.EditItinViewModel
import com.weltario.weltario.main.fragments.PickerDialogFragment
import com.zyyoona7.wheel.WheelView
import java.text.SimpleDateFormat
import java.util.Calendar
import java.util.Locale
import java.util.concurrent.TimeUnit
import kotlin.properties.Delegates

class ItinDurationPickerFragmet: PickerDialogFragment(){

    private lateinit var vm: EditItinViewModel
    /**
     * The notNull delegate throws if this is read before it is assigned. onCreate sets it from the
     * arguments, and onDialogCreated and handleConfirmClick read it afterwards.
     */
    private var locationPosition by Delegates.notNull<Int>()

    override fun onDialogCreated() {
        super.onDialogCreated()
        vm = ViewModelProviders.of(requireActivity()).get(EditItinViewModel::class.java)
        // The clash path also reads position + 1, the following location of the day, so that the
        // cell can compute a suggestion.
        if (arguments!!.getBoolean(IS_START_TIME_CLASH_TAG)){
            val nextLocationData = vm.getLocationForCurrentDay(locationPosition + 1).observable.blockingFirst()
            val thisLocationData = vm.getLocationForCurrentDay(locationPosition).observable.blockingFirst()
            val minutes = arguments!!.getInt(MINUTE_TAG)
            addCells(listOf(StayingTimePickerCell(minutes, thisLocationData, nextLocationData)))
        } else {
            val minutes = arguments!!.getInt(MINUTE_TAG)
            addCells(listOf(StayingTimePickerCell(minutes)))
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        locationPosition = arguments!!.getInt(POSITION_TAG)
    }

    override fun getTitleResourceId(): Int? = R.string.custom_duration

    override fun handleConfirmClick() {
        super.handleConfirmClick()
        // The wheel listeners keep the cell's item up to date, so it holds the last picked total
        // in minutes.
        val minutes = (cells.first() as StayingTimePickerCell).item
        // When the picked minutes equal the current duration, nothing happens beyond the base
        // class's confirm handling.
        if (vm.getLocationForCurrentDay(locationPosition).observable.blockingFirst()!!.duration != minutes){
            val info = vm.previewSetCustomDuration(locationPosition, minutes)
            AdjustArrivalTimeConfirmDialogFragment.newInstance(info).apply {
                show(this@ItinDurationPickerFragmet.fragmentManager!!, "itinerary_adjust_custom_duration")
                this.setConfirmOnClickListener {
                    this.dismiss()
                    // The staying time is applied only when the preview dialog is confirmed.
                    // Dismissing the preview leaves the duration as it was.
                    vm.setStayingTime(this@ItinDurationPickerFragmet.arguments!!.getInt(POSITION_TAG), (this@ItinDurationPickerFragmet.cells.first() as StayingTimePickerCell).item)
                }
            }
        }
    }

    class StayingTimePickerCell(minute: Int,
                                private val thisLocationData: ItinMainChaingData? = null,
                                private val nextLocationData: ItinMainChaingData? = null
    ): SimpleCell<Int, StayingTimePickerCell.StayingTimePickerCellViewHolder>(minute){
        override fun getLayoutRes(): Int = R.layout.staying_time_picker_cell

        /**
         * The hour wheel holds 0–11 and the minute wheel holds 0, 5, …, 55, so the largest value
         * is 11 × 60 + 55 = 715 minutes.
         */
        override fun onCreateViewHolder(parent: ViewGroup?, cellView: View?) = StayingTimePickerCellViewHolder(cellView!!).apply {
            hourPicker.setData((0 until 12).map { it.toString() })
            minutePicker.setData((0 until 12).map { (it * 5).toString() })
        }

        override fun onBindViewHolder(
            viewHolder: StayingTimePickerCellViewHolder,
            position: Int,
            context: Context?,
            payload: Any?
        ) {
            // Minutes are mapped to wheel positions. 135 gives hour 2 and minute position 15 / 5 =
            // 3; a value that is not a multiple of 5, such as 137, rounds down to the same
            // position.
            viewHolder!!.hourPicker.setSelectedItemPosition(this.item / 60)
            viewHolder.minutePicker.setSelectedItemPosition((this.item % 60) / 5)

            // Both listeners recompute from both wheels, so after either wheel moves the item
            // equals hours × 60 + step × 5.
            viewHolder.minutePicker.setOnItemSelectedListener { _, _, _ ->
                this.item = viewHolder.minutePicker.selectedItemPosition * 5 + viewHolder.hourPicker.selectedItemPosition * 60
            }

            viewHolder.hourPicker.setOnItemSelectedListener { _, _, _ ->
                this.item = viewHolder.minutePicker.selectedItemPosition * 5 + viewHolder.hourPicker.selectedItemPosition * 60
            }

            // A suggestion appears only when both location data are present, which happens only on
            // the clash path.
            if ((nextLocationData != null) and (thisLocationData != null)){
                val format = SimpleDateFormat("h:mma", Locale.US)
                viewHolder.info.visibility = View.VISIBLE
                // The suggestion is the next start minus its selectedTransitTime, minus this start. For
                // example, 10:00, 12:30 and 20 give 2 hours 10 minutes.
                val endSuggestDate = nextLocationData!!.startTime.clone() as Calendar
                endSuggestDate.add(Calendar.MINUTE, nextLocationData!!.selectedTransitTime * -1)
                val suggestDurationInMillis = endSuggestDate.timeInMillis - thisLocationData!!.startTime.timeInMillis
                val suggestDurationInHours= TimeUnit.MILLISECONDS.toHours(suggestDurationInMillis)
                val suggestDurationInMinutes = TimeUnit.MILLISECONDS.toMinutes(suggestDurationInMillis)
                // toMinutes truncates, so gaps below one minute and negative gaps show 0 minutes.
                // Gaps under an hour omit the hours part, e.g. 45 minutes shows only the minutes
                // value.
                val suggestDurationString = when{
                    suggestDurationInMinutes > 0L -> {
                        if (suggestDurationInHours > 0L){
                            "$suggestDurationInHours${context!!.getString(R.string.hours)}${suggestDurationInMinutes % 60L}${context.getString(R.string.minutes)}"
                        } else{
                            "${suggestDurationInMinutes % 60L}${context!!.getString(R.string.minutes)}"
                        }
                    }
                    else -> {
                        "0${context!!.getString(R.string.minutes)}"
                    }
                }
                // The next location's start is formatted as 12-hour US time with AM/PM, e.g.
                // "2:30PM", and combined with the duration text.
                viewHolder.info.text = context.getString(R.string.itin_time_picker_suggest_custom_duration, format.format(nextLocationData!!.startTime.time), suggestDurationString)
            }else{
                viewHolder.info.visibility = View.GONE
            }
        }

        class StayingTimePickerCellViewHolder(view: View): SimpleViewHolder(view){
            val hourPicker: WheelView<Any> = view.findViewById(R.id.staying_time_picker_cell_hours_picker)
            val minutePicker: WheelView<Any> = view.findViewById(R.id.staying_time_picker_cell_minute_picker)
            val info: TextView = view.findViewById(R.id.info)
        }
    }

    companion object {
        private const val POSITION_TAG = "position_tag"
        private const val MINUTE_TAG = "MINUTE_TAG"
        private const val IS_START_TIME_CLASH_TAG = "is_start_time_clash_tag"

        /**
         * minute seeds the wheels, position indexes the current day's locations, and
         * isStartTimeClash decides whether the suggestion is computed.
         */
        fun newInstance(minute: Int, position: Int, isStartTimeClash: Boolean): ItinDurationPickerFragmet{
            return ItinDurationPickerFragmet().apply {
                arguments = Bundle().apply {
                    putInt(POSITION_TAG, position)
                    putInt(MINUTE_TAG, minute)
                    putBoolean(IS_START_TIME_CLASH_TAG, isStartTimeClash)
                }
            }
        }
    }
}
