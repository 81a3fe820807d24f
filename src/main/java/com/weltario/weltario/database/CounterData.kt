/*
 * Room entity that stores one integer count for each pair of type tag and object id. Companion
 * constants name the tags, and builders turn integer ids into the string objectId.
 */
package com.weltario.weltario.database

import androidx.room.Entity

/**
 * The composite key lets one object keep a separate row for each counter type.
 */
@Entity(primaryKeys = arrayOf("type", "objectId"))
class CounterData(
        val type:String,
        val objectId:String,
        val counter:Int
) {

    companion object {
        val POST_PIN_COUNTER = "PostPin_Counter"
        val POST_COMMENT_COUNTER = "PostComment_Counter"
        val USER_FOLLOWER_COUNTER = "UserFollowingCounter"
        val USER_FOLLOWEE_COUNTER = "UserFolloweeCounter"
        fun buildPostPinCounter(id:Int,counter:Int) : CounterData{
            return CounterData(type=CounterData.POST_PIN_COUNTER,objectId = id.toString(),counter = counter)
        }
        fun buildPostCommentCounter(id:Int,counter:Int) : CounterData{
            return CounterData(type=CounterData.POST_COMMENT_COUNTER,objectId = id.toString(),counter = counter)
        }
        /**
         * Tags its row with USER_FOLLOWER_COUNTER, the constant whose text is
         * "UserFollowingCounter".
         */
        fun buildUserFollowingCounter(userId:Int,counter:Int) : CounterData{
            return CounterData(type=CounterData.USER_FOLLOWER_COUNTER,objectId = userId.toString(),counter = counter)
        }
        fun buildUserFolloweeCounter(userId:Int,counter:Int) : CounterData{
            return CounterData(type=CounterData.USER_FOLLOWEE_COUNTER,objectId = userId.toString(),counter = counter)
        }
    }
}
