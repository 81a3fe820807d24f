/*
 * Lets the user pick a new arrival time for one location in the current day's itinerary, using
 * wheels for hour, five-minute step and AM/PM. newInstance puts the position, a copy of the start
 * time and an optional expected duration into the arguments. onCreate reads the position, and
 * onDialogCreated gets the activity's EditItinViewModel and adds one ArrivalPickerCell, whose
 * listeners write each wheel change straight into its Calendar item. On confirm, that time is
 * rounded down to five minutes, previewed through the view model and checked against start and
 * end-of-day rules, and it is applied only once the user confirms the preview. onDialogCreated
 * must run before handleConfirmClick, because it sets vm and the cell.
 */
package com.weltario.weltario.itin.fragment

import android.content.Context
import android.os.Bundle
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import com.jaychang.srv.SimpleCell
import com.jaychang.srv.SimpleViewHolder
import com.weltario.weltario.R
import com.weltario.weltario.itin.data.ItinMainChaingData
import com.weltario.weltario.itin.dialog.AdjustArrivalTimeConfirmDialogFragment
import com.weltario.weltario.itin.viewModels.EditItinViewModel
import com.weltario.weltario.main.dialog.GeneralDialogFragment
import com.weltario.weltario.main.fragments.PickerDialogFragment
import com.zyyoona7.wheel.WheelView
import java.io.Serializable
import java.text.SimpleDateFormat
import java.util.Calendar
import java.util.Locale
import kotlin.properties.Delegates
import androidx.lifecycle.ViewModelProviders

class ItinTimePickerFragment : PickerDialogFragment()
{
    companion object
    {
        private val POSITION_TAG = "position_tag"
        private val CALENDAR_TAG = "calendar_tag"
        private val EXPECTED_CUSTOM_DURATION = "is_start_time_clash_tag"

        // The Calendar is cloned so that picker edits never change the caller's instance; the
        // default duration of -1 turns off the suggestion line.
        fun newInstance(time: Calendar, position: Int, expectedCustomDuration: Int = -1) = ItinTimePickerFragment()
                .apply { arguments = Bundle().apply { putInt(POSITION_TAG, position); putSerializable(CALENDAR_TAG, time.clone() as Serializable); putInt(EXPECTED_CUSTOM_DURATION, expectedCustomDuration) } }
    }

