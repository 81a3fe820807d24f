/*
 * Passes a pin or unpin result through unchanged, first updating the local pinned flag and pin
 * counter when the request succeeded.
 */
package com.weltario.weltario.repositories

import com.weltario.weltario.database.CounterData
import com.weltario.weltario.database.DaoProvider
import com.weltario.weltario.database.StatusData

import io.reactivex.functions.Function

class PinResultMapper(private val postId: Int, private val isPin: Boolean) : Function<Resource<out Any>, Resource<Any>>{

    override fun apply(t: Resource<out Any>): Resource<Any> {
        if(t.status == Resource.Companion.Status.SUCCESS) {
            DaoProvider.statusDao.inertStatus(StatusData.buildPostPinnedStatus(postId, isPin))
            // Pinning adds 1 and unpinning subtracts 1 from the post's pin counter; failed results
            // leave both untouched.
            DaoProvider.counterDao.counterIncrement(CounterData.POST_PIN_COUNTER, postId.toString(), if(isPin) 1 else -1)
        }
        return t as Resource<Any>
    }
}
