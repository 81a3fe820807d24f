/*
 * Stores boolean flags as Room rows keyed by flag type and object id; the companion builders take
 * the type from its constants and turn an Int id into its string form.
 */
package com.weltario.weltario.database

import androidx.room.Entity

/**
 * The composite key keeps one row per type and id, so id 7 can hold both a follow flag and a pin
 * flag.
 */
@Entity(primaryKeys = ["type", "objectId"])
class StatusData(val type: String, val objectId: String, val status: Boolean){
    companion object{
       val FOLLOW_STATUS = "Following_status"
       val POINT_GOT_STATUS = "point_status"
       val POST_PINNED_STATUS = "post_pin"
       val ITEM_WISH_STATUS = "item_wished"

        fun buildPostPointGotStatus(id: Int , postViewed:Boolean) = StatusData(POINT_GOT_STATUS, id.toString(), postViewed)
        fun buildPostPinnedStatus(id: Int , pinned:Boolean) = StatusData(POST_PINNED_STATUS, id.toString(), pinned)
        fun buildFollowStatus(id: Int , followed:Boolean) = StatusData(FOLLOW_STATUS, id.toString(), followed)
        fun buildItemWishStatus(id: Int , wished:Boolean) = StatusData(ITEM_WISH_STATUS, id.toString(), wished)
    }
}