    /**
     * A single picker row whose item is the Calendar being edited; the suggestion line needs both
     * expectedCustomDuration and nextLocationData.
     */
    class ArrivalPickerCell(calendar: Calendar,
                            val expectedCustomDuration: Int = -1,
                            val nextLocationData: ItinMainChaingData? = null) : SimpleCell<Calendar,
            ArrivalPickerCell.TimePickerCellViewHolder>(calendar)
    {
        override fun getLayoutRes() = R.layout.arrival_time_picker_cell

        override fun onCreateViewHolder(parent: ViewGroup, cellView: View): TimePickerCellViewHolder
        {
            with(TimePickerCellViewHolder(cellView))
            {
                // This 1..12 list is replaced in onBindViewHolder by a list of 0..11 or 12..23.
                hourPicker.setData((1..12).map { it.toString() })
                // Twelve entries 0, 5, …, 55, so wheel index p stands for minute p * 5.
                minutePicker.setData((0..11).map { (it * 5).toString() })
                amPicker.setData(listOf(amPicker.context.getString(R.string.am),
                        amPicker.context.getString(R.string.pm)))
                return this
            }
        }

        override fun onBindViewHolder(holder: TimePickerCellViewHolder, position: Int, context: Context, payload: Any?)
        {
            // HOUR is 0–11 within the half-day, so it works directly as the wheel index. For
            // example, 14:37 gives HOUR 2 and AM_PM 1, so the list is "12".."23" and index 2 shows
            // "14".
            val hour = item.get(Calendar.HOUR)
            val minute = item.get(Calendar.MINUTE)
            val amPm = item.get(Calendar.AM_PM)
            if (amPm == 0)
                holder.hourPicker.setData((0..11).map { it.toString() })
            else
                holder.hourPicker.setData((0..11).map { (it + 12).toString() })

            holder.hourPicker.setSelectedItemPosition(hour)
            // Integer division truncates, so minute 37 selects index 7 ("35"); the item keeps 37
            // until confirm rounds it.
            holder.minutePicker.setSelectedItemPosition(minute / 5)
            holder.amPicker.setSelectedItemPosition(if (amPm == 0) 0 else 1)

            // Switching the half-day keeps HOUR and changes only AM_PM, then relabels the hour
            // list so the same index shows the 24-hour value.
            holder.amPicker.setOnItemSelectedListener { _, _, position ->
                if (position == 0)
                {
                    item.set(Calendar.AM_PM, Calendar.AM)
                    holder.hourPicker.setData((0..11).map { it.toString() })
                }
                else
                {
                    item.set(Calendar.AM_PM, Calendar.PM)
                    holder.hourPicker.setData((0..11).map { (it + 12).toString() })
                }
            }
            holder.minutePicker.setOnItemSelectedListener { _, _, p ->
                item.set(Calendar.MINUTE, p * 5)
            }
            // p is 0–11 and is written into HOUR, so the result depends on the AM_PM value already
            // set on the item.
            holder.hourPicker.setOnItemSelectedListener { _, _, p ->
                item.set(Calendar.HOUR, p)
            }
            val nextLocation = nextLocationData
            // The suggestion appears only when the duration is positive and a next location was
            // passed in.
            if (expectedCustomDuration > 0 && nextLocation != null)
            {
                val timeFormat = SimpleDateFormat("h:mma", Locale.US)
                // Suggested arrival = next location's start minus its selected transit time minus
                // the expected duration. For example, a start of 15:00 with 20 transit minutes and
                // a duration of 90 gives 13:10, formatted as "1:10PM".
                val arrivalTime = (nextLocation.startTime.clone() as Calendar).apply {
                    add(Calendar.MINUTE, nextLocation.selectedTransitTime * -1)
                    add(Calendar.MINUTE, expectedCustomDuration * -1)
                }
                // A duration of 90 gives 1 hour and 30 minutes, so both parts are shown; 45 gives
                // 0 hours, so only the minutes part is used.
                val paddingHour = expectedCustomDuration.div(60)
                val paddingMinute = expectedCustomDuration.rem(60)
                val time: String = if (paddingHour > 0)
                {
                    "$paddingHour${context.getString(R.string.hours)}$paddingMinute${context.getString(R.string.minutes)}"
                }
                else
                {
                    "$paddingMinute${context.getString(R.string.minutes)}"
                }
                holder.info.text = context.getString(R.string.itin_time_picker_suggest_arrival_time, time, timeFormat.format(arrivalTime.time))
                holder.info.visibility = View.VISIBLE
            }
            else
            {
                holder.info.visibility = View.GONE
            }
            // The another-day label shows whenever the item's day of month is above 1.
            val date = item.get(Calendar.DAY_OF_MONTH)
            if (date > 1)
                holder.anotherDay.visibility = View.VISIBLE
            else
                holder.anotherDay.visibility = View.GONE
        }

        class TimePickerCellViewHolder(view: View) : SimpleViewHolder(view)
        {
            val hourPicker = view.findViewById<WheelView<String>>(R.id.time_picker_cell_hours_picker)
            val minutePicker = view.findViewById<WheelView<String>>(R.id.time_picker_cell_minute_picker)
            val amPicker = view.findViewById<WheelView<String>>(R.id.time_picker_cell_am_picker)
            val anotherDay = view.findViewById<TextView>(R.id.time_picker_cell_another_day)
            val info = view.findViewById<TextView>(R.id.info)
        }
    }

    //<editor-fold desc="Private Fields">
    private var locationPosition by Delegates.notNull<Int>()
    /**
     * Set in onDialogCreated and read by handleConfirmClick.
     */
    private lateinit var vm: EditItinViewModel
    //</editor-fold>

    override fun getTitleResourceId() = R.string.arrival_time
    override fun onCreate(savedInstanceState: Bundle?)
    {
        super.onCreate(savedInstanceState)
        // Throws if the fragment was not created through newInstance, since arguments would then
        // be null.
        arguments!!.run {
            locationPosition = getInt(POSITION_TAG)
        }
    }

