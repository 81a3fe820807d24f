/*
 * Counts a user's followers, followees, itineraries, pins and unread notifications.
 */
package com.weltario.weltario.main.data

import java.io.Serializable

/**
 * Only itineraries has no default and must always be supplied.
 */
data class DataUserStats(
    var followers: Int = 0,
    var followees: Int = 0,
    var has_followed: Boolean = false,
    var itineraries: Int,
    var pins: Int = 0,
    var notification_unread: Int = 0,
    val review_score: Float = 0f,
    val being_pinned: Int = 0
):Serializable {

}
