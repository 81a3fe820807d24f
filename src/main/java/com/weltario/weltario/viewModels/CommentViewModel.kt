/*
 * Lists the comments of one post page by page and posts new comments to it. `init` must set the
 * post id before any page is loaded or a comment is sent, because both read `postID` when they
 * run.
 */
package com.weltario.weltario.viewModels

import androidx.lifecycle.ViewModel

import com.weltario.weltario.app.WeltarioPreferenceManager
import com.weltario.weltario.main.data.DataComment
import com.weltario.weltario.main.data.DataCommentRequest
import com.weltario.weltario.repositories.EventWithPayload
import com.weltario.weltario.repositories.GeneralDataPool
import com.weltario.weltario.repositories.MainRepository
import com.weltario.weltario.repositories.Resource
import com.weltario.weltario.repositories.SelfUserRepository

import io.reactivex.Observable

class CommentViewModel: ViewModel() {

    /**
     * Holds -1 until `init` is called.
     */
    private var postID = -1

    fun init(pos_id: Int) {
        postID = pos_id
    }

    /**
     * The pool is created on first use. `postID` is read inside each `createDataCall`, so the
     * value set at that moment is the one sent.
     */
    private val repos by lazy {
        object : GeneralDataPool<DataComment>() {
            override fun createDataCall(cursor: Int, hit: Int)
                    = MainRepository.listComment(postID, cursor, hit)
        }
    }


    fun getMore() {
        repos.getMore()
    }


    val obs: Observable<EventWithPayload<DataComment>> get() = repos.dataObservalbe

    /**
     * The comment request is only chained after `loggedInCheck` completes. If that check errors,
     * no comment is posted. The locale is read when `comment` is called.
     */
    fun comment(text: String): Observable<Resource<DataComment>> {
        return SelfUserRepository.loggedInCheck()
                .andThen(MainRepository.postComment(postID, DataCommentRequest(text, WeltarioPreferenceManager.getServerNeededLocale())))
    }


}
