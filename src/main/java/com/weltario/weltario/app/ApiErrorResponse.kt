/*
 * Failure result holding a display message and an error code from create.
 */
package com.weltario.weltario.app

data class ApiErrorResponse<T>(val errorMessage: String, val errorCode: Int) : ApiResponse<T>()
