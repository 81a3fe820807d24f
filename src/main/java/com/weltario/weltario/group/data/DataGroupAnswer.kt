/*
 * Pairs one answer text with the member and user id who gave it.
 */
package com.weltario.weltario.group.data

import java.io.Serializable

data class DataGroupAnswer(
    val group_member: DataGroupMember,
    val user_id: Int,
    val answer: String
) : Serializable
