/*
 * Stateless helpers for formatting dates and durations, validating input and reading device and
 * Context details. Each date helper builds its own SimpleDateFormat with the default locale and
 * time zone, so no formatter is shared between threads.
 */
package com.weltario.weltario.utility

import android.app.Activity
import android.content.Context
import android.content.ContextWrapper
import android.os.Build
import android.util.Patterns
import android.widget.Toast

import com.weltario.weltario.R

import java.text.SimpleDateFormat
import java.util.Calendar
import java.util.Date

class Util {

    companion object {

        val currentDateTimeSecondMillisecond: String
            get() {
                // The pattern yields 18 characters: 8 date digits, an underscore and 9 time digits
                // including milliseconds.
                val df = SimpleDateFormat("yyyyMMdd_HHmmssSSS")
                return df.format(Date())
            }

        val currentDateTimeSecond: String
            get() {
                val df = SimpleDateFormat("yyyyMMdd_HHmmss")
                return df.format(Date())
            }

        fun calenderToddmmyyyy(c: Calendar): String {
            val sdf = SimpleDateFormat("dd-MM-yyyy")
            return sdf.format(c.getTime() )
        }

        fun ddmmyyyyToCalender(s: String): Calendar {
            // parse throws ParseException on text it cannot read. It is lenient by default, so day
            // 32 of month 01 rolls over into month 02.
            val calender = SimpleDateFormat("dd-MM-yyyy").parse(s)
            return Calendar.getInstance().apply { time = calender }
        }

        fun isEmail(text: String): Boolean {
            return Patterns.EMAIL_ADDRESS.matcher(text).matches()
        }

        fun showToast(context: Context, text: String) {
            Toast.makeText(context, text, Toast.LENGTH_LONG).show()
        }


        fun convertDPtoPX(dp: Int, context: Context):Int {
            val res = context.resources
            // The fractional density is kept: 240 dpi gives 1.5, so 10dp becomes 15px.
            return Math.round(dp * res.displayMetrics.density)
        }



        fun scanForActivity(context: Context?): Activity? {
            // Walks down the ContextWrapper chain through baseContext until it finds an Activity.
            // A null input, or a Context that is neither an Activity nor a wrapper, gives null.
            return when (context) {
                is Activity -> context
                is ContextWrapper -> scanForActivity(context.baseContext)
                else -> null
            }
        }

        fun getDeviceName(): String {
            val manufacturer = Build.MANUFACTURER
            val model = Build.MODEL

            val modelLower = model.toLowerCase()
            val manufacturerLower = manufacturer.toLowerCase()


            // The prefix test ignores case. Manufacturer "maker" gives "Maker Z1" both with model
            // "maker Z1" and with model "Z1".
            return if (modelLower.startsWith(manufacturerLower)) {
                capitalize(model)
            } else {
                capitalize(manufacturer) + " " + model
            }
        }

        private fun capitalize(s: String?): String {
            if (s == null || s.length == 0) {
                return ""
            }
            val first = s[0]
            return if (Character.isUpperCase(first)) {
                s
            } else {
                Character.toUpperCase(first) + s.substring(1)
            }
        }

        fun minuteToDisplayTime(context: Context, minute : Int) : String{
            val hour = minute/60
            // This local shadows the parameter. 125 gives 2 hours and 5 minutes, shown as 2, the
            // hours string, 5 and the minutes string; 120 drops the minute part, and 45 shows
            // minutes only.
            val minute = minute%60
            return if ( hour > 0 ){
                if (minute == 0)
                    "$hour${context.getString(R.string.hours)}"
                else
                    "$hour${context.getString(R.string.hours)}$minute${context.getString(R.string.minutes)}"
            }
            else
                "$minute${context.getString(R.string.minutes)}"
        }
    }
}
