package com.weltario.weltario.app

import android.util.Log

import com.weltario.weltario.main.data.DataPost
import com.weltario.weltario.repositories.MainRepository

import io.reactivex.disposables.Disposable

/**
 * Tracks one post at a time. A lastPostLength of -1 means no video length is known, either for an
 * image post or after a reset.
 */
object PostPointHandler {
    private var lastPostLength : Long = -1
    private var lastPost : DataPost? = null
    private var getPointDisposable : Disposable? = null
    private var lastPostMarked = false

    fun registerImagePost(dataPost: DataPost?){
        lastPost = dataPost
        // Image posts award at once, and any later progress call returns false until a video is
        // registered.
        lastPostLength = -1
        getPoint()
    }

    fun registerVideoPost(dataPost: DataPost?, length : Long){
        if (dataPost == null) return
        // A repeated registration of the same post, as after a rebuffer, keeps its mark.
        if (dataPost != lastPost) lastPostMarked = false
        lastPost = dataPost
        lastPostLength = length

    }

    fun notifyVideoProgress(dataPost: DataPost?, currentProgress : Long) : Boolean {
        if (dataPost != lastPost) {
            Log.e("PostPointHandler", "notify process $currentProgress with :${dataPost?.post_id} does not match last postId :${lastPost?.post_id}, ignore and reset")
            reset()
            return false
        }
        if (lastPostLength == -1L){
            Log.e("PostPointHandler", "Last video length not set but notify progress called")
            return false
        }
        // A video counts as viewed once more than 70% of it has been played
        if (currentProgress > lastPostLength * 0.7) {

            // For example, a length of 10000 needs progress above 7000. Every later call returns
            // true, but the view is marked only once per registration.
            if (!lastPostMarked) {
                lastPostMarked = true
                getPoint()
            }
            return true
        }
        return false
    }

    private fun reset(){
        lastPost = null
        lastPostLength = -1
    }

    private fun getPoint(){
        // A call made while a request is pending is dropped, not queued.
        if (getPointDisposable?.isDisposed == false) return
        lastPost?.let {
            getPointDisposable = MainRepository
                    .markPostViewed(it)
                    .doOnTerminate { getPointDisposable = null }
                    .subscribe()
        }
    }
}
