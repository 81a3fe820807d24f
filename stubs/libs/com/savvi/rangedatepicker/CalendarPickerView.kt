// Replaces com.savvi.rangedatepicker.CalendarPickerView (not served).
// Working replacement: a scrolling list of month grids from the min date (inclusive) to the max date
// (exclusive). SINGLE mode selects one day; RANGE mode selects a first day, then a later day closes the
// range (an earlier day starts a new one); selectedDates holds every day of the range.
package com.savvi.rangedatepicker

import android.content.Context
import android.graphics.Color
import android.text.format.DateFormat
import android.util.AttributeSet
import android.view.Gravity
import android.widget.LinearLayout
import android.widget.ScrollView
import android.widget.TextView
import java.util.Calendar
import java.util.Date
import java.util.Locale

class CalendarPickerView @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null) : ScrollView(context, attrs) {

    enum class SelectionMode { SINGLE, MULTIPLE, RANGE }

    inner class FluentInitializer {
        fun inMode(mode: SelectionMode): FluentInitializer {
            this@CalendarPickerView.mode = mode
            selected.clear()
            render()
            return this
        }

        fun withSelectedDate(date: Date): FluentInitializer {
            select(dayOf(date))
            return this
        }
    }

    private val months = LinearLayout(context).apply { orientation = LinearLayout.VERTICAL }
    private var mode = SelectionMode.SINGLE
    private var minDay = dayOf(Date())
    private var maxDay = minDay // exclusive
    private val selected = mutableListOf<Calendar>()

    init {
        addView(months)
    }

    fun init(minDate: Date, maxDate: Date): FluentInitializer {
        minDay = dayOf(minDate)
        maxDay = dayOf(maxDate)
        selected.clear()
        render()
        return FluentInitializer()
    }

    /** The selected days in order; in RANGE mode every day from the first to the last. */
    val selectedDates: List<Date>
        get() {
            if (mode != SelectionMode.RANGE || selected.size < 2) return selected.map { it.time }
            val out = mutableListOf<Date>()
            val day = selected.first().clone() as Calendar
            while (!day.after(selected.last())) {
                out.add(day.time)
                day.add(Calendar.DAY_OF_MONTH, 1)
            }
            return out
        }

    val selectedDate: Date?
        get() = selected.firstOrNull()?.time

    private fun dayOf(date: Date): Calendar = Calendar.getInstance().apply {
        time = date
        set(Calendar.HOUR_OF_DAY, 0); set(Calendar.MINUTE, 0); set(Calendar.SECOND, 0); set(Calendar.MILLISECOND, 0)
    }

    private fun select(day: Calendar) {
        when (mode) {
            SelectionMode.SINGLE -> { selected.clear(); selected.add(day) }
            SelectionMode.MULTIPLE -> if (selected.removeAll { it == day }.not()) { selected.add(day); selected.sort() }
            SelectionMode.RANGE -> if (selected.size == 1 && !day.before(selected[0])) selected.add(day)
                else { selected.clear(); selected.add(day) }
        }
        render()
    }

    private fun isSelected(day: Calendar): Boolean =
        if (mode == SelectionMode.RANGE && selected.size == 2) !day.before(selected[0]) && !day.after(selected[1])
        else selected.any { it == day }

    private fun render() {
        months.removeAllViews()
        val month = (minDay.clone() as Calendar).apply { set(Calendar.DAY_OF_MONTH, 1) }
        while (month.before(maxDay)) {
            months.addView(TextView(context).apply {
                text = DateFormat.format("MMMM yyyy", month)
                gravity = Gravity.CENTER
                setPadding(0, 24, 0, 12)
            })
            val day = month.clone() as Calendar
            var row: LinearLayout? = null
            // Leading blanks put the first day under its weekday column.
            val lead = (day.get(Calendar.DAY_OF_WEEK) - day.firstDayOfWeek + 7) % 7
            repeat(lead) { row = addCell(row, null) }
            while (day.get(Calendar.MONTH) == month.get(Calendar.MONTH)) {
                row = addCell(row, day.clone() as Calendar)
                day.add(Calendar.DAY_OF_MONTH, 1)
            }
            while (row != null && row!!.childCount < 7) row = addCell(row, null)
            month.add(Calendar.MONTH, 1)
        }
    }

    /** Adds one cell to the week row, starting a new row when it is full; returns the row in use. */
    private fun addCell(current: LinearLayout?, day: Calendar?): LinearLayout {
        val row = current?.takeIf { it.childCount < 7 } ?: LinearLayout(context).also { months.addView(it) }
        row.addView(TextView(context).apply {
            gravity = Gravity.CENTER
            setPadding(0, 16, 0, 16)
            if (day != null) {
                text = String.format(Locale.getDefault(), "%d", day.get(Calendar.DAY_OF_MONTH))
                val selectable = !day.before(minDay) && day.before(maxDay)
                isEnabled = selectable
                setTextColor(if (!selectable) Color.LTGRAY else if (isSelected(day)) Color.WHITE else Color.BLACK)
                if (selectable && isSelected(day)) setBackgroundColor(Color.DKGRAY)
                if (selectable) setOnClickListener { select(day) }
            }
        }, LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.WRAP_CONTENT, 1f))
        return row
    }
}
