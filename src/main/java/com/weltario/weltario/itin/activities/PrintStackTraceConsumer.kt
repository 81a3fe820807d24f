/*
 * Error consumer that only prints the throwable's stack trace, then lets the error go.
 */
package com.weltario.weltario.itin.activities

import io.reactivex.functions.Consumer

object PrintStackTraceConsumer : Consumer<Throwable> {
    override fun accept(e: Throwable) {
        e.printStackTrace()
    }
}
