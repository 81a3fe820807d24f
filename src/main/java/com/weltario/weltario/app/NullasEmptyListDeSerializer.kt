/*
 * Deserializes a JSON array into a List<T> by handing each element to the Gson context with the
 * stored type token. A non-array element, such as an object, yields an empty list instead of an
 * error.
 */
package com.weltario.weltario.app

import android.util.Log
import com.google.gson.JsonDeserializationContext
import com.google.gson.JsonDeserializer
import com.google.gson.JsonElement
import com.google.gson.reflect.TypeToken
import java.lang.reflect.Type

class NullasEmptyListDeSerializer<T>(val typeToken: TypeToken<T>) : JsonDeserializer<List<T>> {
    override fun deserialize(
        json: JsonElement?,
        typeOfT: Type?,
        context: JsonDeserializationContext?
    ): List<T> {
        val list = ArrayList<T>()
        Log.d("gson", json.toString())
        if (json!!.isJsonArray) {
            val arr = json.asJsonArray
            for (i in arr) {
                // Each element is read as typeToken's type, so with T = DataCity an array of three
                // objects gives three DataCity values.
                list.add(context!!.deserialize<T>(i, typeToken.type))
            }
        }
        if (json.isJsonNull) {
            Log.d("gson", "NullasEmptyListDeSerializer face null")
        }
        return list
    }

}
