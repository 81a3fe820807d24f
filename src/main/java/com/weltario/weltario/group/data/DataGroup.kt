/*
 * Holds one group as a single value: its creator, destination city, departure, participant limits,
 * spending figures, optional itinerary and image, and its members, discussions and questions.
 */
package com.weltario.weltario.group.data

import com.weltario.weltario.main.data.DataCity
import com.weltario.weltario.main.data.DataFile
import com.weltario.weltario.main.data.DataUser
import com.weltario.weltario.main.data.DataUserItin

import java.io.Serializable
import java.util.Date

/**
 * Serializable, so the whole object graph, nested users, cities and lists included, is written in
 * one pass, and each nested object must be Serializable too. Only my_status is var, so it alone
 * can change after construction.
 */
data class DataGroup(
    val id: Int,
    val status: Int,
    var my_status: Int,
    val user_id: Int,
    val user: DataUser,
    val group_name: String,
    val destination_city_id: String,
    val destination_city: DataCity,
    val departure: String,
    val number_of_participant_max: Int,
    val number_of_participant: Int,
    val departure_date: Date,
    val expenditure: Int,
    val expenditure_rating: Int,
    val group_description: String,
    val itinerary_id: Int?,
    val itinerary: DataUserItin?,
    val image: DataFile?,
    val group_owner: DataGroupMember,
    val group_members: List<DataGroupMember>,
    val group_discussions: List<DataGroupDiscussion>,
    val group_questions: List<DataGroupQuestion>,
) : Serializable
