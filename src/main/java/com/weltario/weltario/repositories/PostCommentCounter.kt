/*
 * Adds one to the comment counter of the constructor's post for each comment passed in, ignoring
 * the comment's contents.
 */
package com.weltario.weltario.repositories

import com.weltario.weltario.database.CounterData
import com.weltario.weltario.database.DaoProvider
import com.weltario.weltario.main.data.DataComment

class PostCommentCounter(private val postId: Int): (DataComment) -> Unit{
    override fun invoke(it: DataComment) {
        DaoProvider.counterDao.counterIncrement(CounterData.POST_COMMENT_COUNTER, postId.toString(), 1)
    }

}
