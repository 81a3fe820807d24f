/*
 * Holds one required otp string as a request value.
 */
package com.weltario.weltario.main.data

data class VisitorOTOP(
    val otp: String
)
