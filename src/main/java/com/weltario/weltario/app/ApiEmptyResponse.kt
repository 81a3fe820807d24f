/*
 * Result for a successful call whose body was null or whose status was 204.
 */
package com.weltario.weltario.app

class ApiEmptyResponse<T> : ApiResponse<T>()
