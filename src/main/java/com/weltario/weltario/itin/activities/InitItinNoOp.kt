/*
 * Callback that does nothing; it fills the first handler slot when itinerary initialization is
 * subscribed.
 */
package com.weltario.weltario.itin.activities

object InitItinNoOp : () -> Unit {
    override fun invoke() {}
}
