package com.weltario.weltario.hotel.dataclasses

import android.annotation.SuppressLint
import com.weltario.weltario.utility.Util
import java.io.Serializable
import java.util.Calendar

@SuppressLint("ParcelCreator")
class HotelMeta : Serializable {
    var adult: Int = 2
    var child: Int = 0
    var startDate: String = ""
    var endDate: String = ""
    var rooms: Int = 1

    // Does nothing; dates are only set through the String setters
    fun setStartDate(calender: Long) {
    }

        /**
         * Defaults to a one-night stay: check-in tomorrow, check-out the day after.
         */
        init {
            val today = Calendar.getInstance()
            today.add(Calendar.DATE, 1)
            startDate = Util.calenderToddmmyyyy(today)
            val tommrow = Calendar.getInstance()
            tommrow.add(Calendar.DATE, 2)
            endDate = Util.calenderToddmmyyyy(tommrow)
        }
    }
