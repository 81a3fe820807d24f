/*
 * Writes java.util.Date to JSON as epoch milliseconds. On reading it accepts a millisecond number,
 * a numeric string or a day-month-year string, and turns anything else into null.
 */
package com.weltario.weltario.app

import android.util.Log
import com.google.gson.TypeAdapter
import com.google.gson.stream.JsonReader
import com.google.gson.stream.JsonToken
import com.google.gson.stream.JsonWriter
import java.text.SimpleDateFormat
import java.util.Date

class MyDateTypeAdapter : TypeAdapter<Date>() {


    override fun write(out: JsonWriter, value: Date?) {

        if (value == null) {
            out.nullValue()
        } else {
            out.value(value.time)
        }
    }

    /**
     * An object or array is skipped whole so the reader stays on the next field, and the date
     * becomes null.
     */
    override fun read(`in`: JsonReader?): Date? {
        when (`in`!!.peek()) {
            JsonToken.NULL -> {
                `in`.nextNull()
                return null
            }
            JsonToken.STRING -> return parseStringToDate(`in`.nextString())
            JsonToken.NUMBER -> return Date(`in`.nextLong())
            else -> {
                `in`.skipValue()
                return null
            }
        }

    }

    /**
     * Tries three readings in turn: "1500" becomes 1500 ms after the epoch, then dd-MM-yyyy, then
     * dd/MM/yyyy. With leniency off, day 32 is rejected rather than rolled into the next month.
     * When all three fail, the string is logged and null is returned.
     */
    private fun parseStringToDate(dateString: String): Date? {
        try {
            val millis = dateString.toLong()
            return Date(millis)
        } catch (e: Exception) {
        }

        try {
            val format = SimpleDateFormat("dd-MM-yyyy")
            format.isLenient = false
            return format.parse(dateString)
        } catch (e: Exception) {
        }

        try {
            val format = SimpleDateFormat("dd/MM/yyyy")
            format.isLenient = false
            return format.parse(dateString)
        } catch (e: Exception) {
        }

        Log.e("API", "error formatting date with String $dateString ")
        return  null
    }


}
