/*
 * Holds a duration as whole minutes and converts it to and from an "HH:MM" style string.
 */
package com.weltario.weltario.itin.data

import java.io.Serializable

class ItinDurationData(val timeInMinute:Int):Serializable {
    companion object{
        /**
         * Adds the hours times 60 to the minutes, so "1:30" gives 90 and "2" gives 120. Parts past
         * the second are ignored, and null input or any non-numeric part returns null.
         */
        fun fromString(timeString:String?):ItinDurationData? {
            if (timeString==null)
                return null

            var timeInMinute = 0
            try {
                timeString.split(":").forEachIndexed { i, s ->
                    if (i==0)
                        timeInMinute += s.toInt() * 60

                    if (i==1)
                        timeInMinute += s.toInt()
                }
            }catch (e:Exception){
                e.printStackTrace()
                return null
            }

            return ItinDurationData(timeInMinute)
        }

        /**
         * For example, 90 minutes prints as "01:30".
         */
        fun toString(data: ItinDurationData): String {
            val hours = data.timeInMinute / 60
            val minutes = data.timeInMinute % 60

            return "${String.format("%02d",hours)}:${String.format("%02d",minutes)}"
        }
    }
}
