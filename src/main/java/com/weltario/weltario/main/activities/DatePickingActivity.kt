/*
 * Lets the user pick either a date range or a single date between caller-given bounds and returns
 * the choice as an activity result. Callers launch it through startSelectDateRange or
 * startSelectDate, which pack the bounds, the preselected dates and a type flag into extras.
 * onCreate reads these back, turns the flag into the picker's selection mode and preselects the
 * given dates. Confirm writes the picked dates under the RESULT_* keys with RESULT_OK and
 * finishes, and the caller reads them in onActivityResult for its requestCode.
 */
package com.weltario.weltario.main.activities

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.widget.Button
import com.weltario.weltario.R
import com.savvi.rangedatepicker.CalendarPickerView
import java.io.Serializable
import java.util.Calendar

class DatePickingActivity : LanguageSupportActivity() {

    companion object {
        /**
         * Public keys the caller uses to read the picked dates back from the result intent.
         */
        val RESULT_SELECT_START_DATE_TAG = "RESULT_SELECT_START_DATE_TAG"
        val RESULT_SELECT_END_DATE_TAG = "RESULT_SELECT_END_DATE_TAG"
        val RESULT_SELECT_DATE_TAG = "RESULT_SELECT_DATE_TAG"

        private const val START_DATE_TAG = "START_DATE_TAG"
        private const val END_DATE_TAG = "END_DATE_TAG"
        private const val SELECTED_START_DATE_TAG = "SELECTED_START_DATE_TAG"
        private const val SELECTED_END_DATE_TAG = "SELECTED_END_DATE_TAG"
        private const val SELECTED_DATE_TAG = "SELECTED_DATE_TAG"
        private const val SELECT_TYPE_TAG = "SELECT_TYPE"
        private const val ALLOW_SINGLE_DAY_TAG = "ALLOW_SINGLE_DAY_TAG"

        /**
         * Values for the SELECT_TYPE extra; onCreate treats anything other than TYPE_SINGLE,
         * including a missing extra, as a range.
         */
        val TYPE_RANGE = 0
        val TYPE_SINGLE = 1

        /**
         * With allowSingleDay left false, confirm ignores taps until two dates are selected; true
         * lets one tapped day serve as both start and end.
         */
        fun startSelectDateRange(
                activity: LanguageSupportActivity, startDate: Calendar,
                endDate: Calendar,
                selectedStartDate: Calendar,
                selectedEndDate: Calendar,
                requestCode: Int,
                allowSingleDay: Boolean = false
        ) {
            Intent(activity, DatePickingActivity::class.java).also {
                it.putExtra(START_DATE_TAG, startDate)
                it.putExtra(END_DATE_TAG, endDate)
                it.putExtra(SELECT_TYPE_TAG, TYPE_RANGE)
                it.putExtra(SELECTED_START_DATE_TAG, selectedStartDate)
                it.putExtra(SELECTED_END_DATE_TAG, selectedEndDate)
                it.putExtra(ALLOW_SINGLE_DAY_TAG, allowSingleDay)
                // CLEAR_TOP with SINGLE_TOP means an instance already on top of the task is reused
                // through onNewIntent rather than started again.
                it.flags = Intent.FLAG_ACTIVITY_CLEAR_TOP or
                        Intent.FLAG_ACTIVITY_SINGLE_TOP
                activity.startActivityForResult(it, requestCode)
            }
        }

        fun startSelectDate(
                activity: LanguageSupportActivity, startDate: Calendar,
                endDate: Calendar,
                selecedDate: Calendar,
                requestCode: Int
        ) {
            Intent(activity, DatePickingActivity::class.java).also {
                it.putExtra(START_DATE_TAG, startDate)
                it.putExtra(END_DATE_TAG, endDate)
                it.putExtra(SELECT_TYPE_TAG, TYPE_SINGLE)
                it.putExtra(SELECTED_DATE_TAG, selecedDate)
                it.flags = Intent.FLAG_ACTIVITY_CLEAR_TOP or
                        Intent.FLAG_ACTIVITY_SINGLE_TOP
                activity.startActivityForResult(it, requestCode)
            }
        }
    }

