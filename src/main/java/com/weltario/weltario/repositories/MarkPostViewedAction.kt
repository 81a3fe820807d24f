/*
 * Awards a post's points once, recording a per-post flag so repeat calls skip the award.
 */
package com.weltario.weltario.repositories

import com.weltario.weltario.database.DaoProvider
import com.weltario.weltario.database.StatusData
import com.weltario.weltario.main.data.DataPost

class MarkPostViewedAction(private val post : DataPost ) : (DataPost) -> Unit{

    override fun invoke(t: DataPost) {
        // Reads the constructor's post, not the argument; blocks for the first query result, and
        // an empty list counts as not yet awarded.
        val alreadyGotPoint = DaoProvider.statusDao.queryStatus(StatusData.POINT_GOT_STATUS, post.post_id.toString())
            .blockingFirst().firstOrNull() == true
        if(!alreadyGotPoint) {
            DaoProvider.statusDao.inertStatus(StatusData.buildPostPointGotStatus(post.post_id, true))
            SelfUserRepository.addPoint(post.point)
        }
    }
}
