/*
 * Holds one opening interval as start and end strings; Serializable.
 */
package com.weltario.weltario.main.data

import java.io.Serializable

data class DataOpening(val start: String, val end: String) : Serializable
