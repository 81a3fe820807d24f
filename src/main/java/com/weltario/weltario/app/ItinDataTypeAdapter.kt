/*
 * Carries ItinDurationData through JSON as a single string field, written by the companion's
 * toString and read back by fromString.
 */
package com.weltario.weltario.app

import com.google.gson.TypeAdapter
import com.google.gson.stream.JsonReader
import com.google.gson.stream.JsonToken
import com.google.gson.stream.JsonWriter
import com.weltario.weltario.itin.data.ItinDurationData

class ItinDataTypeAdapter : TypeAdapter<ItinDurationData>() {
    override fun read(`in`: JsonReader?): ItinDurationData? {
        val token = `in`!!.peek()
        if (token == JsonToken.NULL) {
            `in`.nextNull()
            return null
        }
        // nextString also accepts a number token as text; a fromString result that is null or
        // throws is printed and read as null.
        try {
            val stringvalue = `in`.nextString()
            return ItinDurationData.fromString(stringvalue)!!
        } catch (e: Exception) {
            e.printStackTrace()
        }
        return null
    }

    override fun write(out: JsonWriter?, value: ItinDurationData?) {

        if (value == null) {
            out?.nullValue()
        } else {
            out?.value(ItinDurationData.toString(value))
        }
    }
}
