/*
 * Bundles a question's id and text with its user's id, DataUser record and a mutable
 * DataGroupAnswer list as one Serializable value.
 */
package com.weltario.weltario.group.data

import com.weltario.weltario.main.data.DataUser

import java.io.Serializable

data class DataGroupQuestion(val id: Int, val user_id: Int, val user: DataUser, val question: String, val group_answers: MutableList<DataGroupAnswer>): Serializable