    override fun onDialogCreated()
    {
        super.onDialogCreated()
        vm = ViewModelProviders.of(requireActivity()).get(EditItinViewModel::class.java)
        arguments!!.run {
            val customDuration = getInt(EXPECTED_CUSTOM_DURATION)
            if (customDuration > 0)
            {
                // Blocks until the next location (position + 1) emits its first value, because the
                // cell needs it to build the suggestion.
                val nextLocation = vm.getLocationForCurrentDay(locationPosition + 1).observable.blockingFirst()
                addCells(listOf(ArrivalPickerCell(get(CALENDAR_TAG) as Calendar, customDuration,
                        nextLocation)))
            }
            else
            {
                addCells(listOf(ArrivalPickerCell(get(CALENDAR_TAG) as Calendar, -1, null)))
            }
        }
    }

    override fun handleConfirmClick()
    {
        super.handleConfirmClick()
        // Cloned so that rounding does not change the cell's item; there is exactly one cell,
        // added in onDialogCreated.
        val calendar = (cells.first() as ArrivalPickerCell).item.clone() as Calendar
        // Rounds down to the five-minute grid, so an untouched start minute of 37 becomes 35.
        calendar.set(Calendar.MINUTE, (calendar.get(Calendar.MINUTE) / 5) * 5)
        val mainLocationData = vm.getLocationForCurrentDay(locationPosition).observable.blockingFirst()
        // If the time is unchanged, confirm only runs the superclass handling and does nothing
        // else.
        if (mainLocationData.startTime != calendar)
        {
            // The preview gives the index where the location would land and the adjusted day data,
            // without changing anything yet.
            val previewDataInfo = vm.previewSetArrivalTime(locationPosition, calendar)
            // 目標位置為當天第一個, 而該位置的點不能拖動
            if (previewDataInfo.targetIndex == 0 && locationPosition > 0)
            {
                // Moving a later location to the front of the day is refused when the location now
                // first cannot be dragged.
                if (!vm.getLocationForCurrentDay(previewDataInfo.targetIndex).isDragable())
                {
                    val title = getString(R.string.weltario_helper_reminder)
                    val msg = getString(R.string.itinerary_adjust_arrival_cannot_earlier_than_airport)
                    val dialog = GeneralDialogFragment.newInstance(title, msg)
                    dialog.show(fragmentManager!!, "general_dialog")
                    return
                }

            }
            // 目標位置為當天最後, 而當前點不能拖動
            else if (previewDataInfo.targetIndex == vm.currentDayItinerary.size
                    && locationPosition < vm.currentDayItinerary.size
                    && !vm.getLocationForCurrentDay(locationPosition).isDragable())
            {
                // This branch is for a move to the end of the day by a location that cannot be
                // dragged; the location just before the target decides which reminder is shown.
                val preLocation = vm.getLocationForCurrentDay(previewDataInfo.targetIndex - 1)
                        .location
                // A category_id of "3" shows the hotel reminder; failing that, a tag id of 54
                // shows the airport reminder.
                if (preLocation?.category_id == "3")
                {
                    val title = getString(R.string.weltario_helper_reminder)
                    val msg = getString(R.string.itinerary_adjust_arrival_cannot_later_than_hotel)
                    val dialog = GeneralDialogFragment.newInstance(title, msg)
                    dialog.show(fragmentManager!!, "general_dialog")
                }
                else if (vm.getLocationForCurrentDay(previewDataInfo.targetIndex - 1).location!!
                                .tags.map { it.category_tag_id }.contains(54))
                {
                    // 54 is 機場
                    val title = getString(R.string.weltario_helper_reminder)
                    val msg = getString(R.string.itinerary_adjust_arrival_cannot_later_than_airport)
                    val dialog = GeneralDialogFragment.newInstance(title, msg)
                    dialog.show(fragmentManager!!, "general_dialog")
                }
                // Returns even when neither reminder was shown, so this case never reaches the
                // preview dialog.
                return
            }
            val previewDialog =
                    AdjustArrivalTimeConfirmDialogFragment.newInstance(previewDataInfo)
            previewDialog.show(fragmentManager!!, "itinerary_adjust_time")
            // The arrival time is applied only from this listener, using the preview data, the
            // original position and the target index.
            previewDialog.setConfirmOnClickListener {
                previewDialog.dismiss()
                vm.setArrivalTime(previewDataInfo.itinMainDataPreview, locationPosition,
                        previewDataInfo.targetIndex)
            }
        }
    }
}
