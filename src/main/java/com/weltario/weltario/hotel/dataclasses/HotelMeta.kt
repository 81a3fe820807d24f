/*
 * Holds stay details for a search, defaulting to two adults, no children, one room and dates built
 * by Util for a one-night stay starting tomorrow.
 */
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
         * Runs after the property initializers above, so it replaces the empty dates with today
         * plus one day and today plus two days.
         */
        init {
            val checkIn = Calendar.getInstance()
            checkIn.add(Calendar.DATE, 1)
            startDate = Util.calenderToddmmyyyy(checkIn)
            // A fresh Calendar is used so the two-day offset counts from now rather than from the
            // check-in date.
            val checkOut = Calendar.getInstance()
            checkOut.add(Calendar.DATE, 2)
            endDate = Util.calenderToddmmyyyy(checkOut)
        }
    }
