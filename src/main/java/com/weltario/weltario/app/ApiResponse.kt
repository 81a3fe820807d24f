/*
 * Turns a Retrofit response or a thrown error into one of three results: empty, success or error.
 * Successful responses are split on body and status code. Failed responses try to parse the error
 * body as JSON with Gson. If that parse fails, they fall back to a generic message with code 400.
 */
package com.weltario.weltario.app

import com.google.gson.Gson
import com.weltario.weltario.main.data.ApiErrorReponseBody
import retrofit2.Response
import java.io.InterruptedIOException

sealed class ApiResponse<T> {
    companion object {
        fun <T> create(error: Throwable): ApiErrorResponse<T> {
            // Interrupted I/O errors, such as socket timeouts, skip the stack trace, but every
            // thrown error still maps to the same message and code 400.
            if (error !is InterruptedIOException) error.printStackTrace()
            return ApiErrorResponse("Network Error",400)
        }

        fun <T> create(response: Response<T>): ApiResponse<T> {
            return if (response.isSuccessful) {
                val body = response.body()
                // Empty body
                if (body == null || response.code() == 204) {
                    ApiEmptyResponse()
                } else {
                    ApiSuccessResponse(
                            body
                    )
                }
            } else {
                val gson = Gson()
                try {
                    val res: ApiErrorReponseBody = gson.fromJson(response.errorBody()?.charStream(), ApiErrorReponseBody::class.java)
                    ApiErrorResponse(res.error_messages.parse(), res.error_code)
                } catch (e: Exception) {
                    // Reached when the error body is missing or does not parse as
                    // ApiErrorReponseBody; for example, a 502 HTML page yields "NetworkError: 502"
                    // with code 400.
                    ApiErrorResponse("NetworkError: ${response.code()}", 400)
                }
            }
        }
    }
}
