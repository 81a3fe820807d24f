/*
 * Gson adapter that writes java.util.Currency as its ISO 4217 code string and reads it back, with
 * JSON null mapping to null.
 */
package com.weltario.weltario.app

import com.google.gson.TypeAdapter
import com.google.gson.stream.JsonReader
import com.google.gson.stream.JsonToken
import com.google.gson.stream.JsonWriter
import java.util.Currency

class CurrencyTypeAdapter: TypeAdapter<Currency>() {
    override fun write(out: JsonWriter?, value: Currency?) {
        out?.value(value?.currencyCode)
    }

    override fun read(reader: JsonReader?): Currency? {
        when (reader!!.peek()) {
            JsonToken.NULL -> {
                reader.nextNull()
            }
            else -> {
                // Currency.getInstance throws IllegalArgumentException for an unrecognized code
                // string, which fails the surrounding parse.
                return Currency.getInstance(reader.nextString())
            }
        }
        return null
    }
}
