/*
 * Builds a MultipleLanguage from a JSON object with zh_hans, zh_hant, en and ja members, using an
 * empty string for any language whose value cannot be read as text.
 */
package com.weltario.weltario.app

import com.google.gson.JsonDeserializationContext
import com.google.gson.JsonDeserializer
import com.google.gson.JsonElement
import com.weltario.weltario.main.data.MultipleLanguage
import java.lang.reflect.Type

class MultiLanguageDeSerializer : JsonDeserializer<MultipleLanguage> {
    override fun deserialize(
            json: JsonElement?,
            typeOfT: Type?,
            context: JsonDeserializationContext?
    ): MultipleLanguage {
        try {
            val asJsonObject = json!!.asJsonObject

            // A numeric value such as 5 becomes "5", while a JSON null or an object value becomes
            // the empty string.
            val zh_hans = asJsonObject["zh_hans"].asStringOrElse("")
            val zh_hant = asJsonObject["zh_hant"].asStringOrElse("")
            val en = asJsonObject["en"].asStringOrElse("")
            val ja = asJsonObject["ja"].asStringOrElse("")
            return MultipleLanguage(
                    zh_hans = zh_hans,
                    en = en,
                    zh_hant = zh_hant,
                    ja = ja
            )
        } catch (e: Exception) {
            // If the element is not an object, for example a bare string, all four languages come
            // back empty instead of failing the enclosing response.
            e.printStackTrace()
            return MultipleLanguage(
                    zh_hans = "",
                    en = "",
                    zh_hant = "",
                    ja = ""
            )
        }
    }
}
