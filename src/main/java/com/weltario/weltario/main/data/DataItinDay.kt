/*
 * Serializable wrapper around a single non-null list of DataUserItinLocation entries, kept in list
 * order.
 */
package com.weltario.weltario.main.data

import java.io.Serializable

data class DataItinDay(
        val locations: List<DataUserItinLocation>
) : Serializable
