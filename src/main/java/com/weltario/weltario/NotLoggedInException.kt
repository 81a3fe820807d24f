/*
 * Marker exception with no message or fields.
 */
package com.weltario.weltario

class NotLoggedInException: Exception()
