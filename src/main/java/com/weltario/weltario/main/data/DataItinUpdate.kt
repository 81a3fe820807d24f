/*
 * Serializable payload of days and a name, where cloned_from defaults to null when it is not
 * passed.
 */
package com.weltario.weltario.main.data

import java.io.Serializable

data class DataItinUpdate(
        val days: List<DataItinDay>,
        val name: String,
        val cloned_from: DataItinCloneInfo? = null
) : Serializable
