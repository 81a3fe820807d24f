// Replaces com.moczul.ok2curl.logger.Loggable (not served). Working replacement: where CurlInterceptor
// sends each curl command.
package com.moczul.ok2curl.logger

fun interface Loggable {
    fun log(message: String)
}
