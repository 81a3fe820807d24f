/*
 * Result produced by create for a successful response that has a body.
 */
package com.weltario.weltario.app

data class ApiSuccessResponse<T>(val body: T) : ApiResponse<T>()
