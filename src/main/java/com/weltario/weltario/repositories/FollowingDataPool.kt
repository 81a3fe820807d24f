/*
 * Pages through the followers or followees of userID for a GeneralDataPool. The type chosen at
 * construction selects which MainRepository list call gets the cursor and hit values.
 */
package com.weltario.weltario.repositories

import com.weltario.weltario.Constants
import com.weltario.weltario.database.DaoProvider
import com.weltario.weltario.database.StatusDao
import com.weltario.weltario.main.data.DataUser
import com.weltario.weltario.main.data.ReturnQuery
import io.reactivex.Observable

class FollowingDataPool(val type: Int,val userID:Int) : GeneralDataPool<Observable<DataUser>>() {
    private val statusDao: StatusDao = DaoProvider.statusDao

    init {
        // Any type other than the two allowed values fails at construction. Because type is a val,
        // the else branch in createDataCall is not reached.
        if (type != Constants.TYPE_FOLLOWER&&type != Constants.TYPE_FOLLOWEE)
            throw IllegalArgumentException()
    }

    override fun createDataCall(
            cursor: Int,
            hit: Int
    ): Observable<Resource<ReturnQuery<Observable<DataUser>>>> {
        return when(type){
            Constants.TYPE_FOLLOWER->{
                MainRepository.listOthersFollowers(userId = userID,cursor = cursor,hit = hit)
            }
            Constants.TYPE_FOLLOWEE->{
                MainRepository.listOthersFollowees(userId = userID,cursor = cursor,hit = hit)
            }
            else->throw IllegalStateException()
        }
    }
}
