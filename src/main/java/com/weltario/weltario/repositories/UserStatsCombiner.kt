/*
 * Writes a follow flag and follower and followee counts into a user's stats, returning that same
 * user object changed in place rather than a copy.
 */
package com.weltario.weltario.repositories

import com.weltario.weltario.main.data.DataUser

import io.reactivex.functions.Function4

class UserStatsCombiner : Function4<DataUser, Boolean, Int, Int, DataUser> {
    override fun apply(user: DataUser, has_followed: Boolean, followers: Int, followee: Int): DataUser {
        user.stats.has_followed = has_followed
        user.stats.followers = followers
        user.stats.followees = followee
        return user
    }
}
