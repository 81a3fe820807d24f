// Replaces com.moczul.ok2curl.CurlInterceptor (not served).
// Working replacement: an OkHttp interceptor that writes each request as a curl command to its
// Loggable, then sends the request on unchanged.
package com.moczul.ok2curl

import com.moczul.ok2curl.logger.Loggable
import okhttp3.Interceptor
import okhttp3.Request
import okhttp3.Response
import okio.Buffer

open class CurlInterceptor(private val logger: Loggable) : Interceptor {

    override fun intercept(chain: Interceptor.Chain): Response {
        val request = chain.request()
        logger.log(toCurl(request))
        return chain.proceed(request)
    }

    /** e.g. curl -X POST -H "Content-Type: application/json" -d '{"a":1}' "https://host/path" */
    private fun toCurl(request: Request): String {
        val parts = mutableListOf("curl", "-X", request.method)
        val body = request.body
        val type = body?.contentType()
        if (type != null && request.header("Content-Type") == null) parts += header("Content-Type", type.toString())
        request.headers.forEach { (name, value) -> parts += header(name, value) }
        if (body != null && !body.isOneShot()) {
            val buffer = Buffer()
            body.writeTo(buffer)
            parts += "-d '" + buffer.readString(type?.charset() ?: Charsets.UTF_8).replace("'", "'\\''") + "'"
        }
        parts += "\"${request.url}\""
        return parts.joinToString(" ")
    }

    private fun header(name: String, value: String) = "-H \"$name: ${value.replace("\"", "\\\"")}\""
}
