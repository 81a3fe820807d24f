/*
 * Gson adapter for a list of DataFile that turns a JSON null into an empty list and otherwise
 * passes the array, in both directions, to its own default Gson instance.
 */
package com.weltario.weltario.app

import android.util.Log

import com.google.gson.Gson
import com.google.gson.TypeAdapter
import com.google.gson.reflect.TypeToken
import com.google.gson.stream.JsonReader
import com.google.gson.stream.JsonToken
import com.google.gson.stream.JsonWriter
import com.weltario.weltario.main.data.DataFile

class TypeAdapterDataFile : TypeAdapter<List<DataFile>>() {

    val gson = Gson()

    override fun read(reader: JsonReader?): List<DataFile> {
        if (reader!!.peek() == JsonToken.NULL){
            Log.d("gson", "TypeAdapterDataFile face null")
            return emptyList()
        }
        Log.d("gson", reader.toString())

        // getParameterized builds List<DataFile> at runtime; with the erased List type alone, Gson
        // would fill the list with maps instead of DataFile objects.
        return gson.fromJson(reader, TypeToken.getParameterized(List::class.java, DataFile::class.java).type)
    }

    override fun write(writer: JsonWriter?, dataFiles: List<DataFile>?) {
        // The list is serialized to a string first and spliced in raw through jsonValue; a null
        // list becomes the text null.
        writer?.jsonValue(gson.toJson(dataFiles))
    }
}
