/*
 * Converts values Room cannot store directly into columns and back: lists become JSON text through
 * one shared Gson instance, dates become epoch milliseconds, and enums become their names. Each
 * reading method builds a parameterized List type so Gson yields typed elements, while lists are
 * written by fromList or, for opening lists, by opening.
 */
package com.weltario.weltario.database

import androidx.room.TypeConverter
import com.google.gson.Gson
import com.google.gson.reflect.TypeToken
import com.weltario.weltario.main.data.DataCityLevel
import com.weltario.weltario.main.data.DataFile
import com.weltario.weltario.main.data.DataLocationTypeTag
import com.weltario.weltario.main.data.DataOpening
import com.weltario.weltario.main.data.InternalCityLevel
import com.weltario.weltario.main.data.ProfileImage
import com.weltario.weltario.shop.Dataclasses.ShopItem
import java.util.Date

class TypeConvertor {
    val gson = Gson()

    @TypeConverter
    fun fromList(list: List<Any>?): String = if (list == null) gson.toJson(emptyList<Any>()) else gson.toJson(list)


    @TypeConverter
    fun toItemOptionValue(s: String?): List<ShopItem.ItemOption>? {
        // getParameterized builds List<ItemOption> at runtime; without it Gson would fill the list
        // with generic maps instead of ItemOption objects.
        val listType = TypeToken.getParameterized(List::class.java, ShopItem.ItemOption::class.java).type
        return gson.fromJson(s, listType)
    }

    @TypeConverter
    fun toItemSkuList(s: String?): List<ShopItem.ItemSku>? {
        val listType = TypeToken.getParameterized(List::class.java, ShopItem.ItemSku::class.java).type
        return gson.fromJson(s, listType)
    }
    @TypeConverter
    fun toItemOptionList(s: String?): List<ShopItem.ItemOption.ItemOptionValue>? {
        val listType = TypeToken.getParameterized(List::class.java, ShopItem.ItemOption.ItemOptionValue::class.java).type
        return gson.fromJson(s, listType)
    }

    @TypeConverter
    fun toFileList(s: String?): List<DataFile>? {
        val listType = TypeToken.getParameterized(List::class.java, DataFile::class.java).type
        return gson.fromJson(s, listType)
    }
    @TypeConverter
    fun toTagList(s: String?): List<DataLocationTypeTag>? {
        val listType = TypeToken.getParameterized(List::class.java, DataLocationTypeTag::class.java).type
        return gson.fromJson(s, listType)
    }

    @TypeConverter
    fun toCityLevel(s: String?): List<DataCityLevel>? {
        val listType = TypeToken.getParameterized(List::class.java, DataCityLevel::class.java).type
        return gson.fromJson(s, listType)
    }

    @TypeConverter
    fun fromTimestamp(value: Long?): Date? {
        // Null passes through both ways; otherwise the column holds milliseconds since the epoch.
        return value?.let { Date(it) }
    }

    @TypeConverter
    fun toProfileImageList(s: String?): List<ProfileImage>? {
        val listType = TypeToken.getParameterized(List::class.java, ProfileImage::class.java).type
        return gson.fromJson(s, listType)
    }
    @TypeConverter
    fun enumToString(enum: Enum<*>) = enum.name
    // Unknown names fall back to MAIN
    @TypeConverter
    fun stringToCityLevelListType(s: String) = InternalCityLevel.LIST_TYPE.values().find { it.name == s } ?: InternalCityLevel.LIST_TYPE.MAIN

    @TypeConverter
    fun dateToTimestamp(date: Date?): Long? {
        return date?.time
    }
    @TypeConverter
    fun opening(openings: List<DataOpening>?) : String = gson.toJson(openings)

    @TypeConverter
    fun toOpening(s: String?) : List<DataOpening>?{
        val listType = TypeToken.getParameterized(List::class.java, DataOpening::class.java).type
        return gson.fromJson(s, listType)
    }
}
