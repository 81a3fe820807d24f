/*
 * Serializable value pairing a user id and its DataUser with an itinerary id.
 */
package com.weltario.weltario.main.data

import java.io.Serializable

data class ItineraryCollaborate(
    val user_id : Int,
    val user : DataUser,
    val itinerary_id : Int
) : Serializable
