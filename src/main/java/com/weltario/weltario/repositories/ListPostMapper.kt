/*
 * Stores every post in a query's results, one by one, and returns the same query unchanged; empty
 * results store nothing.
 */
package com.weltario.weltario.repositories

import com.weltario.weltario.main.data.DataPost
import com.weltario.weltario.main.data.ReturnQuery

object ListPostMapper : (ReturnQuery<DataPost>) -> ReturnQuery<DataPost> {

    override fun invoke(query: ReturnQuery<DataPost>): ReturnQuery<DataPost> {
        query.results.forEach { MainRepository.putDataPostInDB(it) }
        return query
    }
}
