/*
 * Models a notification record with its app texts, optional follower and read state, plus a typed
 * view of its raw trigger code.
 */
package com.weltario.weltario.main.data

import java.util.Date

class DataNotification(
    val notification_id: String,
    val ctime: Date,
    val app: App,
    val userid: Int?,
    val follower: DataUser?,
    val trigger: String,
    val mtime: Long,
    val unread: Boolean,
    val id: String
) {
    enum class TRIGGER { FOLLOW, POST_APPROVE }

    /**
     * Recomputed on each read; unknown trigger codes give null.
     */
    val trigger_2 : TRIGGER?
    get() = when(trigger) {
        "ACTION_FOLLOW" -> TRIGGER.FOLLOW
        "POST_STATUS_APPROVED" ->  TRIGGER.POST_APPROVE
        else -> null
    }

    data class App(val body: MultipleLanguage, val subject: MultipleLanguage)
}
