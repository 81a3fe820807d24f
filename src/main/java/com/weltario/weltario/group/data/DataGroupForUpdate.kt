/*
 * Bundles a group's editable details with an owner record into one Serializable value.
 */
package com.weltario.weltario.group.data

import com.weltario.weltario.main.data.DataFile

import java.io.Serializable

/**
 * Every field is var, so an instance can be edited in place.
 */
data class DataGroupForUpdate (
        var group_name: String,
        var destination_city_id: String,
        var departure: String,
        var number_of_participant_max: Int,
        var departure_date: String,
        var expenditure: Int,
        var group_description: String,
        var itinerary_id: Int?,
        var image: DataFile?,
        var group_owner : DataGroupMemberForUpdate
): Serializable
