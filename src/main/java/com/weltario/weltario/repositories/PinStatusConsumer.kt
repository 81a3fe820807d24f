/*
 * Side effect that updates the current user's pin state only after a successful pin or unpin
 * result.
 */
package com.weltario.weltario.repositories

import io.reactivex.functions.Consumer

class PinStatusConsumer(private val isPin : Boolean) : Consumer<Resource<out Any>>{
    override fun accept(t: Resource<out Any>) {
        if(t.status == Resource.Companion.Status.SUCCESS) {
            SelfUserRepository.modifyPin(isPin)
        }
    }
}
