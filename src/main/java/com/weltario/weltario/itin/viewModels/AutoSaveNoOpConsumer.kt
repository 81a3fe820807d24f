/*
 * Consumer that accepts any emitted value and discards it.
 */
package com.weltario.weltario.itin.viewModels

import io.reactivex.functions.Consumer

internal object AutoSaveNoOpConsumer: Consumer<Any> {
    override fun accept(t: Any) {

    }
}
