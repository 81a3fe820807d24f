/*
 * Applies an unfollow locally whatever value it receives: clears the user's following state,
 * stores a not-followed status and lowers the target's follower count by one.
 */
package com.weltario.weltario.repositories

import com.weltario.weltario.database.CounterData
import com.weltario.weltario.database.DaoProvider
import com.weltario.weltario.database.StatusData

class UnFollowUserAction(private val userId : Int) : (Any) -> Unit{
    override fun invoke(t: Any) {
        SelfUserRepository.modifyFollowing(false)
        DaoProvider.statusDao.inertStatus(StatusData.buildFollowStatus(userId, false))
        DaoProvider.counterDao.counterIncrement(CounterData.USER_FOLLOWER_COUNTER, userId.toString(), -1)
    }
}
