/*
 * Serializable record of a user id, an itinerary_id and a DataUser, each of which may be null.
 */
package com.weltario.weltario.main.data

import java.io.Serializable

data class DataItinCloneInfo(val userid: Int?, val itinerary_id: Int?, val user: DataUser?) : Serializable
