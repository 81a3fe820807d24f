package com.weltario.weltario.app

import com.google.gson.JsonElement
import com.google.gson.JsonObject
import com.google.gson.reflect.TypeToken

// -----------------------------------------------------------------------------
// EXTENSION FUNCTIONS
// -----------------------------------------------------------------------------

fun JsonElement.asIntOrElse(default: Int): Int {
    // asInt truncates a JSON number, so 1.5 gives 1, but the string "1.5" throws and gives the
    // default. JsonNull and objects also give the default.
    return try {
        this.asInt
    } catch (e: Exception) {
        default
    }
}

fun JsonElement.asIntOrNull(): Int? {
    return try {
        this.asInt
    } catch (e: Exception) {
        null
    }
}

fun JsonElement.asFloatOrElse(default: Float): Float {
    return try {
        this.asFloat
    } catch (e: Exception) {
        default
    }
}

/**
 * A JSON number gives its text, so 12 gives "12". JsonNull and objects give the default.
 */
fun JsonElement.asStringOrElse(default: String): String {
    return try {
        this.asString
    } catch (e: Exception) {
        default
    }
}

fun JsonElement.asStringOrNull(): String? {
    return try {
        this.asString
    } catch (e: Exception) {
        null
    }
}

/**
 * has() is true for an explicit JSON null, so that case returns JsonNull, not Kotlin null.
 */
fun JsonObject.getOrNull(name: String): JsonElement? {
    return if (this.has(name)) {
        this.get(name)
    } else {
        null
    }
}

// -----------------------------------------------------------------------------
// INLINE DESERIALIZER HELPER
// -----------------------------------------------------------------------------

private inline fun <reified T> deserializerOf() = NullasEmptyListDeSerializer(object : TypeToken<T>() {})
