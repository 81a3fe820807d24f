/*
 * Holds one group member's profile and contact data, linked DataUser and owner flag as a
 * Serializable value.
 */
package com.weltario.weltario.group.data

import com.weltario.weltario.main.data.DataUser

import java.io.Serializable

/**
 * contact1 is required; contact2 to contact4, both social_media fields and description may be
 * null.
 */
data class DataGroupMember(
        val id: String,
        val name: String,
        val language: String,
        val status: Int,
        val gender: Int,
        val age: Int,
        val contact1: String,
        val contact2: String?,
        val contact3: String?,
        val contact4: String?,
        val social_media1: String?,
        val social_media2: String?,
        val description: String?,
        val user : DataUser,
        val is_group_owner : Boolean
) : Serializable
