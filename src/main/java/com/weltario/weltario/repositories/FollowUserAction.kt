/*
 * Records a follow of userId locally, whatever its input: it marks following in
 * SelfUserRepository, stores a follow status and adds one to that user's follower counter.
 */
package com.weltario.weltario.repositories

import com.weltario.weltario.database.CounterData
import com.weltario.weltario.database.DaoProvider
import com.weltario.weltario.database.StatusData

class FollowUserAction(private val userId: Int) : (Any) -> Unit {
    override fun invoke(it: Any) {
        SelfUserRepository.modifyFollowing(true)
        DaoProvider.statusDao.inertStatus(StatusData.buildFollowStatus(userId, true))
        DaoProvider.counterDao.counterIncrement(CounterData.USER_FOLLOWER_COUNTER, userId.toString(), 1)
    }
}
