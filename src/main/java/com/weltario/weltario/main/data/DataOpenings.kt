/*
 * Holds a week of opening intervals per day and renders them as text, one line per interval,
 * labelled with localized day names from Monday to Sunday.
 */
package com.weltario.weltario.main.data

import android.content.Context
import com.weltario.weltario.R
import java.io.Serializable

class DataOpenings(val wed: List<DataOpening>?, val sun: List<DataOpening>?, val fri: List<DataOpening>?, val tue: List<DataOpening>?, val mon: List<DataOpening>?, val thu: List<DataOpening>?, val sat: List<DataOpening>?) : Serializable {

     fun parseToString(context: Context): String {
         val days = listOf(context.getString(R.string.monday),context.getString(R.string.tuesday),context.getString(R.string.wednesday),context.getString(R.string.thursday),context.getString(R.string.friday),context.getString(R.string.saturday),context.getString(R.string.sunday))
         // Same order as days, because both lists are read by one index.
         val openingsLists = listOf(mon,tue,wed,thu,fri,sat,sun)
         val string = StringBuilder()
         for((i,day) in days.withIndex()) {
             val openings = openingsLists[i]
             // Null or empty days add no line, so an all-empty week yields an empty string.
             if(openings==null||openings.isEmpty()) continue

             for(opening in openings) {
                 string.append("$day : ${opening.start} - ${opening.end}\n")
             }
         }
       return string.toString()
    }
}
