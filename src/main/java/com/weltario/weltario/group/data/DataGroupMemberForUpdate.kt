/*
 * Carries a group member's profile, contact and social media fields together with group_id and
 * status as one Serializable value.
 */
package com.weltario.weltario.group.data

import java.io.Serializable

/**
 * Every property is a nullable var defaulting to null, so a caller can set any subset of them.
 */
data class DataGroupMemberForUpdate (
        var name: String? = null,
        var language: String? = null,
        var gender: Int? = null,
        var age: Int? = null,
        var contact1: String? = null,
        var contact2: String? = null,
        var contact3: String? = null,
        var contact4: String? = null,
        var social_media1: String? = null,
        var social_media2: String? = null,
        var description: String? = null,

        var group_id: Int? = null,
        var status: Int? = null
) : Serializable
