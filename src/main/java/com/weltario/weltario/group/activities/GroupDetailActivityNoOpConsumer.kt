/*
 * Receives group resources and does nothing with them, for subscriptions that need a consumer but
 * no reaction.
 */
package com.weltario.weltario.group.activities

import com.weltario.weltario.group.data.DataGroup
import com.weltario.weltario.repositories.Resource
import io.reactivex.functions.Consumer

object GroupDetailActivityNoOpConsumer: Consumer<Resource<DataGroup>> {
    override fun accept(p1: Resource<DataGroup>) {

    }
}
