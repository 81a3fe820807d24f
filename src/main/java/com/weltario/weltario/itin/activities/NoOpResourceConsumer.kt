/*
 * Consumer that ignores every Resource it receives, for subscriptions whose results are not
 * needed.
 */
package com.weltario.weltario.itin.activities

import com.weltario.weltario.repositories.Resource
import io.reactivex.functions.Consumer

object NoOpResourceConsumer : Consumer<Resource<*>> {
    override fun accept(rs: Resource<*>) {}
}
