/*
 * Pairs an optional value with a loading, success or error status, a message and a numeric code,
 * and the factories fix that code per status (200, 100, or 400 unless an error code is given).
 * convert retypes the payload, but only a success keeps any data.
 */
package com.weltario.weltario.repositories

import java.net.HttpURLConnection

//util class to account the state of loading, success, or error
data class Resource<T>(val status: Companion.Status, val data: T?, val message: String?, val code: Int) {

    companion object {
        fun <T> success(data: T?) =
                Resource(Status.SUCCESS, data, null, 200)


        fun <T> error(msg: String, data: T?, errorCode: Int? = null) = Resource(Status.ERROR, data, msg, errorCode ?: 400)

        fun <T> loading(data: T?) = Resource(Status.LOADING, data, null, 100)

        fun <T,R> convert(origin: Resource<out T>, converter: (T) -> R): Resource<R> = when (origin.status) {
            // A success with null data becomes an error coded 204, with message "null data" unless
            // one is set.
            Status.SUCCESS -> origin.data?.let { success(converter(it)) } ?: error(origin.message
                    ?: "null data", null, HttpURLConnection.HTTP_NO_CONTENT)
            Status.ERROR -> error(origin.message ?: "", null, origin.code)
            Status.LOADING -> loading<R>(null) // no converter for now
        }

        enum class Status {
            SUCCESS,
            ERROR,
            LOADING

        }
    }
}
