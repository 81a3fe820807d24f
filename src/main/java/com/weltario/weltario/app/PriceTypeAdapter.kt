/*
 * Converts PRICE_TYPE values to and from the integer codes 1, 2 and 3 that Gson reads and writes
 * in JSON. write and read share one mapping, so a value written and read back comes out unchanged.
 */
package com.weltario.weltario.app

import com.google.gson.TypeAdapter
import com.google.gson.stream.JsonReader
import com.google.gson.stream.JsonWriter
import com.weltario.weltario.shop.Dataclasses.PRICE_TYPE

class PriceTypeAdapter : TypeAdapter<PRICE_TYPE>() {

    override fun write(out: JsonWriter?, value: PRICE_TYPE?) {
        if (value == null) out?.nullValue() else
            out?.value(
                    when (value){
                        PRICE_TYPE.CASH -> 1
                        PRICE_TYPE.CASH_POINT -> 2
                        PRICE_TYPE.POINT_ONY -> 3
                    }
            )
    }

    override fun read(reader: JsonReader?): PRICE_TYPE {
        val value = reader!!.nextInt()
        // Any code other than 1 to 3 throws, which aborts the parse of the whole enclosing object.
        return when (value){
            1 -> PRICE_TYPE.CASH
            2 -> PRICE_TYPE.CASH_POINT
            3 -> PRICE_TYPE.POINT_ONY
            else -> throw Exception("unexpected price type")
        }
    }

}
