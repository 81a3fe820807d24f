package com.weltario.weltario.repositories

import com.weltario.weltario.main.data.DataPost
import com.weltario.weltario.main.data.ReturnQuery

import io.reactivex.Observable

/**
 * Takes a Weltario ReturnQuery containing a list of DataPosts and converts each DataPost into an Observable.
 */
object ListPostWithObservableMapper : (ReturnQuery<DataPost>) -> ReturnQuery<Observable<DataPost>> {
    override fun invoke(query: ReturnQuery<DataPost>): ReturnQuery<Observable<DataPost>> {
        val cursor = query.cursor
        // Cursor and counts are copied unchanged; only the results are converted, one observable
        // per post, in the same order.
        val list = query.results.map { MainRepository.convertDataPostToObservable(it) }.toMutableList()
        val num_returned = query.num_returned
        val num_results = query.num_results
        return ReturnQuery(cursor, list, num_returned, num_results)
    }
}
