/*
 * Drives cursor-based paging: getMore pushes the current cursor into a subject, and the stream
 * built by getMoreDataObs lets it through only while notLoading and hasMore are both true, then
 * calls createDataCall for PAGE_HIT items. Any non-loading result clears the busy state, and a
 * success advances the cursor by the number of items returned, with an empty page ending paging.
 * reset cancels an in-flight request and restores the flags and a zero cursor. Because
 * PublishSubject drops values that have no subscriber, getMore has no effect until getMoreDataObs
 * is subscribed.
 */
package com.weltario.weltario.repositories

import android.util.Log

import com.weltario.weltario.main.data.ReturnQuery

import io.reactivex.Observable
import io.reactivex.subjects.PublishSubject

abstract class NewCursorRepository<RequestType>{

    protected open val PAGE_HIT = 20
    private var cursor = 0
    var notLoading = true
    var hasMore = true

    abstract fun createDataCall(cursor: Int, hit: Int): Observable<Resource<ReturnQuery<RequestType>>>

    private val objPublish = PublishSubject.create<Int>()

    private val cancelPublis = PublishSubject.create<Int>()

    open fun getMore(){
        Log.d("post obs", " ${this} -get more cursor:$cursor ")
        objPublish.onNext(cursor)
    }

    private fun cancel(){
        cancelPublis.onNext(-1)
    }

    protected open fun reset(){
        cancel()
        notLoading = true
        hasMore = true
        cursor = 0
    }

    protected fun getMoreDataObs():
            Observable<Resource<List<RequestType>>>{
        // -1 on the cancel stream drops any pending request through switchMap
        return Observable.merge(objPublish,cancelPublis)
            .doOnNext{Log.d(javaClass.simpleName,"  cursorRespository cursor $it ")}
            .switchMap { if (it==-1) Observable.empty<Int>()else Observable.just(it)}
            .filter{Log.d("post obs", " ${this} -get filter cursor:$it notLoading:$notLoading " );notLoading && hasMore}
            .doOnNext{notLoading = false}
            .doOnSubscribe{Log.d(javaClass.simpleName,"  cursorRespository onSubscribe ")}
            .switchMap{buildObs(it)}
            .doOnNext{
                // ERROR or SUCCESS ends the request so the next getMore can pass the filter;
                // LOADING keeps later cursors blocked.
                if (it.status != Resource.Companion.Status.LOADING){ notLoading= true }
                if (it.status == Resource.Companion.Status.SUCCESS){
                    // Example: cursor 20 plus a page of 20 items gives cursor 40 for the next
                    // request; a null data list adds 0.
                    cursor += it.data?.size ?: 0
                    if (it.data?.size == 0 ){
                        hasMore = false
                    }
                }
            }

    }

    private fun buildObs(cursor : Int):Observable<Resource<List<RequestType>>>{
        return createDataCall(cursor,PAGE_HIT)
            .mapUnWrap()
    }
}
