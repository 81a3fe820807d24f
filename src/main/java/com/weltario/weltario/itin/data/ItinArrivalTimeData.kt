/*
 * Converts a clock time held in a Calendar to and from "HH:mm" text, giving null when conversion
 * fails.
 */
package com.weltario.weltario.itin.data

import java.io.Serializable
import java.text.SimpleDateFormat
import java.util.Calendar

class ItinArrivalTimeData(val calendar: Calendar): Serializable {
	companion object {
		fun fromString(s: String): ItinArrivalTimeData? {
			val calendar = Calendar.getInstance()
			val formatter = SimpleDateFormat("HH:mm")

			try {
				// Only the hour and minute are parsed, so "09:30" yields 09:30 on the epoch date,
				// and bad input returns null.
				calendar.time = formatter.parse(s)
				return ItinArrivalTimeData(calendar)
			} catch (e: Exception) {
				return null
			}
		}

		fun toJsonString(data: ItinArrivalTimeData): String? {
			val formatter = SimpleDateFormat("HH:mm")

			try {
				return formatter.format(data.calendar.time)
			} catch (e: Exception) {
				e.printStackTrace()
			}

			return null
		}
	}
}
