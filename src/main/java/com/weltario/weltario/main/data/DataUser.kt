/*
 * User profile record; userid defaults to 0, and is_collaborator, the only var, defaults to null.
 */
package com.weltario.weltario.main.data

import java.io.Serializable

data class DataUser(
    val image: DataFile?,
    val userid: Int = 0,
    val uid : Int,
    val name : String,
    val dob : String?,
    val gender : String?,
    val type : String,
    val description: String?,
    val stats: DataUserStats,
    var is_collaborator: Boolean? = null
) : Serializable
