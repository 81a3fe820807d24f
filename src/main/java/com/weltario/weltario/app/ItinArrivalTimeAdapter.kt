/*
 * Carries ItinArrivalTimeData through JSON as a single string field, written with the class's
 * toJsonString and read back with fromString.
 */
package com.weltario.weltario.app

import com.google.gson.TypeAdapter
import com.google.gson.stream.JsonReader
import com.google.gson.stream.JsonToken
import com.google.gson.stream.JsonWriter
import com.weltario.weltario.itin.data.ItinArrivalTimeData

class ItinArrivalTimeAdapter : TypeAdapter<ItinArrivalTimeData>() {
    override fun write(out: JsonWriter?, value: ItinArrivalTimeData?) {

        if (value == null) {
            out?.nullValue()
        } else {
            out?.value(ItinArrivalTimeData.toJsonString(value))
        }
    }

    override fun read(`in`: JsonReader?): ItinArrivalTimeData? {
        val token = `in`!!.peek()
        if (token == JsonToken.NULL) {
            `in`.nextNull()
            return null
        }
        // If fromString returns null or throws, the !! and the catch turn that into a printed
        // stack trace and a null result rather than a failed parse.
        try {
            val stringvalue = `in`.nextString()
            return ItinArrivalTimeData.fromString(stringvalue)!!
        } catch (e: Exception) {
            e.printStackTrace()
        }
        return null
    }
}
