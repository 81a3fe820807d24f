/*
 * Each call to invoke() returns a new RxJava Consumer for Resource<DataGroup> results of group
 * creation.
 */
package com.weltario.weltario.group.fragment

import com.weltario.weltario.group.data.DataGroup
import com.weltario.weltario.repositories.Resource
import io.reactivex.functions.Consumer

object OnCreateGroupConsumer {
    operator fun invoke() : Consumer<Resource<DataGroup>> {
        return Consumer { groupResource ->

        }
    }
}