    /**
     * Placeholder only; onCreate replaces it from the intent before the picker is set up.
     */
    private var mode: CalendarPickerView.SelectionMode = CalendarPickerView.SelectionMode.SINGLE

    private lateinit var calendarView: CalendarPickerView
    private lateinit var confirm: Button
    /**
     * Only the fields that match the mode get set in onCreate: the start/end pair for a range, or
     * selectedDate for a single pick. Reading the other field throws
     * UninitializedPropertyAccessException.
     */
    private lateinit var selectedStartDate: Calendar
    private lateinit var selectedEndDate: Calendar
    private lateinit var selectedDate: Calendar
    private lateinit var startDate: Calendar
    private lateinit var endDate: Calendar

    private var allowSingleDay: Boolean = false

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_date_picking)

        // These casts throw if an extra is missing, so the activity must be launched through one
        // of the companion functions.
        startDate = intent.getSerializableExtra(START_DATE_TAG) as Calendar
        endDate = intent.getSerializableExtra(END_DATE_TAG) as Calendar
        allowSingleDay = intent.getBooleanExtra(ALLOW_SINGLE_DAY_TAG, false)
        confirm = findViewById(R.id.activity_date_picking_confirm)
        calendarView = findViewById(R.id.calendar_view)


        mode = when (intent.getIntExtra(SELECT_TYPE_TAG, TYPE_RANGE)) {
            TYPE_SINGLE -> {
                CalendarPickerView.SelectionMode.SINGLE
            }
            else -> {
                CalendarPickerView.SelectionMode.RANGE
            }
        }

        if (mode == CalendarPickerView.SelectionMode.RANGE) {
            selectedStartDate = intent.getSerializableExtra(SELECTED_START_DATE_TAG) as Calendar
            selectedEndDate = intent.getSerializableExtra(SELECTED_END_DATE_TAG) as Calendar
        } else if (mode == CalendarPickerView.SelectionMode.SINGLE) {
            selectedDate = intent.getSerializableExtra(SELECTED_DATE_TAG) as Calendar
        }

        // The picker's bounds come from startDate and endDate, and selection is locked to the mode
        // chosen above.
        val initializer = calendarView.init(startDate.time, endDate.time)
                .inMode(mode)

        when (mode) {
            CalendarPickerView.SelectionMode.RANGE -> {
                // Two calls preselect the two ends of the range.
                initializer.withSelectedDate(selectedStartDate.time)
                        .withSelectedDate(selectedEndDate.time)
            }
            CalendarPickerView.SelectionMode.SINGLE -> {
                initializer.withSelectedDate(selectedDate.time)
            }
            else -> {
            }
        }

        confirm.setOnClickListener {
            // In range mode with one day tapped, selectedDates.size is 1. With allowSingleDay
            // false the tap is ignored and the screen stays open. With it true, first() and last()
            // below are the same day, so start equals end.
            if (mode == CalendarPickerView.SelectionMode.RANGE && calendarView.selectedDates.size < 2 && !allowSingleDay) {
                return@setOnClickListener
            }
            Intent().also {
                when (mode) {
                    CalendarPickerView.SelectionMode.RANGE -> {
                        // Only the first and last selected dates are returned, and the days
                        // between them are not sent.
                        it.putExtra(RESULT_SELECT_START_DATE_TAG, calendarView.selectedDates.first() as Serializable)
                        it.putExtra(RESULT_SELECT_END_DATE_TAG, calendarView.selectedDates.last() as Serializable)
                    }
                    CalendarPickerView.SelectionMode.SINGLE -> {
                        it.putExtra(RESULT_SELECT_DATE_TAG, calendarView.selectedDate as Serializable)
                    }
                    // onCreate only ever sets SINGLE or RANGE, so this branch is not reached from
                    // it.
                    CalendarPickerView.SelectionMode.MULTIPLE -> {
                        throw NotImplementedError()
                    }
                }

                // The result is set before finish(). Leaving by another path, such as the back
                // button, gives the caller the default RESULT_CANCELED with no data.
                setResult(Activity.RESULT_OK, it)
            }
            finish()
        }

    }

}
