/*
 * Reduces a batch of text-change events to true only when every text view they come from holds
 * some text.
 */
package com.weltario.weltario.signin

import com.jakewharton.rxbinding2.widget.TextViewAfterTextChangeEvent
import io.reactivex.functions.Function

object OtpTextsFilledCheck: Function<Array<Any>, Boolean> {
    override fun apply(t: Array<Any>): Boolean {
        for (textChangeEvent in t) {
            // Elements of other types are skipped, so an empty array returns true.
            if (textChangeEvent is TextViewAfterTextChangeEvent) {
                if (textChangeEvent.view().text.isEmpty()) {
                    return false
                }
            }
        }
        return true
    }
}
