package com.weltario.weltario.itin.viewModels

import java.text.SimpleDateFormat
import java.util.Calendar

fun String.ddmmyyyyToCalendar(): Calendar? {
    val calendar = Calendar.getInstance()
    val format = SimpleDateFormat("dd-MM-yyyy")

    // Returns null when parsing fails; lenient parsing rolls overflowing days forward.
    try {
        calendar.time = format.parse(this)
        return calendar
    } catch (e: Exception) {
        e.printStackTrace()
    }
    return null
}
